package com.fendabex.adiscope.reward;

/** A reward: its type (unit name) and amount. */
public interface RewardItem {
    String getType();

    long getAmount();
}
