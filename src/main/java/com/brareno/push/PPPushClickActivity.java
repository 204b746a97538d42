/*
 * Relays a push click as a broadcast. The activity finishes as soon as it starts. While it is
 * being destroyed, it sends the com.brareno.push.click action to PPReceiver, carrying the
 * launching intent's push_click_info extra.
 */
package com.brareno.push;

import android.app.Activity;
import android.content.Intent;

import com.brareno.PPReceiver;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPPushClickActivity extends Activity
{
	protected static final PPLogger logger = PPLoggerFactory.getLogger(PPPushClickActivity.class);

	@Override
	protected void onStart()
	{
		super.onStart();
		finish();
	}

	@Override
	protected void onDestroy()
	{
		Intent intent = new Intent(this, PPReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("com.brareno.push.click");
		intent.putExtra("push_click_info", getIntent().getStringExtra("push_click_info"));
		logger.d("is app foreground: " + PPAppUtil.isAppForeground(this));
		// The broadcast is sent before super.onDestroy runs.
		sendBroadcast(intent);
		super.onDestroy();
	}
}
