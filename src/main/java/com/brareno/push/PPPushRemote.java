/*
 * Declares the remote push operations: the push permission, fetching the token, subscribing to
 * topics and looking up subscribed topics.
 */
package com.brareno.push;

import android.content.Context;

import com.brareno.base.callback.PPCallback;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.internal.PPPushRemoteImpl;

import java.util.List;

public interface PPPushRemote
{

	boolean isPushAllow();

	void updatePushAllow(boolean allow);

	void getPushToken(Context context, PPCallback<String> callback);

	void subscribeToTopic(String topic);

	void unsubscribeFromTopic(String topic);

	void getSubscribedToTopicPush(PPCallback<List<PushTopic>> callback);

	class Factory
	{
		/**
		 * Returns one shared PPPushRemoteImpl, created when the holder class is first loaded by
		 * the first call.
		 */
		public static PPPushRemote getInstance()
		{
			return InstanceHolder.instance;
		}

		private Factory()
		{
		}

		private static final class InstanceHolder
		{
			private static final PPPushRemote instance = new PPPushRemoteImpl();
		}
	}
}
