/*
 * Runs a JavaScript string in a given WebView and logs it at debug level.
 */
package com.brareno.base.util;

import android.webkit.WebView;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPWebViewUtil {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPWebViewUtil.class);

    private PPWebViewUtil() {
    }

    public static void callJavascript(WebView view, String functionName) {
        logger.d("callJavascript(evaluateJavascript) : " + functionName);
        // The string is evaluated as-is as script, and the null callback discards its result.
        view.evaluateJavascript(functionName, null);
    }

}
