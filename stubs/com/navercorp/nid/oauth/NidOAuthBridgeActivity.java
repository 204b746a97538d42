// Stand-in for the Naver login SDK's sign-in screen (com.navercorp.nid:oauth, not on Maven
// Central): answers at once, RESULT_OK when the SDK was initialized.
package com.navercorp.nid.oauth;

import android.app.Activity;
import android.os.Bundle;

public class NidOAuthBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getBooleanExtra("ok", false) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
