package com.fendabex.adiscope.core.listener;

/** Told when the user starts scrolling a list of the offerwall. */
public interface OnScrollStartListener {
    void onScrollStart();
}
