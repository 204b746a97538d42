/*
 * Four independent boolean display flags for a campaign, exposed only through getters; each is
 * false unless set from outside the class, and toString lists all four for logging.
 */
package com.fendabex.adiscope.core.model.offerwallv2.response;

import java.io.Serializable;

public class Label implements Serializable {
    boolean lbBonus;
    boolean lbImmediate;
    boolean lbNew;
    boolean lbLimit;

    public boolean isLbBonus() {
        return lbBonus;
    }

    public boolean isLbImmediate() {
        return lbImmediate;
    }

    public boolean isLbLimit() {
        return lbLimit;
    }

    public boolean isLbNew() {
        return lbNew;
    }

    @Override
    public String toString() {
        return "Label{" +
               "lbBonus=" + lbBonus +
               ", lbImmediate=" + lbImmediate +
               ", lbNew=" + lbNew +
               ", lbLimit=" + lbLimit +
               '}';
    }
}
