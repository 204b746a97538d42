package com.fendabex.adiscope.core;

public enum AdTransactionType {
    BIDDING, DIRECT_SOLD, WATERFALL
}
