/*
 * Runs social login and logout by launching PPTransActivity with a provider-specific class name
 * and waiting for the result through PPCallbackManager. Each call registers a wrapped callback,
 * gets a request code back and passes it to startActivityForResult, so the activity result can be
 * matched to that callback. Login caches the provider name in lower case together with its access
 * token. Logout reads them back, upper-cases the name to find the SnsProvider and removes the
 * token once logout completes.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPTransActivity;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.model.SnsLoginInfo;
import com.brareno.sns.model.SnsProvider;

import java.lang.reflect.Type;
import java.util.Locale;

public class PPSns {

    public static final String KEY_SNS_OAUTH_PROVIDER = "snsOAuthProvider";
    public static final String KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN = "snsOAuthProviderAccessToken";

    private PPSns() {
    }

    public static void loginSns(final Activity context, final SnsProvider provider, PPCallback<SnsLoginInfo> callback) {
        // The provider's library is checked at runtime by loading its class; if it cannot be
        // loaded, the call fails with PPInitException before anything is registered or launched.
        Class<?> clazz = PPAppUtil.loadClass(provider.getLibClass());
        if (clazz == null) {
            callback.onFail(new PPInitException(String.format("Please put %s library", provider.name())));
            return;
        }

        Intent intent = new Intent(context, PPTransActivity.class);
        intent.putExtra("content", provider.getLoginClass());

        int requestCode = PPCallbackManager.registerCallback(new PPCallbackWrapped<SnsLoginInfo, Object>(callback) {
            @Override
            public void onSuccess(Object resultData) {

                // The result arrives as JSON text and is parsed into SnsLoginInfo. The provider
                // and token are cached before the original callback receives the response, so they
                // can already be read inside its onSuccess.
                String responseString = (String) resultData;
                Type type = new TypeToken<SnsLoginInfo>() {}.getType();
                SnsLoginInfo response = PPGsonManager.getInstance().fromJson(responseString, type);
                PPDataCacheManager.putString(KEY_SNS_OAUTH_PROVIDER, provider.name().toLowerCase(Locale.getDefault()));
                PPDataCacheManager.putString(KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, response.getAccessToken());
                super.onOriginalSuccess(response);
            }
        });

        context.startActivityForResult(intent, requestCode);
    }

    public static void logoutSns(final Activity context, PPCallback<Void> callback) {
        String provider = PPDataCacheManager.getString(KEY_SNS_OAUTH_PROVIDER, null);
        String accessToken = PPDataCacheManager.getString(KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, null);
        // With nothing cached, no activity is started and the callback receives onPrepare,
        // onComplete and onSuccess(null) synchronously, in that order.
        if (TextUtils.isEmpty(provider) || TextUtils.isEmpty(accessToken)) {
            callback.onPrepare();
            callback.onComplete();
            callback.onSuccess(null);
            return;
        }

        Intent intent = new Intent(context, PPTransActivity.class);
        intent.putExtra("content", SnsProvider.valueOf(provider.toUpperCase(Locale.getDefault())).getLogoutClass());

        // Only the token is removed on completion. Because the check above needs both values, a
        // second logout without a new login takes the short path.
        int requestCode = PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Object>(callback) {
            @Override
            public void onComplete() {
                PPDataCacheManager.remove(KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN);
                super.onComplete();
            }
        });

        context.startActivityForResult(intent, requestCode);
    }
}
