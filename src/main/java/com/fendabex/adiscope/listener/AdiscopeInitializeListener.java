package com.fendabex.adiscope.listener;

/** Told once whether the SDK could start. */
public interface AdiscopeInitializeListener {
    void onInitialized(boolean isSuccess);
}
