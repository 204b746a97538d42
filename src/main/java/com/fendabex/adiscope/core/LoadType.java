package com.fendabex.adiscope.core;

public enum LoadType {
    PRELOAD, REGULAR_LOAD
}
