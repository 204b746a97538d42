/*
 * Describes one video ad unit as plain data: active, time-limited and live flags, a reward given
 * as a unit string and a long amount, and a list of network entries, each with a name, package
 * name and string-to-string parameter map. No setters exist here, and the getters return the
 * stored list and maps themselves, so callers that change them change this object.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUnitInfo {
    private boolean active;
    private boolean timeLimited;
    private boolean live;
    private String rewardUnit;
    private long rewardAmount;
    private List<NetworkMeta> networks = new ArrayList<>();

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

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    public static class NetworkMeta {
        private String name;
        private String packageName;
        private Map<String, String> serverParameters = new HashMap<>();

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }
    }
}
