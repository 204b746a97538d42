/*
 * Target for forwarded cert URIs: when it is already running, a new intent that carries data
 * replaces the current one; any other intent goes to the parent.
 */
package com.brareno;

import android.content.Intent;

public class PPSingleTaskActivity extends PPActivity {

    /* launchMode="singleTask" 설정값에서 정상적으로 intent전달을 위해 onNewIntent함수가 필요 */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            super.onNewIntent(intent);

        } else {
            setIntent(intent);
        }
    }

}
