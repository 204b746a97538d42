/*
 * Reads the Play install referrer, reports it to the server and caches it so later calls skip the
 * work; it also forwards a cached referrer as an invitation. registerReferrer chains
 * getInstallReferrer, then PPReferrerApi.registerReferrer, then saveReferrer. Only a successful
 * server call writes the timestamp that haveEverSaved checks. saveReferrer also stores the same
 * referrer under the invitation key, which registerInvitationReferrer later sends and removes on
 * success. State lives in PPDataCacheManager plus the static newbieListener, which must be set
 * before an invitation call completes to receive its result.
 */
package com.brareno.referrer;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.referrer.api.PPReferrerApi;

import java.util.Map;

public class PPReferrer {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPReferrer.class);
    private static final String KEY_REFERRER = "pp_referrer";
    private static final String KEY_REFERRER_TIMESTAMP = "pp_referrer_timestamp";
    private static final String KEY_REFERRER_INVITATION = "pp_referrer_invitation";
    private static final String KEY_NEWBIE = "pp_newbie";

    /**
     * One listener shared by every call; a later setOnNewbieListener replaces it, and null turns
     * notification off.
     */
    private static PPCallback<Map<String, Object>> newbieListener;

    private PPReferrer() {}

    /**
     * A null or empty referrer writes nothing, so haveEverSaved stays false and the next
     * registerReferrer retries the whole chain.
     */
    private static void saveReferrer(String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            PPDataCacheManager.putString(KEY_REFERRER, referrer);
            PPDataCacheManager.putString(KEY_REFERRER_TIMESTAMP, PPDateUtil.generateTimestamp());
            PPDataCacheManager.putString(KEY_REFERRER_INVITATION, referrer);
        }
    }

    public static void registerReferrer(final Context context) {
        // The guard tests the timestamp key, which only saveReferrer writes, so a device is
        // treated as registered only after a server success with a non-empty referrer.
        if (haveEverSaved()) {
            return;
        }

        // Only onSuccess is overridden at both levels, so when the referrer lookup or the server
        // call fails, this code caches nothing and a later call tries again.
        PPReferrer.getInstallReferrer(context, new PPCallback<ReferrerDetails>() {
            @Override
            public void onSuccess(final ReferrerDetails referrerDetails) {
                PPReferrerApi.registerReferrer(context, referrerDetails, new PPCallback<String>() {

                    @Override
                    public void onSuccess(String value) {
                        saveReferrer(referrerDetails.getInstallReferrer());
                    }
                });
            }
        });
    }
    
    /* invitation referral */
    public static void registerInvitationReferrer(final Context context, boolean isNewbie) {

        // The flag is persisted because the server result arrives asynchronously. It stays set
        // until a successful invitation call consumes it, and passing false does not clear a flag
        // set earlier.
        if (isNewbie) {
            PPDataCacheManager.putBoolean(KEY_NEWBIE, true);
        }

        final String referrer = PPDataCacheManager.getString(KEY_REFERRER_INVITATION, null);
        // With no cached referrer, either never saved or already sent, no request is made and any
        // stored newbie flag is left in place.
        if (!TextUtils.isEmpty(referrer)) {             
            PPReferrerApi.registerInvitationReferrer(context, referrer, new PPCallback<Map<String, Object>>() {

                @Override
                public void onSuccess(Map<String, Object> result) {
                    // Removing the key on success means the invitation is sent once; on failure it
                    // stays cached so the next call retries.
                    PPDataCacheManager.remove(KEY_REFERRER_INVITATION);

                    if (PPDataCacheManager.getBoolean(KEY_NEWBIE, false)) {
                        PPDataCacheManager.remove(KEY_NEWBIE);
                        if (newbieListener != null) {
                            newbieListener.onSuccess(result);
                        }
                    }
                }
            });
        }
    }

    /**
     * Each call builds its own client. The connection is ended on every response code, after the
     * callback has already been invoked.
     */
    public static void getInstallReferrer(final Context context, final PPCallback<ReferrerDetails> callback) {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerServiceDisconnected() {
                logger.d("onInstallReferrerServiceDisconnected");
            }

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                logger.d("onInstallReferrerSetupFinished");
                switch (responseCode) {
                case InstallReferrerResponse.OK:
                    try {
                        ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                        callback.onSuccess(referrerDetails);

                    } catch (RemoteException e) {
                        // A RemoteException is reported the same way as every non-OK response
                        // code, as a PPCancelException.
                        callback.onFail(new PPCancelException());
                    }

                    break;
                    
                case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                default:
                    callback.onFail(new PPCancelException());
                    break;
                }
                referrerClient.endConnection();
            }
        });
    }

    public static void setOnNewbieListener(PPCallback<Map<String, Object>> callback) {
        newbieListener = callback;
    }

    public static boolean haveEverSaved() {
        String value = PPDataCacheManager.getString(KEY_REFERRER_TIMESTAMP, null);
        return value != null;
    }

}
