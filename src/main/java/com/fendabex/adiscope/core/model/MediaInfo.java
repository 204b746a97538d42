/*
 * Media-level configuration: per-unit network parameters in unitInfo, a map from network name to
 * NetworkMeta, a load timeout, and preload and auto-initialize flags. getValidNetworkMetas narrows
 * the networks map to networks that at least one unit refers to. removeInvalidNetwork drops a
 * network from both maps so they stay consistent. NetworkMeta lists a network's instances and
 * bidding state, and its Instance holds an instance name, placement and activation flag.
 */
package com.fendabex.adiscope.core.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaInfo {
    public static final String NETWORK_KEY_NAME = "network";

    /**
     * Each outer entry maps network name to that network's string parameters for the unit. Those
     * network-name keys are what tie units to the networks map.
     */
    private Map<String, Map<String, Map<String, String>>> unitInfo = new HashMap<>();
    private Map<String, NetworkMeta> networks = new HashMap<>();
    private int rvLoadTimeoutSecond;
    private long autoInitializeTime;
    /**
     * These three flags are public, so code can change them directly as well as read them through
     * the getters.
     */
    public boolean autoInitialize = false;
    public boolean preload = false;
    public boolean multiPreload = false;
    private boolean live;

    public long getAutoInitializeTime() {
        // Returns milliseconds elapsed since the stored time, not the stored time itself. When
        // unset, the stored 0 gives the current epoch time.
        return System.currentTimeMillis() - autoInitializeTime;
    }

    public Map<String, NetworkMeta> getNetworks() {
        return networks;
    }

    public int getRvLoadTimeoutSecond() {
        return rvLoadTimeoutSecond;
    }

    public Map<String, Map<String, Map<String, String>>> getUnitInfo() {
        return unitInfo;
    }

    /**
     * Example: networks {A, B, C} and units that refer to A and C give {A, C}. A unit network with
     * no entry in networks is ignored. The returned map is new, but its NetworkMeta values are the
     * same objects.
     */
    public Map<String, NetworkMeta> getValidNetworkMetas() {
        //지면에 포함된 네트워크 조회
        Set<String> unitNetworks = new HashSet<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> entry : unitInfo.entrySet()) {
            unitNetworks.addAll(entry.getValue().keySet());
        }

        //모든 네트워크에서 지면에 포함된 네트워크만 return
        Map<String, NetworkMeta> ret = new HashMap<>();
        for (String network : networks.keySet()) {
            if (unitNetworks.contains(network))
                ret.put(network, networks.get(network));
        }

        return ret;
    }

    public boolean isAutoInitialize() {
        return autoInitialize;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isMultiPreload() {
        return multiPreload;
    }

    public boolean isPreload() {
        return preload;
    }

    public void removeInvalidNetwork(String networkName) {
        // A null or empty name is a no-op.
        if (TextUtils.isEmpty(networkName)) return;

        // The network is removed from both maps so neither getValidNetworkMetas nor unit lookups
        // still see it. A unit left with no networks stays in unitInfo as an empty map.
        if (networks != null && networks.size() > 0) {
            networks.remove(networkName);
        }

        if (unitInfo != null) {
            for (Map.Entry<String, Map<String, Map<String, String>>> entry : unitInfo.entrySet()) {
                Map<String, Map<String, String>> value = entry.getValue();
                if (value != null) {
                    value.remove(networkName);
                }
            }
        }
    }

    public void setAutoInitializeTime(long autoInitializeTime) {
        this.autoInitializeTime = autoInitializeTime;
    }

    /**
     * One-way switch: no method here sets multiPreload back to true.
     */
    public void unactiveMultiPreload() {
        multiPreload = false;
    }

    //Start network name to instance mapper
    public static class NetworkMeta {
        /**
         * Both bidding maps have no initializer and stay null until their setters run.
         */
        private Map<String, Object> biddingInfo;
        private Map<String, String> biddingInitStatus;
        private List<Instance> instanceList = new ArrayList<>();
        private long elapsedTime;
        /**
         * Defaults to 10000, and this class has no setter for it.
         */
        private int networkTimeout = 10000;
        private String networkName;
        private Map<String, String> serverParameters = new HashMap<>();

        public NetworkMeta() {
        }

        public Map<String, Object> getBiddingInfo() {
            return biddingInfo;
        }

        public Map<String, String> getBiddingInitStatus() {
            return biddingInitStatus;
        }

        public long getElapsedTime() {
            // Same since-timestamp pattern as getAutoInitializeTime: an unset value yields the
            // current epoch time.
            return System.currentTimeMillis() - elapsedTime;
        }

        public List<Instance> getInstanceList() {
            return instanceList;
        }

        public String getNetworkName() {
            return networkName;
        }

        public int getNetworkTimeout() {
            return networkTimeout;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        public void setBiddingInfo(Map<String, Object> biddingInfo) {
            this.biddingInfo = biddingInfo;
        }

        public void setBiddingInitStatus(Map<String, String> biddingInitStatus) {
            this.biddingInitStatus = biddingInitStatus;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public void setNetworkName(String networkName) {
            this.networkName = networkName;
        }

        @Override
        public String toString() {
            // Prints only the instance list and server parameters.
            return "NetworkMeta{" +
                    "instanceList='" + instanceList.toString() + '\'' +
                    ", serverParameters=" + serverParameters +
                    '}';
        }

        public static class Instance {
            public static final String INSTANCE_NAME_KEY = "instanceName";
            public static final String PLACEMENT_KEY = "placement";

            private String instanceName;
            private String placement;
            private boolean activated;

            public String getInstanceName() {
                return instanceName;
            }

            public String getPlacement() {
                return placement;
            }

            public boolean isActivated() {
                return activated;
            }

            @Override
            public String toString() {
                return "NetworkMeta.Instance {" +
                        "activated='" + activated +
                        "'instanceName='" + instanceName + '\'' +
                        ", placement=" + placement +
                        '}';
            }
        }
    }
}
