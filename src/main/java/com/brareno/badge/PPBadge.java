package com.brareno.badge;

import android.content.Context;

import com.brareno.badge.internal.PPBadgeImpl;

/**
 * 앱 뱃지 기능을 지원하는 클래스
 *
 */
public interface PPBadge {

    int getBadgeCount();

    /**
     * intervalTime is in milliseconds. Exactly 0 applies the count at once; any other value
     * schedules it for later.
     */
    void setBadgeCount(Context context, int count, long intervalTime);

    /**
     * PPBadge를 편하게 사용할 수 있도록 돕는 Factory class 입니다.<br/>
     * 예) <tt>PPBadge instance = PPBadge.Factory.getInstance();</tt>
     */
    class Factory {
        private Factory() {
        }

        /**
         * The holder class creates PPBadgeImpl on the first call, and class initialization makes
         * that creation thread-safe.
         */
        public static PPBadge getInstance() {
            return PPBadge.Factory.InstanceHolder.instance;
        }

        private static final class InstanceHolder {
            static final PPBadge instance = new PPBadgeImpl();
        }
    }
}
