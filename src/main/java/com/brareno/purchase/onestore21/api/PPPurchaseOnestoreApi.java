/*
 * Sends the two server calls of a ONE store in-app purchase: one asks the server for a purchase
 * payload for a store item, and the other submits finished purchases for verification. Both build
 * a PPRequestAuth HTTPS POST whose typed result is read from a JsonResult. Each adds its
 * parameters and hands the request to PPNetwork, which reports the outcome to the caller's
 * callback. The class keeps no state and cannot be instantiated.
 */
package com.brareno.purchase.onestore21.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.onestore21.model.OnePurchaseVerifyParameter;
import com.brareno.purchase.util.PPPurchaseUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPPurchaseOnestoreApi
{
	private PPPurchaseOnestoreApi()
	{
	}

	public static void requestIapPayload(String storeInAppId, String userPayload, PPCallback<IAPRequest> callback)
	{
		PPRequest request = new PPRequestAuth<IAPRequest>(HttpScheme.HTTPS, HttpMethod.POST, "/onestore/v2/sid/{storeInAppId}/payload",
			new TypeToken<JsonResult<IAPRequest>>()
			{
			}.getType());
		// The storeInAppId parameter has the same name as the {storeInAppId} placeholder in the
		// path.
		request.addParam("storeInAppId", storeInAppId);
		// A new transaction id is generated on each call.
		request.addParam("tid", PPPurchaseUtil.generateTransactionId());
		request.addParam("userPayload", userPayload);
		PPNetwork.requestCallback(request, callback);
	}

	public static void requestVerify(List<OnePurchaseVerifyParameter> purchaseRecords, PPCallback<List<IAPResult>> callback)
	{
		PPRequest<List<IAPResult>> request = new PPRequestAuth<List<IAPResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/onestore/v3/verify",
			new TypeToken<JsonResult<List<IAPResult>>>()
			{
			}.getType());

		// Each purchase is sent as one JSON object inside a JSON array
		JSONArray signedDataArr = new JSONArray();
		// If a record's fields cannot be put into JSON, its stack trace is printed and that record
		// is skipped while the rest are still sent; an empty list sends "[]".
		for (OnePurchaseVerifyParameter purchaseRecord : purchaseRecords)
		{
			try
			{
				JSONObject obj = new JSONObject();
				obj.put("orderId", purchaseRecord.getOrderId());
				obj.put("packageName", purchaseRecord.getPackageName());
				obj.put("productId", purchaseRecord.getProductId());
				obj.put("purchaseTime", purchaseRecord.getPurchaseTime());
				obj.put("purchaseId", purchaseRecord.getPurchaseId());
				obj.put("purchaseToken", purchaseRecord.getPurchaseToken());
				obj.put("developerPayload", purchaseRecord.getDeveloperPayload());
				obj.put("quantity", purchaseRecord.getQuantity());
				signedDataArr.put(obj);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		request.addParam("signed_data", signedDataArr.toString());
		PPNetwork.requestCallback(request, callback);
	}
}
