/*
 * Configuration for an interstitial unit: active and live flags, a trace id, network metadata, and
 * instances split into waterfall and bidding lists. InstanceMeta stores an instance's eCPM as a
 * string, which getEcpm parses and rounds. It also stores a timestamp, which getElapsedTime turns
 * into an age. NetworkMeta carries a network's app id, timeout and server parameters. Collection
 * getters hand out the stored lists and maps themselves, so a caller that modifies them changes
 * this object.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialInfo {

    private boolean active;
    private boolean live;
    private String xb3TraceId;
    /**
     * The lists start empty rather than null, and no setter here replaces them.
     */
    private List<NetworkMeta> networks = new ArrayList<>();
    private List<InstanceMeta> waterfallInstance = new ArrayList<>();
    private List<InstanceMeta> biddingInstance = new ArrayList<>();

    public List<InstanceMeta> getBiddingInstances() {
        return biddingInstance;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    public List<InstanceMeta> getWaterfallInstances() {
        return waterfallInstance;
    }

    public String getXb3TraceId() {
        // A null trace id is reported as an empty string, so callers can concatenate or compare it
        // without a null check.
        return (xb3TraceId != null) ? xb3TraceId : "";
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLive() {
        return live;
    }

    public static class InstanceMeta {
        private String adiscopeTraceId;
        private int loadOrder;
        private String name;
        private String network;
        private String placementId;
        private int priorityGroup;
        private String ecpm;
        private long elapsedTime;
        private String unitId;
        /**
         * Server parameters and bidding info start as empty maps. setBiddingInfo replaces the map,
         * so passing null makes getBiddingInfo return null.
         */
        private Map<String, String> serverParameters = new HashMap<>();
        private boolean isVolumeOff;
        private boolean isTimeout = false;
        private Map<String, Object> biddingInfo = new HashMap<>();
        private boolean isBidding = false;

        public InstanceMeta() {
        }

        public String getAdiscopeTraceId() {
            return adiscopeTraceId;
        }

        public Map<String, Object> getBiddingInfo() {
            return biddingInfo;
        }

        /**
         * Parses the string and rounds it to two decimals. For example, "1.23456" becomes 123.456
         * after multiplying by 100, rounds to 123, and divides back to 1.23. Null, empty or
         * non-numeric text throws inside the try and yields 0.
         */
        public double getEcpm() {
            double d = 0;
            try {
                d = Math.round(Double.parseDouble(ecpm) * 100.0) / 100.0;
            } catch (Exception e) {
                d = 0;
            }
            return d;
        }

        public long getElapsedTime() {
            // Treats the stored value as a start timestamp and returns the milliseconds since
            // then. If it was never set, the stored 0 makes the result the full current epoch
            // time.
            return System.currentTimeMillis() - elapsedTime;
        }

        public boolean getIsVolumeOff() {
            return isVolumeOff;
        }

        public int getLoadOrder() {
            return loadOrder;
        }

        public String getName() {
            return name;
        }

        public String getNetwork() {
            return network;
        }

        public String getPlacementId() {
            return placementId;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        public String getUnitId() {
            return unitId;
        }

        public boolean isBidding() {
            return isBidding;
        }

        public boolean isTimeout() {
            return isTimeout;
        }

        public void setBiddingInfo(Map<String, Object> biddingInfo) {
            this.biddingInfo = biddingInfo;
        }

        public void setEcpm(String ecpm) {
            this.ecpm = ecpm;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public void setIsBidding(boolean bidding) {
            isBidding = bidding;
        }

        public void setIsVolumeOff(boolean isVolumeOff) {
            this.isVolumeOff = isVolumeOff;
        }

        public void setLoadOrder(int loadOrder) {
            this.loadOrder = loadOrder;
        }

        public void setTimeout(boolean timeout) {
            isTimeout = timeout;
        }

        public void setUnitId(String unitID) {
            this.unitId = unitID;
        }

        /**
         * Prints the raw eCPM string, not the rounded value from getEcpm, and prints the stored
         * timestamp rather than the computed age.
         */
        @Override
        public String toString() {
            return "InstanceMeta{" +
                    "name='" + name + '\'' +
                    ", network='" + network + '\'' +
                    ", placementId='" + placementId + '\'' +
                    ", adiscopeTraceId='" + adiscopeTraceId + '\'' +
                    ", priorityGroup=" + priorityGroup +
                    ", ecpm='" + ecpm + '\'' +
                    ", elapsedTime=" + elapsedTime +
                    ", unitId='" + unitId + '\'' +
                    ", isTimeout=" + isTimeout +
                    ", loadOrder=" + loadOrder +
                    ", serverParameters=" + serverParameters +
                    ", biddingInfo=" + biddingInfo +
                    ", isBidding=" + isBidding +
                    '}';
        }
    }

    public static class NetworkMeta {
        private String name;
        private String appId;
        /**
         * Defaults to 10000, and this class has no setter for it.
         */
        private long networkTimeout = 10000;
        private Map<String, String> serverParameters = new HashMap<>();

        public NetworkMeta() {
        }

        public String getAppId() {
            return appId;
        }

        public String getName() {
            return name;
        }

        public long getNetworkTimeout() {
            return networkTimeout;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        @Override
        public String toString() {
            // Server parameters are left out of the printed form.
            return "NetworkMeta{" +
                    "name='" + name + '\'' +
                    ", appId='" + appId + '\'' +
                    ", networkTimeout=" + networkTimeout +
                    '}';
        }
    }
}
