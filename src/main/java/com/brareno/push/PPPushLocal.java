package com.brareno.push;

import android.content.Context;

import com.brareno.push.internal.PPPushLocalImpl;

public interface PPPushLocal
{

	boolean isPushAllow();

	void setPushAllow(boolean isAllowed);

	/**
	 * Registers a local push.
	 *
	 * @param context  The reference of context
	 * @param requestCode Unique identifier to distinguish pending intent
	 * @param runTime  The time to run the push
	 * @param pushMsg  The message of Push
	 */
	void registerPush(Context context, int requestCode, long runTime, String pushMsg);

	void cancelPush(Context context, int requestCode);

	void cancelAllPush(Context context);

	/**
	 * Lazy holder: the instance is built once, on the first getInstance() call, and class loading
	 * makes that thread-safe.
	 */
	class Factory
	{
		public static PPPushLocal getInstance()
		{
			return InstanceHolder.instance;
		}

		private Factory()
		{
		}

		private static final class InstanceHolder
		{
			private static final PPPushLocal instance = new PPPushLocalImpl();
		}
	}
}
