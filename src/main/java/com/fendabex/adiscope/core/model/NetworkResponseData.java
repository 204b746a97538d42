package com.fendabex.adiscope.core.model;

import android.os.Bundle;

/** What a network adapter reports about one placement: its network, placement and bid. */
public class NetworkResponseData {
    private final String networkName;
    private final String placementId;
    private final Bundle biddingInfo = new Bundle();

    public NetworkResponseData(String networkName, String placementId) {
        this.networkName = networkName;
        this.placementId = placementId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public Bundle getBiddingInfo() {
        return biddingInfo;
    }

    /** The bid's eCPM when the network put one in the bidding info, else 0. */
    public double getEcpm() {
        return biddingInfo.getDouble("ecpm", 0d);
    }

    @Override
    public String toString() {
        return "NetworkResponseData{networkName='" + networkName + "', placementId='" + placementId
                + "', biddingInfo=" + biddingInfo + "}";
    }
}
