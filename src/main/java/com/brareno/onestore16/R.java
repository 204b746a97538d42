package com.brareno.onestore16;

public final class R {

    private R() {
    }
}
