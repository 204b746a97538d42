package com.fendabex.adiscope.mediation;

/** The callbacks an adapter forwards from its network SDK. */
public interface MediationEventForwardInterface {
    /** The end of a network SDK's start. */
    interface onInitListener {
        void onResultInit(boolean isSuccess);
    }
}
