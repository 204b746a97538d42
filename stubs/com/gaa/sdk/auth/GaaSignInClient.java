// Stand-in for the ONE store IAP SDK v21 (com.gaa.sdk), which Maven Central does not serve.
// Unpaid: sign-in fails (no ONE store account on this device), so no purchase starts.
package com.gaa.sdk.auth;

import android.app.Activity;
import android.content.Context;

public class GaaSignInClient {

    public static GaaSignInClient getClient(Context context) {
        return new GaaSignInClient();
    }

    public void launchSignInFlow(Activity activity, OnAuthListener listener) {
        listener.onResponse(new SignInResult(false, "ONE store is not available"));
    }
}
