/*
 * Media-level configuration for another ad format: per-unit parameters in unitInfo, a map from
 * network name to NetworkMeta, a load timeout and a live flag. NetworkMeta adds a latency value
 * and a timeout to its server parameters and instances. Instance holds an instance name, placement
 * and activation flag. Only getters are provided, and collection getters return the stored maps
 * and lists themselves.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardedInterstitialMediaInfo {
    /**
     * Starts empty, and no method here changes it.
     */
    private Map<String, Map<String, Map<String, String>>> unitInfo = new HashMap<>();
    private Map<String, NetworkMeta> networks = new HashMap<>();
    private int riLoadTimeoutSecond;
    private boolean live;

    public Map<String, NetworkMeta> getNetworks() {
        return networks;
    }

    public int getRiLoadTimeoutSecond() {
        return riLoadTimeoutSecond;
    }

    public Map<String, Map<String, Map<String, String>>> getUnitInfo() {
        return unitInfo;
    }

    public boolean isLive() {
        return live;
    }

    //Start network name to instance mapper
    public static class NetworkMeta {
        /**
         * Unlike networkLatencySecond, which defaults to 10, networkTimeout has no initializer and
         * reads 0 when unset.
         */
        private int networkTimeout;
        private Map<String, String> serverParameters = new HashMap<>();
        private List<Instance> instanceList = new ArrayList<>();
        private int networkLatencySecond = 10;

        public NetworkMeta() {
        }

        public List<Instance> getInstanceList() {
            return instanceList;
        }

        /**
         * The getter drops the Second suffix from the name, but it returns the
         * networkLatencySecond field unchanged.
         */
        public int getNetworkLatency() {
            return networkLatencySecond;
        }

        public int getNetworkTimeout() {
            return networkTimeout;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        @Override
        public String toString() {
            return "NetworkMeta{" +
                    "serverParameters=" + serverParameters +
                    ", instanceList=" + instanceList +
                    ", networkTimeout=" + networkTimeout +
                    ", networkLatency=" + networkLatencySecond +
                    '}';
        }

        public static class Instance {
            private String instanceName;
            private String placement;
            private boolean activated;

            public Instance() {
            }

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
                return "NetworkMeta.Instance{" +
                        "activated=" + activated +
                        ", instanceName='" + instanceName + '\'' +
                        ", placement='" + placement + '\'' +
                        '}';
            }
        }
    }
}
