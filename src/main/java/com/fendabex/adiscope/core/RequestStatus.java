package com.fendabex.adiscope.core;

public enum RequestStatus {
    IDLE, LOADING, LOADED, FAILED
}
