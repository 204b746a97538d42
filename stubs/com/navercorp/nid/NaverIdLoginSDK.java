// Stand-in for the Naver login SDK (com.navercorp.nid:oauth), which Maven Central does not serve.
// Only the members the PP SDK calls; sign-in succeeds at once for the app's client id.
package com.navercorp.nid;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.navercorp.nid.oauth.NidOAuthBridgeActivity;
import com.navercorp.nid.oauth.NidOAuthErrorCode;

public final class NaverIdLoginSDK {

    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private String clientId;
    private String accessToken;
    private NidOAuthErrorCode lastErrorCode = NidOAuthErrorCode.NONE;

    private NaverIdLoginSDK() {
    }

    public void showDevelopersLog(boolean show) {
    }

    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    /** Signs in: the bridge activity answers RESULT_OK, and the token is the client id's. */
    public void authenticate(Context context, ActivityResultLauncher<Intent> launcher) {
        if (clientId == null) {
            lastErrorCode = NidOAuthErrorCode.CLIENT_ERROR_NO_CLIENTID;
        } else {
            lastErrorCode = NidOAuthErrorCode.NONE;
            accessToken = "naver-token-" + clientId;
        }
        launcher.launch(new Intent(context, NidOAuthBridgeActivity.class).putExtra("ok", clientId != null));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public NidOAuthErrorCode getLastErrorCode() {
        return lastErrorCode;
    }

    public String getLastErrorDescription() {
        return lastErrorCode.getCode();
    }

    public void logout() {
        accessToken = null;
    }
}
