/*
 * Preload configuration exposed as an IAdUnitConfig, holding a map of NetworkMeta entries and a
 * completed-load flag. getAllInstances flattens the instance lists of all networks into one list
 * of AdInstanceData. Each Instance resolves its placement id through AdapterRegistry: it looks up
 * the MediationAdapter for its network name and lets that adapter read the id from the server
 * parameters. completedLoad is a one-way flag set by setCompletedLoad.
 */
package com.fendabex.adiscope.core.model;

import com.fendabex.adiscope.core.registry.AdapterRegistry;
import com.fendabex.adiscope.core.registry.MediationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreloadInfo implements IAdUnitConfig {

    private Map<String, NetworkMeta> networks = new HashMap<>();
    private boolean completedLoad;

    @Override
    public List<? extends AdInstanceData> getAllInstances() {
        // Builds a new list on each call. The order follows the HashMap's iteration over networks,
        // so it is not stable. A null map or a null instance list adds nothing.
        List<AdInstanceData> ret = new ArrayList<>();
        if (networks != null) {
            // collect all instances from network
            for (NetworkMeta meta : networks.values()) {
                if (meta.getInstanceList() != null) {
                    ret.addAll(meta.getInstanceList());
                }
            }
        }

        return ret;
    }

    public Map<String, NetworkMeta> getNetworks() {
        return networks;
    }

    @Override
    public String getXb3TraceId() {
        // Always empty, unlike the other configs, which hold a stored trace id.
        return "";
    }

    public boolean isCompletedLoad() {
        return completedLoad;
    }

    /**
     * Once set, completedLoad cannot be reset to false through this class.
     */
    public void setCompletedLoad() {
        this.completedLoad = true;
    }

    public static class NetworkMeta {
        private List<Instance> instanceList = new ArrayList<>();
        private int networkTimeout = 10000;

        public NetworkMeta() {
        }

        public List<Instance> getInstanceList() {
            return instanceList;
        }

        public int getNetworkTimeout() {
            return networkTimeout;
        }

        @Override
        public String toString() {
            return "NetworkMeta{" +
                    "instanceList=" + instanceList +
                    ", networkTimeout=" + networkTimeout +
                    '}';
        }

        public static class Instance implements AdInstanceData {
            private String name;
            /**
             * Defaults to "0", so getEcpm yields 0.0 when no value was set.
             */
            private String ecpm = "0";
            private boolean clientReward;
            private String networkName;
            private Map<String, String> serverParameters = new HashMap<>();
            /**
             * 0 means no start time has been recorded.
             */
            private long loadStartTime = 0L;

            public Instance() {
            }

            /**
             * Same two-decimal rounding as the other eCPM getters. For example, "0.456" becomes
             * 45.6, rounds to 46, and gives 0.46. Null or unparseable text is caught and gives 0.
             */
            @Override
            public double getEcpm() {
                double d = 0;
                try {
                    d = Math.round(Double.parseDouble(ecpm) * 100.0) / 100.0;
                } catch (Exception e) {
                    d = 0;
                }
                return d;
            }

            @Override
            public String getInstanceName() {
                return name;
            }

            public long getLoadStartTime() {
                return loadStartTime;
            }

            @Override
            public String getNetworkName() {
                return networkName;
            }

            @Override
            public String getPlacementId() {
                // The adapter is chosen by network name. When no adapter is registered for that
                // name, the placement id is an empty string rather than null.
                MediationAdapter adapter = AdapterRegistry.getAdapter(getNetworkName());
                return (adapter != null) ? adapter.getPlacementId(getServerParameters()) : "";
            }

            @Override
            public Map<String, String> getServerParameters() {
                return serverParameters;
            }

            @Override
            public boolean isClientReward() {
                return clientReward;
            }

            public void setLoadStartTime(long loadStartTime) {
                this.loadStartTime = loadStartTime;
            }

            @Override
            public String toString() {
                // loadStartTime is left out of the printed form.
                return "Instance{" +
                        "networkName='" + networkName + '\'' +
                        ", name='" + name + '\'' +
                        ", ecpm='" + ecpm + '\'' +
                        ", clientReward=" + clientReward +
                        ", serverParameters=" + serverParameters +
                        '}';
            }
        }
    }
}
