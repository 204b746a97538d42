/*
 * Wraps the push server calls: updating the permission, registering the token, listing topics,
 * claiming a push reward and fetching local-push personal info. Each method builds a PPRequestAuth
 * HTTPS request whose result is read from a JsonResult of the callback's type. It then adds its
 * parameters and passes the request to PPNetwork, which delivers the outcome to the callback. No
 * state is kept, and the class cannot be instantiated.
 */
package com.brareno.push.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.push.api.model.PPLocalPushPersonalInfo;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.api.model.RegisterTokenResult;

import java.util.List;

public class PPPushApi
{
	private PPPushApi()
	{
	}

	public static void updatePushAllow(boolean isAllow, PPCallback<Boolean> callback)
	{
		PPRequest<Boolean> request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS, HttpMethod.POST, "/gcm/{app_id}/setAllow", new TypeToken<JsonResult<Boolean>>()
		{
		}.getType());
		// app_id matches the {app_id} placeholder in the path; the same holds in
		// registerPushToken.
		request.addParam("app_id", PPApp.getAppId());
		request.addParam("allow", isAllow);
		PPNetwork.requestCallback(request, callback);
	}

	public static void registerPushToken(String pushToken, PPCallback<RegisterTokenResult> callback)
	{
		PPRequest<RegisterTokenResult> request = new PPRequestAuth<RegisterTokenResult>(HttpScheme.HTTPS, HttpMethod.POST, "/c2dm/{app_id}/register/2",
			new TypeToken<JsonResult<RegisterTokenResult>>()
			{
			}.getType());
		request.addParam("app_id", PPApp.getAppId());
		// The store code comes from the configured purchase store, so the token is registered
		// against that store.
		request.addParam("store_cd", PPPurchaseConfig.getStore().toParameterName());
		request.addParam("device_token", pushToken);
		PPNetwork.requestCallback(request, callback);
	}

	public static void requestSubscribedToTopic(PPCallback<List<PushTopic>> callback)
	{
		PPRequest<List<PushTopic>> request = new PPRequestAuth<List<PushTopic>>(HttpScheme.HTTPS, HttpMethod.GET, "/fcm/topic/IID/2", new TypeToken<JsonResult<List<PushTopic>>>()
		{
		}.getType());
		// platform_cd is fixed to ANDROID, and no app_id is added to this request.
		request.addParam("platform_cd", "ANDROID");
		PPNetwork.requestCallback(request, callback);
	}

	public static void requestPushReward(String pushId, String rewardInfo, PPCallback<String> callback)
	{
		// pushId is appended to the path as given, not filled in through a placeholder; for
		// example, "p1" gives "/push/reward/p1".
		PPRequest<String> request = new PPRequestAuth<String>(HttpScheme.HTTPS, HttpMethod.POST, "/push/reward/" + pushId, new TypeToken<JsonResult<String>>()
		{
		}.getType());
		request.addParam("reward_info", rewardInfo);
		PPNetwork.requestCallback(request, callback);
	}

	public static void requestLocalPushPersonalInfo(PPCallback<PPLocalPushPersonalInfo> callback)
	{
		PPRequest<PPLocalPushPersonalInfo> request = new PPRequestAuth<PPLocalPushPersonalInfo>(HttpScheme.HTTPS, HttpMethod.GET, "/push/personal/v2/info",
			new TypeToken<JsonResult<PPLocalPushPersonalInfo>>()
			{
			}.getType());
		request.addParam("platform_cd", "ANDROID");
		// app_id is added even though this path has no {app_id} placeholder.
		request.addParam("app_id", PPApp.getAppId());
		PPNetwork.requestCallback(request, callback);
	}
}
