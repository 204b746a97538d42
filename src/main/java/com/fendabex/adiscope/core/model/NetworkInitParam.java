/*
 * Parcelable holder for four network init strings. writeToParcel and the Parcel constructor must
 * keep the same field order, because a Parcel hands values back in the order they were written,
 * with no names attached.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media Config 의 네트워크 관련 파라미터
 */
public class NetworkInitParam implements Parcelable {
    private String appId;
    private String appKey;
    private String hashKey;
    private String pubKey;

    /**
     * Leaves all four fields null. This class has no setters.
     */
    public NetworkInitParam() {
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getPubKey() {
        return pubKey;
    }

    @Override
    public String toString() {
        return "NetworkInitParam{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", hashKey='" + hashKey + '\'' +
                ", pubKey='" + pubKey + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order appId, appKey, hashKey, pubKey must match the reading constructor.
        // Reordering either side swaps values silently, with no error.
        dest.writeString(this.appId);
        dest.writeString(this.appKey);
        dest.writeString(this.hashKey);
        dest.writeString(this.pubKey);
    }

    protected NetworkInitParam(Parcel in) {
        this.appId = in.readString();
        this.appKey = in.readString();
        this.hashKey = in.readString();
        this.pubKey = in.readString();
    }

    /**
     * Parcelable requires this factory to recreate instances from a Parcel. newArray returns an
     * array of the requested size filled with nulls.
     */
    public static final Creator<NetworkInitParam> CREATOR = new Creator<NetworkInitParam>() {
        @Override
        public NetworkInitParam createFromParcel(Parcel source) {
            return new NetworkInitParam(source);
        }

        @Override
        public NetworkInitParam[] newArray(int size) {
            return new NetworkInitParam[size];
        }
    };
}
