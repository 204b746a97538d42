package com.fendabex.adiscope.core.session;

/** Called when a step of the start (the tracking id) is done. */
public interface InitializeCallback {
    void onComplete();
}
