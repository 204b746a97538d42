package com.brareno.unity3d;

public final class R {

    private R() {

    }
}
