/*
 * Receives a deep-link URI with host "cert" and passes it to PPSingleTaskActivity only when it is
 * well formed; any rejected call shows a toast and finishes. The checks run in a fixed order, and
 * the first failure stops the rest: task root, then missing data or a wrong host, then a missing
 * close parameter or an empty result, then the parameter set each result value requires.
 */
package com.brareno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.Arrays;
import java.util.Set;

/**
 * scheme을 통해 들어온 cert 결과를 검증하여 PPSingleTaskActivity로 전달하는 activity
 */
public class PPSchemeActivity extends Activity {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPSchemeActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is the task root, nothing of the app sits beneath it in this task, so
        // it was not opened on top of an existing flow and asks the user to restart instead.
        if (isTaskRoot()) {
            logger.e("invalid access: " + getClass().getSimpleName() + " is at task root.");
            closeActivity(getString(R.string.pp_app_invalid_access_restart));
            return;
        }

        Uri data = getIntent().getData();
        if (data == null || !"cert".equals(data.getHost())) {
            logger.e("invalid access: " + data);
            closeActivity(getString(R.string.pp_app_invalid_access_alert));
            return;
        }

        Set<String> queryNames = data.getQueryParameterNames();
        String result = data.getQueryParameter("result");

        // Only the name "close" must be present and its value may be empty, while result must be
        // non-empty, so "?close&result=OK&param=x" passes this check.
        if (!queryNames.contains("close") || TextUtils.isEmpty(result)) {
            logger.e("invalid access: close is empty or result is null: " + data);
            closeActivity(getString(R.string.pp_app_invalid_access_alert));
            return;
        }

        // OK needs param, FAIL needs err_msg, and ERR needs both error and err_msg; any other
        // result value, such as CANCEL, matches none of the three and is rejected.
        boolean idm = ("OK".equals(result) && queryNames.contains("param"))
            || ("FAIL".equals(result) && queryNames.contains("err_msg"))
            || ("ERR".equals(result) && queryNames.containsAll(Arrays.asList("error", "err_msg")));

        if (idm) {
            Intent intent = new Intent(this, PPSingleTaskActivity.class);
            // The URI is forwarded unchanged, so the receiving activity reads result and its
            // parameters itself.
            intent.setData(getIntent().getData());

            startActivity(intent);
            finish();

        } else {
            logger.e("invalid access: " + data);
            closeActivity(getString(R.string.pp_app_invalid_access_alert));
        }

    }

    /**
     * Every rejection path ends here, showing the message and then finishing.
     */
    final void closeActivity(String toastMessage) {
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        finish();
    }

}
