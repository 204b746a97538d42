/*
 * Holds video ad settings as plain data: a live flag, a map from string keys to string lists, a
 * list of network entries, and an initialize flag. Getters hand out the stored map and list
 * themselves, so changes made through them alter this object. Only initialize has a setter here.
 * Each nested network entry carries a name, a package name and a string-to-string parameter map.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoInfo {
    private boolean live;
    private Map<String, ArrayList<String>> unitInfo = new HashMap<>();
    private List<NetworkMeta> networks = new ArrayList<>();
    private boolean initialize;

    public Map<String, ArrayList<String>> getUnitInfo() {
        return unitInfo;
    }

    public boolean isLive() {
        return live;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "live=" + live +
                ", unitInfo=" + unitInfo +
                ", networks=" + networks +
                '}';
    }

    public boolean isInitialize() {
        return initialize;
    }

    public void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }

    /**
     * Network entry whose parameter map starts empty and is returned directly by its getter.
     */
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

        @Override
        public String toString() {
            return "NetworkMeta{" +
                    "name='" + name + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", serverParameters=" + serverParameters +
                    '}';
        }
    }
}
