/*
 * Declares login, logout, unregister and revoke for an external account provider, each reporting
 * through a PPCallback. KakaoFactory hands out one shared PPKakaoImpl, created on the first
 * getInstance call when its holder class is initialized.
 */
package com.brareno.external;

import android.app.Activity;

import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.external.internal.PPKakaoImpl;

import java.util.Map;

public interface PPExternal {
    class KakaoFactory {

        private KakaoFactory() {
        }

        public static PPExternal getInstance() {
            return InstanceHolder.instance;
        }

        private static final class InstanceHolder {

            static final PPExternal instance = new PPKakaoImpl();
        }
    }

    void login(Activity activity, String invitationCode, Map<String, String> playerSrls, PPCallback<LoginResult> loginListener);

    void logout(Activity activity, PPCallback<Boolean> logoutListener);

    void unregister(Activity activity, PPCallback<Boolean> unregisterListener);

    void revoke(PPCallback<Boolean> revokeListener);
}
