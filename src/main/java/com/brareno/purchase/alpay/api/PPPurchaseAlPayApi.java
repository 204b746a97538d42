package com.brareno.purchase.alpay.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.alpay.model.PPAlPayProductAndPgList;
import com.brareno.purchase.alpay.model.PPAlPayResult;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.request.PPRequestExternal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * PM+ SDK purchase API.
 * <p/>
 */
public class PPPurchaseAlPayApi {
	/**
	 * Holds only static request helpers, so it is never instantiated.
	 */
	private PPPurchaseAlPayApi() {
	}

	/**
	 * Alpay 결제가능한 inapp(상품) 정보와 PG사 리스트를 조회한다.
	 *
	 * @param productUrl 상품 조회 요청 URL
	 * @param inAppId app_id와 매핑되는 inapp_id
	 * @param callback callback
	 */
	public static void requestProduct(String productUrl, String inAppId, PPCallback<PPAlPayProductAndPgList> callback) {
		// The full product URL is requested as an external call rather than as a path on the pm+
		// server. Because of that, the body is parsed as PPAlPayResult instead of JsonResult.
		PPRequest<PPAlPayResult<PPAlPayProductAndPgList>> request =
				new PPRequestExternal<>(HttpScheme.HTTPS, HttpMethod.GET, productUrl,
						new TypeToken<PPAlPayResult<PPAlPayProductAndPgList>>() {}.getType());
		Date date = new Date();
		// The pattern gives a ten-digit hour stamp (year, month, day, hour) in the device time
		// zone. Every request within the same hour sends the same "t" value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", PPDeviceUtil.getAppLocale());
		String hourInTimeStamp = sdf.format(date);
		request.addParam("app_id", PPApp.getAppId());
		request.addParam("inapp_id", inAppId);
		request.addParam("t", hourInTimeStamp);
		PPNetwork.requestCallback(request, callback);
	}

	/**
	 * Alpay 결제가 성공한뒤 Alpay 서버에서 받은 token(pm.id)으로 pm+서버에 결제 성공에 대해서 검증을 요청한다.
	 *
	 * @param token    alpay서버에서 받은 token (pm.id)
	 * @param callback callback
	 */
	public static void requestVerify(String token, PPCallback<IAPResult> callback) {

		// This goes to the pm+ server with authentication and sends the Alpay token as
		// alpay_purchase_token.
		PPRequest<JsonResult<IAPResult>> request =
				new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/alpay/verify",
						new TypeToken<JsonResult<IAPResult>>() {}.getType());
		request.addParam("alpay_purchase_token", token);
		PPNetwork.requestCallback(request, callback);
	}

	/**
	 * 내 IAP 구매 내역 조회.
	 *
	 * @param callback callback
	 */
	public static void requestInventory(PPCallback<List<IAPResult>> callback) {
		PPRequest<JsonResult<List<IAPResult>>> request =
				new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/alpay/inventory",
						new TypeToken<JsonResult<List<IAPResult>>>() {}.getType());
		PPNetwork.requestCallback(request, callback);
	}

	/**
	 * 결제완료된 transaction에 대해 종료 처리
	 * @param payId pm+서버 결제ID
	 * @param token    alpay서버에서 받은 token (pm.id)
	 * @param callback callback
	 */
	public static void requestFinish(String payId, String token, PPCallback<Boolean> callback) {
		// The finish call must carry both the pm+ pay ID and the Alpay token of the same
		// transaction.
		PPRequest<JsonResult<Boolean>> request =
				new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/alpay/finish",
						new TypeToken<JsonResult<Boolean>>() {}.getType());
		request.addParam("pay_id", payId);
		request.addParam("alpay_purchase_token", token);
		PPNetwork.requestCallback(request, callback);
	}
}
