package com.brareno.banner;

import android.app.Activity;

import com.brareno.banner.internal.PPBannerImpl;
import com.brareno.base.callback.PPCallback;

/**
 * 배너/점검시스템을 위한 클래스
 *
 */
public interface PPBanner {

    /**
     * 배너를 오픈하기 위한 메소드
     *
     * @param activity 배너를 오픈할 현재 액티비티
     */
    void openPromotionBanner(Activity activity, String payload, PPCallback<Void> callback);

    /**
     * 점검상태를 알기위한 메소드
     */
    void checkMaintenanceBanner(Activity activity, PPCallback<Void> callback);

    /**
     * PPBanner를 편하게 사용할 수 있도록 돕는 Factory class 입니다.<br/>
     * 예) <tt>PPBanner instance = PPBanner.Factory.getInstance();</tt>
     */
    class Factory {
        private Factory() {
        }

        /**
         * One shared PPBannerImpl is created lazily by the holder class, and class initialization
         * keeps this thread-safe.
         */
        public static PPBanner getInstance() {
            return InstanceHolder.instance;
        }

        private static final class InstanceHolder {
            static final PPBanner instance = new PPBannerImpl();
        }
    }
}
