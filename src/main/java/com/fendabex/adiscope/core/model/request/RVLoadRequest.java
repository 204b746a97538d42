/*
 * Immutable load request created only through the nested Builder. The placement id is required up
 * front; muting, network name, price floor and bidding are optional, with defaults of false, an
 * empty string, "0" and false. The private constructor copies the builder's values into final
 * fields, so changing the builder afterwards does not affect a request already built.
 */
package com.fendabex.adiscope.core.model.request;

public class RVLoadRequest {
    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * The price floor is kept as text; without a withPriceFloor call it is "0", and
     * withPriceFloor(null) stores null as given.
     */
    public String getPriceFloor() {
        return priceFloor;
    }

    public boolean isBidding() {
        return isBidding;
    }

    public boolean isMuted() {
        return isMuted;
    }


    public static class Builder {
        private final String placementId;
        private boolean isMuted = false;
        private String networkName = "";
        private String priceFloor = "0";
        private boolean isBidding = false;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        /**
         * build may be called repeatedly, and each call snapshots the builder's current values;
         * for example build, then setMuted(true), then build gives one unmuted request and one
         * muted request.
         */
        public RVLoadRequest build() {
            return new RVLoadRequest(this);
        }

        public Builder setIsBidding(boolean isBidding) {
            this.isBidding = isBidding;
            return this;
        }

        public Builder setMuted(boolean muted) {
            isMuted = muted;
            return this;
        }

        public Builder withNetworkName(String networkName) {
            this.networkName = networkName;
            return this;
        }

        public Builder withPriceFloor(String priceFloor) {
            this.priceFloor = priceFloor;
            return this;
        }
    }

    private final String placementId;
    private final boolean isMuted;
    private final String networkName;
    private final String priceFloor;
    private final boolean isBidding;

    @Override
    public String toString() {
        return "RVLoadRequest{" +
               "placementId='" + placementId + '\'' +
               ", networkName='" + networkName + '\'' +
               ", isMuted=" + isMuted +
               ", priceFloor='" + priceFloor + '\'' +
               ", isBidding=" + isBidding +
               '}';
    }

    private RVLoadRequest(Builder builder) {
        placementId = builder.placementId;
        isMuted = builder.isMuted;
        networkName = builder.networkName;
        priceFloor = builder.priceFloor;
        isBidding = builder.isBidding;
    }
}
