/*
 * Mutable tracking record for one ad request: target network and placement, load type, transaction
 * type, current status and a timeout flag. Every constructor stamps loadStartTime with the
 * wall-clock time of creation. After construction only status and the timeout flag can be set
 * freely. The load type can change only to REGULAR_LOAD.
 */
package com.fendabex.adiscope.core.model;

import com.fendabex.adiscope.core.AdTransactionType;
import com.fendabex.adiscope.core.LoadType;
import com.fendabex.adiscope.core.RequestStatus;

public class AdRequestState {
    AdTransactionType adTransactionType;
    long loadStartTime;
    LoadType loadType;
    String networkName;
    String placementId;
    RequestStatus status;
    boolean isTimeout;

    /**
     * The full constructor, and the only one that takes an initial timeout flag.
     */
    public AdRequestState(AdTransactionType adTransactionType, LoadType loadType, String networkName, String placementId, RequestStatus status, boolean isTimeout) {
        this.placementId = placementId;
        this.networkName = networkName;
        this.status = status;
        this.loadType = loadType;
        this.adTransactionType = adTransactionType;
        this.isTimeout = isTimeout;
        // Epoch milliseconds at creation, so elapsed load time is System.currentTimeMillis() minus
        // this value.
        loadStartTime = System.currentTimeMillis();
    }

    public AdTransactionType getAdTransactionType() {
        return adTransactionType;
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    public LoadType getLoadType() {
        return loadType;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public boolean isTimeout() {
        return isTimeout;
    }

    /**
     * A one-way change: no method here sets the load type to any other value.
     */
    public void promoteToRegularLoad() {
        loadType = LoadType.REGULAR_LOAD;
    }

    public void setStatus(RequestStatus status) {
        this.status = status;
    }

    public void setTimeout(boolean timeout) {
        isTimeout = timeout;
    }

    /**
     * adTransactionType is never assigned here, so getAdTransactionType returns null for states
     * built this way.
     */
    public AdRequestState(LoadType loadType, String networkName, String placementId, RequestStatus status) {
        this.loadType = loadType;
        this.networkName = networkName;
        this.placementId = placementId;
        this.status = status;
        this.isTimeout = false;
        this.loadStartTime = System.currentTimeMillis();
    }

    /**
     * Same as the full constructor, with isTimeout fixed at false.
     */
    public AdRequestState(AdTransactionType adTransactionType, LoadType loadType, String networkName, String placementId, RequestStatus status) {
        this.adTransactionType = adTransactionType;
        this.loadType = loadType;
        this.networkName = networkName;
        this.placementId = placementId;
        this.status = status;
        this.isTimeout = false;
        this.loadStartTime = System.currentTimeMillis();
    }
}
