package com.brareno.purchase.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPElapseTimeCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.api.model.PayPossibleResult;

/**
 * PM+ SDK purchase API.
 * <p/>
 */
public class PPPurchaseApi {
	/**
	 * Holds only static request helpers, so it is never instantiated.
	 */
	private PPPurchaseApi() {
	}

	/**
	 * IAP 구매 가능 여부 체크
	 *
	 * @param inAppId      inAppId
	 * @param checkFirst check_first_yn 값
	 * @param callback callback
	 */
	public static void requestCheckPurchasePossible(String inAppId, boolean checkFirst, PPCallback<PayPossibleResult> callback) {
		requestCheckPurchasePossible(inAppId, checkFirst, null, null, callback);
	}

	/**
	 * IAP 구매 가능 여부 체크 (구매자 CI가 있으면 ci, ci_issue_date도 보냄)
	 */
	public static void requestCheckPurchasePossible(String inAppId, boolean checkFirst, String ci, String ciIssueDate, PPCallback<PayPossibleResult> callback) {
		PPRequest<JsonResult<PayPossibleResult>> request =
				new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/pay/possible",
						new TypeToken<JsonResult<PayPossibleResult>>() {}.getType());
		request.addParam("inapp_id", inAppId);
		// The server expects the flag as the string "Y" or "N", not as a boolean.
		request.addParam("check_first_yn", checkFirst ? "Y" : "N");
		if (!TextUtils.isEmpty(ci)) {
			request.addParam("ci", ci);
			request.addParam("ci_issue_date", ciIssueDate);
		}
		// The wrapper is labelled with the endpoint path, so keep the label in step with the URL
		// above.
		PPNetwork.requestCallback(request, new PPElapseTimeCallback<>(callback, "/pay/possible"));
	}
}
