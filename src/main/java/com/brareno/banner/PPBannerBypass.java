package com.brareno.banner;

import com.brareno.banner.internal.PPBannerBypassImpl;
import com.brareno.base.callback.PPCallback;

/**
 * 점검패스를 위한 클래스
 *
 */
public interface PPBannerBypass {

    void checkBannerBypass(final PPCallback<Boolean> callback);

    /**
     * PPBannerBypass를 편하게 사용할 수 있도록 돕는 Factory class 입니다.<br/>
     * 예) <tt>PPBannerBypass instance = PPBannerBypass.Factory.getInstance();</tt>
     */
    public static class Factory {
        private Factory() {
        }

        /**
         * One shared PPBannerBypassImpl is created on the first call, and the holder class keeps
         * its creation thread-safe.
         */
        public static PPBannerBypass getInstance() {
            return InstanceHolder.instance;
        }

        private static final class InstanceHolder {
            static final PPBannerBypass instance = new PPBannerBypassImpl();
        }
    }
}
