package com.fendabex.adiscope.model;

import androidx.annotation.NonNull;

/**
 *  광고 상태
 **/
public class UnitStatus {
    /**
     * The two flags are independent, so any combination of live and active can occur.
     */
    private boolean live;           //!< 실 광고 여부
    private boolean active;         //!< 광고 활성화 여부


    /**
     * @return 광고 활성화 여부
     * @brief 광고 활성화 여부
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @return 實 광고 여부
     * @brief 實 광고 여부
     */
    public boolean isLive() {
        return live;
    }

    /**
     *
     * @return 광고 상태 문자열
     * @brief 광고 상태 문자열
     */
    @NonNull
    @Override
    public String toString() {
        // Gives, for example, "UnitStatus{live=true, active=false}".
        return "UnitStatus{" +
                "live=" + live +
                ", active=" + active +
                '}';
    }


}
