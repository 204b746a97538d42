package com.fendabex.adiscope.core.offerwallimpl;

/** The state of the offerwall's rewarded video button. */
public enum RvState {
    NOT_INITIALIZED,
    INITIALIZED,
    LOADING,
    LOAD_SUCCESS,
    LOAD_OR_SHOW_FAILURE,
    NETWORK_ERROR,
    NO_FILL,
    OFFERWALL_RV_INFO_LOADED,
    TIME_LIMITED,
    UNEXPECTED_LOAD_FAILURE
}
