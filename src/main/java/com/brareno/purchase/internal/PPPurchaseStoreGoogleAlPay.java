/*
 * Presents GOOGLE and ALPAY as one PPStore.GOOGLEPLAY store by delegating to two shared store
 * instances. Finishing a purchase goes to whichever of them reports holding the payId. A payment
 * opens PPTransActivity showing PPPaymentFragment and hands the callback over through
 * PPCallbackManager. Inventory queries ask GOOGLE first and then ALPAY and merge both answers,
 * while a single-product query moves on to ALPAY only when GOOGLE returns null.
 */
package com.brareno.purchase.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.PPTransActivity;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.purchase.alpay.PPPurchaseStoreAlPay;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.fragment.PPPaymentFragment;
import com.brareno.purchase.google.PPPurchaseStoreGoogle;
import com.brareno.purchase.model.PPStore;

import java.util.ArrayList;
import java.util.List;

public class PPPurchaseStoreGoogleAlPay extends PPPurchaseStore {
	private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreGoogleAlPay.class);

	/**
	 * Static, so every instance of this class delegates to the same two store objects.
	 */
	private static final PPPurchaseStoreGoogle GOOGLE = new PPPurchaseStoreGoogle();
	private static final PPPurchaseStoreAlPay ALPAY = new PPPurchaseStoreAlPay();

	public PPPurchaseStoreGoogleAlPay() {
		super(PPStore.GOOGLEPLAY);
	}

	@Override
	public void finishPurchase(Context context, String payId, PPCallback<Boolean> callback) {
		logger.i("finishPurchase: " + payId);

		// GOOGLE is checked first, so a payId that both stores claim is finished by GOOGLE; a
		// payId neither claims fails with API_ERR_PAY_INVALID_PAY_ID.
		if (GOOGLE.containPayId(payId)) {
			GOOGLE.finishPurchase(context, payId, callback);
		} else if (ALPAY.containPayId(payId)) {
			ALPAY.finishPurchase(context, payId, callback);
		} else {
			callback.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
		}
	}

	@Override
	public void payment(final Activity activity, String inAppId, String userPayload, final PayPossibleResult payPossible, final PPCallback<IAPResult> callback) {
		Intent it = new Intent(activity, PPTransActivity.class);
		it.putExtra("content", PPPaymentFragment.class.getName());
		Bundle bundle = new PPArguBundle()
				.putString("inAppId", inAppId)
				.putString("userPayload", userPayload)
				.putString("payPossible", payPossible.toJson())
				.getBundle();
		it.putExtra("bundle", bundle);

		// registerCallback returns the int used as the request code, which links the activity
		// result back to this wrapper; its untyped success object is cast to IAPResult before
		// reaching the caller.
		int requestCode = PPCallbackManager.registerCallback(new PPCallbackWrapped<IAPResult, Object>(callback) {
			@Override
			public void onSuccess(Object trobj) {
				super.onOriginalSuccess((IAPResult) trobj);
			}
		});

		activity.startActivityForResult(it, requestCode);
	}

	@Override
	public void queryInventoryAndVerify(final Context context, final PPCallback<List<IAPResult>> callback) {
		final List<IAPResult> purchaseList = new ArrayList<IAPResult>();

		// The two queries run one after the other, not in parallel, and both append to the same
		// purchaseList. The caller gets the combined list only after ALPAY succeeds; onFail is not
		// overridden at either level.
		GOOGLE.queryInventoryAndVerify(context, new PPCallback<List<IAPResult>>(callback) {
			@Override
			public void onSuccess(List<IAPResult> result) {
				purchaseList.addAll(result);

				ALPAY.queryInventoryAndVerify(context, new PPCallback<List<IAPResult>>(mCallback) {
					@Override
					public void onSuccess(List<IAPResult> result) {
						purchaseList.addAll(result);
						super.onSuccess(purchaseList);
					}
				});
			}
		});
	}

	@Override
	protected void queryInventoryAndVerify(final Context context, final String productId, final PPCallback<IAPResult> callback) {
		GOOGLE.queryInventoryAndVerify(context, productId, new PPCallback<IAPResult>(callback) {
			@Override
			public void onSuccess(IAPResult result) {
				// A null result means GOOGLE has no match for productId, so the query goes to
				// ALPAY with the same outer callback.
				if (result != null) {
					super.onSuccess(result);
				} else {
					ALPAY.queryInventoryAndVerify(context, productId, mCallback);
				}
			}
		});
	}
}
