/*
 * Carries the settings of one rewarded interstitial ad unit together with the network instances
 * that can fill it and the client-side state of its current load. Reward settings, token, trace id
 * and the two instance lists have only getters here. The expired, reload, unit-info refetch,
 * load-timeout, viewed and elapsed-time values have setters and can be changed as the unit is
 * used. Each nested NetworkMeta describes one mediation network instance, its price, and its own
 * timing and timeout state.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardedInterstitialUnitInfo {
    private String          adUnitId;
    private boolean         active;
    private boolean         timeLimited;
    private boolean         live;
    private String          rewardUnit;
    private long            rewardAmount;
    private int             timer;
    private String          desc;
    private String          token;
    private String          xb3TraceId;
    /**
     * Both instance lists start empty rather than null. With no setter here, the getters hand back
     * these same mutable lists, so callers that add or remove entries change this unit's data.
     */
    private List<NetworkMeta> waterfallInstance = new ArrayList<>();
    private List<NetworkMeta> biddingInstance = new ArrayList<>();
    /**
     * The status flags all start false and, unlike the configuration fields above, can be changed
     * through setters.
     */
    private boolean isExpired = false;
    private boolean requireReload       = false;
    private boolean requireGetUnitInfo  = false;
    private boolean isLoadTimeout       = false;
    /**
     * Stored and returned as given, with no arithmetic. NetworkMeta.getElapsedTime, by contrast,
     * treats its own field as a start time and subtracts it from the current clock.
     */
    private long elapsedTime;
    private boolean isViewed = false;

    private String guid;

    public boolean isActive() {
        return active;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public boolean isLive() {
        return live;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public int getTimer() {
        return timer;
    }

    public String getDesc() {
        return desc;
    }

    public String getToken() {
        return token;
    }

    public String getXb3TraceId() {
        // A missing trace id is reported as an empty string, so callers can log or append it
        // without a null check.
        if (xb3TraceId != null) return xb3TraceId;
        else return "";
    }

    public List<NetworkMeta> getWaterfallInstances() {
        return waterfallInstance;
    }

    public List<NetworkMeta> getBiddingInstances() {
        return biddingInstance;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public boolean isRequireReload() {
        return requireReload;
    }

    public boolean isRequireGetUnitInfo() {
        return requireGetUnitInfo;
    }

    public boolean isLoadTimeout() {
        return isLoadTimeout;
    }

    public void setRequireReload(boolean requireReload) {
        this.requireReload = requireReload;
    }

    public void setRequireGetUnitInfo(boolean requireGetUnitInfo) {
        this.requireGetUnitInfo = requireGetUnitInfo;
    }

    public void setLoadTimeout(boolean loadTimeout) {
        isLoadTimeout = loadTimeout;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getGuid() {
        return guid;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String toString() {
        // The text covers the configuration and the instance lists but leaves out adUnitId,
        // elapsedTime and the state flags, so those do not show up in logs built from it.
        return "RewardedInterstitialUnitInfo{" +
                "active=" + active +
                ", timeLimited=" + timeLimited +
                ", live=" + live +
                ", rewardUnit='" + rewardUnit + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", timer=" + timer +
                ", desc='" + desc + '\'' +
                ", token='" + token + '\'' +
                ", xb3TraceId='" + xb3TraceId + '\'' +
                ", waterfallInstances=" + waterfallInstance +
                ", biddingInstances=" + biddingInstance +
                ", guid='" + guid + '\'' +
                '}';
    }

    /**
     * One network instance in the unit's waterfall or bidding list. The price is held as text with
     * a default of "0", and getEcpm converts it on each call.
     */
    public static class NetworkMeta {
        private String          networkName;
        private String          name;
        private String          ecpm                = "0";
        private boolean         clientReward;
        private Map<String, String> serverParameters    = new HashMap<>();
        private String          adiscopeTraceId;
        private boolean         isVolumeOff;
        private long            elapsedTime;
        private int             loadOrder;
        private boolean         isTimeout           = false;
        private String          unitId;
        private boolean         isBidding           = false;
        private Map<String, Object> biddingInfo         = new HashMap<>();
        private String xb3TraceId;

        public String getNetworkName() {
            return networkName;
        }

        public String getInstanceName() {
            return name;
        }

        public double getEcpm() {
            double ecpm = 0;
            try {
                // Parses the stored text and rounds it to two decimals: "3.1416" becomes 314.16,
                // rounds to 314, and divides back to 3.14. Text that is null or not a number makes
                // parsing throw, and the catch leaves the result at 0.
                ecpm = Math.round(Double.parseDouble(this.ecpm) * 100) / 100.0D;
            }
            catch (Exception e) {
            }
            return ecpm;
        }

        public boolean isClientReward() {
            return clientReward;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        public String getAdiscopeTraceId() {
            return adiscopeTraceId;
        }

        public boolean getIsVolumeOff() {
            return isVolumeOff;
        }

        public long getElapsedTime() {
            // Treats the stored field as a start timestamp in milliseconds, set through
            // setElapsedTime, and returns the time passed since then. If the field is left at 0,
            // it measures from the epoch instead.
            return Math.round(System.currentTimeMillis() - elapsedTime);
        }

        public int getLoadOrder() {
            return loadOrder;
        }

        public boolean isTimeout() {
            return isTimeout;
        }

        public String getUnitId() {
            return unitId;
        }

        public String getXb3TraceId() {
            if (xb3TraceId != null) return xb3TraceId;
            else return "";
        }

        public boolean isBidding() {
            return isBidding;
        }

        /**
         * Returns the map itself. setBiddingInfo replaces the reference, so passing null there
         * makes this getter return null.
         */
        public Map<String, Object> getBiddingInfo() {
            return biddingInfo;
        }

        public void setIsVolumeOff(boolean volumeOff) {
            isVolumeOff = volumeOff;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public void setLoadOrder(int loadOrder) {
            this.loadOrder = loadOrder;
        }

        public void setTimeout(boolean timeout) {
            isTimeout = timeout;
        }

        public void setUnitId(String unitId) {
            this.unitId = unitId;
        }

        public void setBidding(boolean bidding) {
            isBidding = bidding;
        }

        public void setBiddingInfo(Map<String, Object> biddingInfo) {
            this.biddingInfo = biddingInfo;
        }

        public void setXb3TraceId(String xb3TraceId) {
            this.xb3TraceId = xb3TraceId;
        }

        @Override
        public String toString() {
            // Only the names, price, reward mode, server parameters and trace id are printed.
            // Timing, load order, timeout, unit id and bidding data are left out.
            return "RewardedInterstitialUnitInfo.NetworkMeta{" +
                    "networkName='" + networkName + '\'' +
                    ", name='" + name + '\'' +
                    ", ecpm='" + ecpm + '\'' +
                    ", clientReward=" + clientReward +
                    ", serverParameters=" + serverParameters +
                    ", adiscopeTraceId='" + adiscopeTraceId + '\'' +
                    '}';
        }
    }
}
