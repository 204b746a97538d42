package com.fendabex.adiscope;

public final class R {

    private R() {
    }
}
