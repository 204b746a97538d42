/*
 * Immutable record of one ad load outcome, built in two steps. A caller creates a Builder with the
 * instance name and placement id, chains the optional setters, then calls build, and the
 * constructor copies every builder field. The Builder's defaults decide what a result reports when
 * a setter is skipped. The biddingInfo Bundle is stored by reference, so later changes to that
 * Bundle show through the result.
 */
package com.fendabex.adiscope.core.model;

import android.os.Bundle;

public class AdLoadResult  {
    private final String networkName;
    private final String placementId;
    private final String instanceName;
    private final boolean clientCallback;
    private final double ecpm;
    private final boolean bidding;
    /**
     * This is the same Bundle instance the builder held. It is non-null unless
     * setBiddingInfo(null) was called.
     */
    private final Bundle biddingInfo;
    private final boolean directSold;
    private final long elapsedTime;
    private final long loadDate;

    /**
     * The builder is read once here, so later builder changes do not alter this result, apart from
     * the shared Bundle.
     */
    public AdLoadResult(final Builder builder) {
        this.networkName = builder.networkName;
        this.placementId = builder.placementId;
        this.instanceName = builder.instanceName;
        this.clientCallback = builder.clientCallback;
        this.ecpm = builder.ecpm;
        this.bidding = builder.bidding;
        this.biddingInfo = builder.biddingInfo;
        this.directSold = builder.directSold;
        this.elapsedTime = builder.elapsedTime;
        this.loadDate = builder.loadDate;
    }

    public Bundle getBiddingInfo() {
        return biddingInfo;
    }

    public double getEcpm() {
        return ecpm;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public long getLoadDate() {
        return loadDate;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isBidding() {
        return bidding;
    }

    public boolean isClientCallback() {
        return clientCallback;
    }

    public boolean isDirectSold() {
        return directSold;
    }

    public static class Builder {
        private final String instanceName;
        private final String placementId;
        private String networkName;
        /**
         * clientCallback defaults to true. bidding and directSold default to false, and ecpm,
         * elapsedTime and loadDate default to 0.
         */
        private boolean clientCallback = true;
        private double ecpm = 0;
        private boolean bidding = false;
        /**
         * Each builder gets its own empty Bundle, so results from different builders do not share
         * bidding info. Two build calls on the same builder do share it.
         */
        private Bundle biddingInfo = new Bundle();
        private boolean directSold = false;
        private long elapsedTime = 0L;
        private long loadDate = 0L;

        /**
         * Instance name and placement id are fixed here. networkName has no default and stays null
         * unless withNetworkName is called.
         */
        public Builder(final String instanceName, final String placementId) {
            this.instanceName = instanceName;
            this.placementId = placementId;
        }

        /**
         * May be called repeatedly; each call gives a new result holding the builder's current
         * values.
         */
        public AdLoadResult build() {
            return new AdLoadResult(this);
        }

        /**
         * Every setter returns this so calls chain, e.g. new Builder(name,
         * id).setEcpm(1.5).setBidding(true).build() gives ecpm 1.5, bidding true and every other
         * default.
         */
        public Builder setBidding(final boolean bidding) {
            this.bidding = bidding;
            return this;
        }

        public Builder setBiddingInfo(final Bundle biddingInfo) {
            this.biddingInfo = biddingInfo;
            return this;
        }

        public Builder setClientCallback(final boolean clientCallback) {
            this.clientCallback = clientCallback;
            return this;
        }

        public Builder setDirectSold(final boolean directSold) {
            this.directSold = directSold;
            return this;
        }

        public Builder setEcpm(final double ecpm) {
            this.ecpm = ecpm;
            return this;
        }

        public Builder setElapsedTime(final long elapsedTime) {
            this.elapsedTime = elapsedTime;
            return this;
        }

        public Builder setLoadDate(final long loadDate) {
            this.loadDate = loadDate;
            return this;
        }

        public Builder withNetworkName(final String networkName) {
            this.networkName = networkName;
            return this;
        }
    }
}
