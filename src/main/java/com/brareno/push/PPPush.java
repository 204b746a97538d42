package com.brareno.push;

import android.content.Context;

import com.brareno.push.internal.PPPushImpl;

public interface PPPush
{

	/**
	 * Cancels the shown notifications of that push type, or all when it is empty.
	 */
	void cancelNotification(Context context, String pushType);

	/**
	 * The information of the last clicked push, given once.
	 */
	String getPushClickInfo();

	/**
	 * Lazy holder: the instance is built once, on the first getInstance() call, and class loading
	 * makes that thread-safe.
	 */
	class Factory
	{
		public static PPPush getInstance()
		{
			return InstanceHolder.instance;
		}

		private Factory()
		{
		}

		private static final class InstanceHolder
		{
			private static final PPPush instance = new PPPushImpl();
		}
	}
}
