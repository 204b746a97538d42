/*
 * Asks the server whether this device, identified by its UDID, may bypass the maintenance banner.
 * An empty UDID answers false at once, with no request. Otherwise the API's answer or failure goes
 * to the caller, and failures are logged first.
 */
package com.brareno.banner.internal;

import android.text.TextUtils;

import com.brareno.banner.PPBannerBypass;
import com.brareno.banner.api.PPBannerBypassApi;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.device.PPDevice;

public class PPBannerBypassImpl implements PPBannerBypass {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPBannerBypassImpl.class);

    @Override
    public void checkBannerBypass(PPCallback<Boolean> callback) {
        String udid = PPDevice.Factory.getInstance().getUdid();
        
        // Without an identifier the server cannot be asked, so the device is treated as not
        // exempt.
        if (TextUtils.isEmpty(udid)) {
            logger.d("UDID is empty, returning false for bypass check");
            callback.onSuccess(false);
            return;
        }

        PPBannerBypassApi.checkInspectionBypass(udid, new PPCallback<Boolean>(callback) {
            @Override
            public void onSuccess(Boolean bypass) {
                mCallback.onSuccess(bypass);
            }

            @Override
            public void onFail(PPException e) {
                logger.e("Failed to check banner bypass: " + e.getMessage());
                mCallback.onFail(e);
            }
        });
    }
}
