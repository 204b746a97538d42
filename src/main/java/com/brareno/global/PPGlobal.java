/*
 * Declares the account operations an app calls: automatic, SNS, guest, token and member-choice
 * login, plus logout, unregister and revoke. Every method except isAvailableGuestLogin reports its
 * outcome through a PPCallback instead of returning it. The nested Factory hands out one shared
 * PPGlobalImpl, so callers use Factory.getInstance() rather than constructing the implementation.
 */
package com.brareno.global;

import android.app.Activity;

import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.global.internal.PPGlobalImpl;

public interface PPGlobal {
    void autoLogin(Activity activity, PPCallback<LoginResult> callback);

    void loginBySns(Activity activity, String provider, PPCallback<LoginResult> callback);

    void loginBySns(Activity activity, String provider, String providerAccessToken, PPCallback<LoginResult> callback);

    void loginByGuest(Activity activity, PPCallback<LoginResult> callback);

    void loginByAccessToken(Activity activity, String accessToken, PPCallback<LoginResult> callback);

    void loginByMemberChoice(Activity activity, long targetMemberId, PPCallback<LoginResult> callback);

    void logout(Activity activity, PPCallback<Boolean> callback);

    void unregister(PPCallback<Boolean> callback);

    void revoke(PPCallback<Boolean> callback);

    boolean isAvailableGuestLogin();

    public class Factory {
        /**
         * volatile makes a thread that sees a non-null value in the unlocked check also see a
         * fully constructed object.
         */
        private static volatile PPGlobal instance;

        // lazily created singleton, double-checked locking
        public static PPGlobal getInstance() {
            if (instance == null) {
                synchronized (PPGlobal.class) {
                    // The second check inside the lock stops two threads that both passed the
                    // first check from each creating an instance.
                    if (instance == null) {
                        instance = new PPGlobalImpl();
                    }
                }
            }
            return instance;
        }
    }
}
