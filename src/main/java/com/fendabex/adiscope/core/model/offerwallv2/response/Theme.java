package com.fendabex.adiscope.core.model.offerwallv2.response;

import java.io.Serializable;

/** The V2 offerwall's look: its title, reward unit image and background colour. */
public class Theme implements Serializable {
    private static final long serialVersionUID = 1L;

    String title;
    String rewardUnitImgUrl;
    BgColor bgColor;

    public String getTitle() {
        return title;
    }

    public String getRewardUnitImgUrl() {
        return rewardUnitImgUrl;
    }

    public BgColor getBgColor() {
        return bgColor;
    }

    /** A colour's red, green and blue parts (0-255). */
    public static class BgColor implements Serializable {
        private static final long serialVersionUID = 1L;

        int r;
        int g;
        int b;

        public int getR() {
            return r;
        }

        public int getG() {
            return g;
        }

        public int getB() {
            return b;
        }
    }
}
