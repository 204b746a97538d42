/*
 * Sends a reward request through the session's service and reports the outcome on a
 * NetworkCallbackAdapter: onSuccess for a successful HTTP response, otherwise onFailure with a
 * code and a message. isVideoEndPoint picks the service overload that takes a trailing true flag.
 * The session's request method then runs the call with the callback built here.
 */
package com.fendabex.adiscope.core.reward;

import com.fendabex.adiscope.core.device.NetworkErrorChecker;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.maltese.NetworkCallbackAdapter;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.net.HttpURLConnection;

public class NetworkCallbackHandler {

    public static void sendRewardRequest(
            String userId, String unitId, String adId, String rewardName,
            String rewardQuantity, String extraData,
            String priceOption, boolean isVideoEndPoint,
            NetworkCallbackAdapter callback) {

        // Exceptions thrown while building or submitting the call are reported as code -1 rather
        // than thrown to the caller. Failures after submission arrive through the anonymous
        // callback instead.
        try {
            Executor<Void> call;
            if (isVideoEndPoint) {
                call = AdiscopeSession.getAdiscopeServiceInstance().postRequestReward(
                        userId, unitId, adId, rewardName, rewardQuantity, extraData, priceOption,
                        true);
            } else {
                call = AdiscopeSession.getAdiscopeServiceInstance().postRequestReward(
                        userId, unitId, adId, rewardName, rewardQuantity, extraData, priceOption);
            }

            AdiscopeSession.getInstance().request(
                    call, new Callback<Void>() {
                        @Override
                        public void onResponse(Executor<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {
                                callback.onSuccess();
                            } else {
                                // A non-success status passes straight through, so a 404 becomes
                                // onFailure(404, "HTTP error: 404").
                                callback.onFailure(response.code(), "HTTP error: " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Executor<Void> call, Throwable t) {
                            // A throwable that the checker classes as the server not being started
                            // is reported as 500 (HTTP_INTERNAL_ERROR). Every other throwable is
                            // reported as -1 with its message.
                            if (NetworkErrorChecker.Companion.isServerNotStarted(t)) {
                                callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR,
                                        "onFailure (failed to internet connect): " + t.getMessage());
                            } else {
                                callback.onFailure(-1,
                                        "onFailure: " + t.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            callback.onFailure(-1, "Exception: " + e.getMessage());
        }
    }
}
