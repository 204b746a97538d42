/*
 * Holds the configuration of one ad unit as seen through IAdUnitConfig: reward settings, a server
 * token, a trace id, and three lists of network instances named waterfall, bidding and direct.
 * getAllInstances joins only the waterfall and bidding lists into a fresh list, so direct
 * instances are reached only through getDirectInstances. Each nested NetworkMeta describes one
 * network instance. It turns its stored price text into a rounded number, measures time since a
 * stored start point, and finds its placement id by asking the adapter registered for its network
 * name.
 */
package com.fendabex.adiscope.core.model;

import android.os.Bundle;

import com.fendabex.adiscope.core.AdTransactionType;
import com.fendabex.adiscope.core.registry.AdapterRegistry;
import com.fendabex.adiscope.core.registry.MediationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitInfo implements IAdUnitConfig {
    private boolean active;
    private boolean timeLimited;
    private boolean live;
    private String rewardUnit;
    private long rewardAmount;
    private String token;
    private String xb3TraceId;
    /**
     * The three lists start empty, and the getters return these same mutable lists rather than
     * copies.
     */
    private List<NetworkMeta> waterfallInstance = new ArrayList<>();
    private List<NetworkMeta> biddingInstance = new ArrayList<>();
    private List<NetworkMeta> directInstance = new ArrayList<>();
    /**
     * Defaults to 0; this class only reads it.
     */
    private int flag = 0;
    private boolean expired = false;

    /**
     * 활성화 여부
     * @return 활성화 여부
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 유닛 기간 유무
     * @return 유닛 기간 유무
     */
    public boolean isTimeLimited() {
        return timeLimited;
    }

    /**
     * 라이브 여부
     * @return 라이브 여부
     */
    public boolean isLive() {
        return live;
    }

    /**
     * 리워드 단위
     * @return 리워드 단위
     */
    public String getRewardUnit() {
        return rewardUnit;
    }

    /**
     * 리워드량
     * @return 리워드량
     */
    public long getRewardAmount() {
        return rewardAmount;
    }

    /**
     * 서버 토큰
     * @return 서버 토큰
     */
    public String getToken() {
        return token;
    }

    /**
     * trace id
     * @return trace id
     */
    @Override
    public String getXb3TraceId() {
        // A null trace id comes back as an empty string, so this interface method never returns
        // null.
        if (xb3TraceId != null) return xb3TraceId;
        else return "";
    }

    /**
     * 미디에이션 폭포수 정보
     * @return 미디에이션 폭포수 정보
     */
    public List<NetworkMeta> getWaterfallInstances() {
        return waterfallInstance;
    }

    /**
     * 미디에이션 실시간 입찰 정보
     * @return 미디에이션 실시간 입찰 정보
     */
    public List<NetworkMeta> getBiddingInstances() {
        return biddingInstance;
    }

    public List<NetworkMeta> getDirectInstances() {
        return directInstance;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public List<? extends AdInstanceData> getAllInstances() {
        // Builds a new list on each call, with waterfall instances first and bidding instances
        // after them. Reordering or clearing the result leaves the unit's own lists untouched,
        // though the entries are the same objects. The null checks let either list be absent
        // without failing, and directInstance is not included. With two waterfall entries and one
        // bidding entry, the result has three items in that order.
        List<NetworkMeta> all = new ArrayList<>();
        if (waterfallInstance != null) {
            all.addAll(waterfallInstance);
        }

        if (biddingInstance != null) {
            all.addAll(biddingInstance);
        }

        return all;
    }

    /**
     * 만료된 유닛인지 응답 결과 있는지 체크
     * @return true : 만료된 유닛 정보, false : 만료되지 않은 유닛 정보
     */
    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * 미디에이션 네트워크 및 응답 정보
     */
    public static class NetworkMeta implements AdInstanceData {
        private String networkName;

        private String name;

        /**
         * Price text, defaulting to "0", so an instance with no price set reads as 0 from getEcpm.
         */
        private String ecpm = "0";

        private AdTransactionType adTransactionType;

        private boolean clientReward;

        private Map<String, String> serverParameters = new HashMap<>();

        private String adiscopeTraceId;

        private boolean isVolumeOff;

        private long elapsedTime;

        private int loadOrder;

        private String unitName;

        private boolean isBidding = false;

        /**
         * Unlike serverParameters, this map and biddingInfo have no default and stay null until
         * their setters run.
         */
        private Map<String, String> biddingInitStatus;

        private Bundle biddingInfo;

        private boolean isDirectSold = false;

        private boolean isNetworkTimeout = false;

        private boolean isLoadTimeout = false;

        private String xb3TraceId;

        /**
         * 네트워크 명
         * @return 네트워크 명
         */
        @Override
        public String getNetworkName() {
            return networkName;
        }

        /**
         * 네트워크 인스턴스 명
         * @return 네트워크 인스턴스 명
         */
        @Override
        public String getInstanceName() {
            return name;
        }

        /**
         * 네트워크 입찰 가격
         * @return 네트워크 입찰 가격
         */
        @Override
        public double getEcpm() {
            double ecpm = 0;
            try {
                // Rounds to two decimals: "3.1416" gives 314.16, then 314, then 3.14. Null or
                // non-numeric text throws inside parseDouble, and the result stays 0.
                ecpm = Math.round(Double.parseDouble(this.ecpm) * 100) / 100.0D;
            } catch (Exception e) {
                //default 0
            }
            return ecpm;
        }

        public AdTransactionType getAdTransactionType() {
            return adTransactionType;
        }

        /**
         * 클라이언트에서만 리워드 처리
         * @return true : 클라이언트에서만 리워드 처리, false : 서버와 연동하여 리워드 처리
         */
        @Override
        public boolean isClientReward() {
            return clientReward;
        }

        /**
         * 서버 파라미터 데이터(네트워크 별 상이)
         * @return 서버 파라미터 데이터(네트워크 별 상이)
         */
        @Override
        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        /**
         * 트래킹 ID
         * @return 트래킹 ID
         */
        public String getAdiscopeTraceId() {
            return adiscopeTraceId;
        }

        /**
         * 네트워크의 볼륨 상태
         * @return 네트워크 볼륨 상태
         */
        public boolean getIsVolumeOff() {
            return isVolumeOff;
        }

        /**
         * 설정된 시각부터의 경과 시간
         * @return 경과 시간 (밀리초)
         */
        public long getElapsedTime() {
            // Treats the stored field as a start time in milliseconds: a value stored 1000 ms
            // before now gives 1000. If setElapsedTime was never called, the field is 0 and the
            // result is the whole current epoch time.
            return System.currentTimeMillis() - elapsedTime;
        }

        /**
         * 네트워크별 로드 순서
         * @return 로드 순서
         */
        public int getLoadOrder() {
            return loadOrder;
        }

        public String getUnitName() {
            return unitName;
        }

        public boolean isBidding() {
            return isBidding;
        }

        public boolean isDirectSold() {
            return isDirectSold;
        }

        public boolean isNetworkTimeout() {
            return isNetworkTimeout;
        }

        public boolean isLoadTimeout() {
            return isLoadTimeout;
        }

        public Bundle getBiddingInfo() {
            return biddingInfo;
        }

        public String getXb3TraceId() {
            if (xb3TraceId != null) return xb3TraceId;
            else return "";
        }

        public void setAdiscopeTraceId(String adiscopeTraceId) {
            this.adiscopeTraceId = adiscopeTraceId;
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

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public void setIsBidding(boolean bidding) {
            isBidding = bidding;
        }

        public void setAdTransactionType(AdTransactionType adTransactionType) {
            this.adTransactionType = adTransactionType;
        }

        public void setDirectSold(boolean directSold) {
            isDirectSold = directSold;
        }

        public void setNetworkTimeout(boolean networkTimeout) {
            isNetworkTimeout = networkTimeout;
        }

        public void setLoadTimeout(boolean loadTimeout) {
            isLoadTimeout = loadTimeout;
        }

        public void setBiddingInfo(Bundle biddingInfo) {
            this.biddingInfo = biddingInfo;
        }

        public void setEcpm(String ecpm) {
            this.ecpm = ecpm;
        }

        public void setXb3TraceId(String xb3TraceId) {
            this.xb3TraceId = xb3TraceId;
        }

        public void setBiddingInitStatus(Map<String, String> biddingInitStatus) {
            this.biddingInitStatus = biddingInitStatus;
        }

        public Map<String, String> getBiddingInitStatus() {
            return biddingInitStatus;
        }

        @Override
        public String getPlacementId() {
            // The adapter is looked up by this instance's network name and reads the placement id
            // out of the network-specific server parameters. When the lookup gives null, the
            // result is an empty string rather than null.
            MediationAdapter adapter = AdapterRegistry.getAdapter(getNetworkName());
            if (adapter != null) {
                return adapter.getPlacementId(this.getServerParameters());
            } else {
                return "";
            }
        }

        @Override
        public String toString() {
            // The label isTimeout prints the isLoadTimeout field. adTransactionType, isDirectSold,
            // isNetworkTimeout and biddingInitStatus are not printed.
            return "NetworkMeta{" +
                    "networkName='" + networkName + '\'' +
                    ", name='" + name + '\'' +
                    ", ecpm='" + ecpm + '\'' +
                    ", clientReward=" + clientReward +
                    ", serverParameters=" + serverParameters +
                    ", adiscopeTraceId='" + adiscopeTraceId + '\'' +
                    ", isVolumeOff=" + isVolumeOff +
                    ", elapsedTime=" + elapsedTime +
                    ", loadOrder=" + loadOrder +
                    ", unitName='" + unitName + '\'' +
                    ", isBidding=" + isBidding +
                    ", isTimeout=" + isLoadTimeout +
                    ", biddingInfo=" + biddingInfo +
                    ", xb3TraceId='" + xb3TraceId + '\'' +
                    '}';
        }
    }
}
