package com.brareno.base.model;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 액티비티나 프래그먼트 등을 생성할 때 전달할 아규먼트를 담습니다.
 */
public class PPArguBundle {

    /**
     * Every put method writes into this bundle, and getBundle hands back the same object.
     */
    private final Bundle bundle;

    /**
     * 빈 인스턴스를 생성합니다.
     */
    public PPArguBundle() {
        this.bundle = new Bundle();
    }

    /**
     * 기존의 {@link Bundle}을 감싼 인스턴스를 생성합니다.
     *
     * @param bundle 기존의 번들 객체입니다.
     */
    public PPArguBundle(Bundle bundle) {
        if (bundle != null) {
            // The given bundle is kept as is, not copied, so puts through this wrapper also change
            // the caller's bundle.
            this.bundle = bundle;
        }
        else {
            // A null argument gives an empty bundle, so the put methods never act on null.
            this.bundle = new Bundle();
        }
    }

    public PPArguBundle putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        // Returns this so that calls can be chained.
        return this;
    }

    /**
     * int 값 등록합니다.
     */
    public PPArguBundle putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    /**
     * char 값 등록합니다.
     */
    public PPArguBundle putChar(String key, char value) {
        bundle.putChar(key, value);
        return this;
    }

    /**
     * long 값 등록합니다.
     */
    public PPArguBundle putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    /**
     * 문자열 값 등록합니다.
     */
    public PPArguBundle putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    /**
     * Parcelable 값 등록합니다.
     */
    public PPArguBundle putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public PPArguBundle putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public PPArguBundle putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    /**
     * 액티비티나 프래그먼트의 아규먼트를 만들어 반환합니다.
     */
    public Bundle getBundle(){
        return bundle;
    }
}
