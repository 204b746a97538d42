/*
 * PPActivity variant that logs when it starts and is destroyed, and overrides rotation to log
 * only, so whatever PPActivity does on rotation is skipped here.
 */
package com.brareno;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPTransActivity extends PPActivity {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPTransActivity.class);

    @Override
    protected void onStart() {
        super.onStart();
        logger.d("onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.d("onDestroy");
    }

    @Override
    protected void doRotateScreen(int orientation) {
        // 화면 회전은 처리하지 않고 로그만 남긴다.
        logger.d("doRotateScreen");
    }

}
