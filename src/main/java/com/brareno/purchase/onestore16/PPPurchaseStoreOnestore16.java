/*
 * Runs PPStore.TSTORE16 purchases through the IapPlugin. A payment first fetches an IAPRequest
 * payload from the server, then sends the plugin payment request, then verifies the receipt with
 * the server and passes the result through handleVerifyResult. Pending purchases are kept as a
 * payId-keyed TreeMap serialized to JSON under KEY_ONESTORE_TRANSACTION; they are saved before the
 * plugin call and saved again once the receipt arrives. Entries leave the map on user cancel, on
 * finishPurchase, or on an API_ERR_PAY_VERIFY failure for a result that is not itself an error.
 * Inventory queries re-verify whatever is still saved.
 */
package com.brareno.purchase.onestore16;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.model.PPApiServer;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.onestore16.api.PPPurchaseOnestoreApi;
import com.brareno.purchase.onestore16.model.OnePurchaseVerify;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class PPPurchaseStoreOnestore16 extends PPPurchaseStore {
	private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreOnestore16.class);

	/**
	 * Cache key under which the whole pending-transaction map is stored as one JSON string.
	 */
	public static final String KEY_ONESTORE_TRANSACTION = "onestore_transaction";

	public PPPurchaseStoreOnestore16() {
		super(PPStore.TSTORE16);
	}

	@Override
	protected void payment(final Activity activity, String productId, String pluginProductId, final PayPossibleResult payPossible, final PPCallback<IAPResult> callback) {
		// Bridges the two stages: once the plugin returns a receipt-bearing OnePurchaseVerify, it
		// is sent to requestVerify, which answers the caller's IAPResult callback.
		PPCallbackWrapped<IAPResult, OnePurchaseVerify> internalCallback = new PPCallbackWrapped<IAPResult, OnePurchaseVerify>(callback) {
			@Override
			public void onSuccess(OnePurchaseVerify verify) {
				requestVerify(activity, verify, mOriginal);
			}
		};
		requestDeveloperPayload(activity, productId, pluginProductId, new PPCallbackWrapped<OnePurchaseVerify, IAPRequest>(internalCallback) {
			@Override
			public void onSuccess(IAPRequest iapRequest) {
				payment(activity, iapRequest, mOriginal);
			}
		});
	}

	private void payment(final Activity activity, final IAPRequest iapRequest, final PPCallback<OnePurchaseVerify> callback) {
		setupIap(activity, new PPCallbackWrapped<OnePurchaseVerify, IapPlugin>(callback) {
			@Override
			public void onSuccess(final IapPlugin iapPlugin) {
				super.onPrepare();

				// The entry is persisted before the payment request is sent, so a purchase
				// interrupted after payment is still in the map for queryInventoryAndVerify to
				// pick up.
				final OnePurchaseVerify purchaseVerify = new OnePurchaseVerify(iapRequest);
				saveTransaction(purchaseVerify);

				PaymentParams.Builder paramsBuilder =
						new PaymentParams.Builder(getApplicationId(), iapRequest.getInappId());
				// The server-issued payId is passed as the plugin's tid and the payload as its
				// bpInfo.
				paramsBuilder.addTid(iapRequest.getPayId());
				paramsBuilder.addBpInfo(iapRequest.getPayload());


				PaymentParams params = paramsBuilder.build();


				// An empty string returned by sendPaymentRequest is treated as the request not
				// having been sent, and it is failed immediately. Each of the three endings
				// (response, error, not sent) calls onComplete before reporting.
				if (TextUtils.isEmpty(iapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse iapResponse) {
						iapPlugin.exit();

						onComplete();

						if (iapResponse != null && iapResponse.getContentLength() > 0) {
							final Response data = ConverterFactory.getConverter().fromJson(iapResponse.getContentToString());
							if (data == null) {
								PPPurchaseException exception = new PPPurchaseException(PPStore.TSTORE16, "-1", iapRequest.getUseType(), iapRequest.getInappId(), "onResponse() invalid response data");
								onFail(exception);
								logger.w("onResponse() invalid response data");
							} else {
								logger.d("onResponse()\nFrom: %s\nTo: %s", iapResponse.getContentToString(), data.toString());

								// Code "9100" is turned into a PPCancelException, which makes
								// onFail below drop the saved entry. Code "0000" is success, and
								// any other code becomes a purchase exception that carries the
								// plugin's message.
								if (data.result.code.equals("9100")) {
									PPCancelException exception = new PPCancelException();
									onFail(exception);
								} else if (data.result.code.equals("0000")) {
									// Saving again replaces the entry under the same payId, so the
									// stored copy now holds txid and receipt for any later
									// re-verification.
									purchaseVerify.setPurchaseReceipt(data.result.txid, data.result.receipt);
									saveTransaction(purchaseVerify);
									onOriginalSuccess(purchaseVerify);
								} else {
									PPPurchaseException exception = new PPPurchaseException(PPStore.TSTORE16, data.result.code, iapRequest.getUseType(), iapRequest.getInappId(), data.result.message);
									onFail(exception);
								}
							}
						} else {
							PPPurchaseException exception = new PPPurchaseException(PPStore.TSTORE16, "-1", iapRequest.getUseType(), iapRequest.getInappId(), "onResponse() data is null");
							onFail(exception);
							logger.w("onResponse() data is null");
						}
					}

					@Override
					public void onError(String eventType, String errorCode, String message) {
						onComplete();

						PPPurchaseException exception = new PPPurchaseException(PPStore.TSTORE16, errorCode, iapRequest.getUseType(), iapRequest.getInappId(), message);
						onFail(exception);
					}
				}, params))) {
					logger.w("sendPaymentRequest() request Fail");

					onComplete();

					PPPurchaseException exception = new PPPurchaseException(PPStore.TSTORE16, "-1", iapRequest.getUseType(), iapRequest.getInappId(), "sendPaymentRequest() request Fail");
					onFail(exception);
				}
			}

			@Override
			public void onFail(PPException e) {
				// Only a cancel removes the saved entry; any other failure leaves it in place so a
				// later inventory query can still verify it.
				if (e instanceof PPCancelException) {
					removeTransaction(iapRequest.getPayId());
				}

				super.onFail(e);
			}
		});
	}

	@Override
	public void finishPurchase(Context context, String payId, PPCallback<Boolean> callback) {
		// Only removes the saved transaction for payId and answers. No request is sent here.
		removeTransaction(payId);
		callback.onSuccess(true);
	}

	/**
	 * Sends a one-element list and uses the first result. On timeout or network error, a dialog
	 * offers a retry that calls this method again with the original callback; declining fails with
	 * API_ERR_PAY_VERIFY_TIMEOUT.
	 */
	private void requestVerify(Context context, final OnePurchaseVerify purchase, final PPCallback<IAPResult> callback) {
		String testId = getApplicationId();
		PPPurchaseOnestoreApi.requestVerify(testId, Collections.singletonList(purchase), new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {
			@Override
			public void onSuccess(final List<IAPResult> result) {
				final IAPResult iapResult = result.get(0);
				handleVerifyResult(context, iapResult, new PPCallbackWrapped<IAPResult, Void>(mOriginal) {
					@Override
					public void onSuccess(Void trobj) {
						super.onOriginalSuccess(iapResult);
					}
				});
			}

			@Override
			public void onFail(PPException e) {
				if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
					PPDialogUtil.makeConfirmWithCancelDialog(context,
							context.getString(R.string.pp_pay_deliver_wait),
							R.string.pp_btn_retry, (dialog, which) -> {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									requestVerify(context, purchase, mOriginal);
								} else {
									mOriginal.onFail(new PPPurchaseException(PPStore.TSTORE16, PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code, purchase.getUseType(), purchase.getInappId(), PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.name()));
								}
							});
				} else {
					super.onFail(e);
				}
			}
		});
	}

	/**
	 * Handles the results one at a time: it removes the head of the list it receives, runs
	 * handleVerifyResult on it, then calls itself with what remains. Items that pass are collected
	 * in mVerifyList and items that fail are skipped. For example, with three results where the
	 * second fails, the caller receives [first, third] once the list is empty.
	 */
	private void requestVerify(final Context context, List<OnePurchaseVerify> iapVerifyList, final PPCallback<List<IAPResult>> callback) {
		String testId = getApplicationId();
		PPPurchaseOnestoreApi.requestVerify(testId, iapVerifyList, new PPCallback<List<IAPResult>>(callback) {
			private final List<IAPResult> mVerifyList = new ArrayList<>();

			@Override
			public void onSuccess(final List<IAPResult> result) {
				if (result.isEmpty()) {
					super.onSuccess(mVerifyList);
				} else {
					final IAPResult iapResult = result.remove(0);
					// Holds the outer anonymous callback so the inner callback can re-enter its
					// onSuccess for the next item.
					final PPCallback thisCallback = this;
					handleVerifyResult(context, iapResult, new PPCallback<Void>() {
						@Override
						public void onSuccess(Void trobj) {
							mVerifyList.add(iapResult);
							thisCallback.onSuccess(result);
						}

						@Override
						public void onFail(PPException e) {
							thisCallback.onSuccess(result);
						}
					});
				}
			}
		});
	}

	@Override
	protected final void handleVerifyResult(Context context, final IAPResult iapResult, PPCallback<Void> callback) {
		// The saved entry is removed before the failure is passed on, so the caller already sees
		// the updated map.
		super.handleVerifyResult(context, iapResult, new PPCallback<Void>(callback) {
			@Override
			public void onFail(PPException e) {
				if (e instanceof PPPurchaseException) {
					PPPurchaseException purchaseException = (PPPurchaseException) e;
					if (PayErrorCode.API_ERR_PAY_VERIFY.code.equals(purchaseException.getResultCode())) {
						// 결과 자체에 오류가 없으면 저장된 거래를 삭제한다
						if (!iapResult.isError()) {
							removeTransaction(iapResult.getPayId());
						}
					}
				}
				super.onFail(e);
			}
		});
	}

	/**
	 * Like requestVerify, a timeout or network error opens a retry dialog. Retry repeats the
	 * request with the same callback, and declining reports a PPCancelException.
	 */
	private void requestDeveloperPayload(final Activity activity, final String productId, final String pluginProductId, final PPCallback<IAPRequest> callback) {
		logger.d("Generate Developer Payload");
		PPPurchaseOnestoreApi.requestIapPayload(productId, pluginProductId, new PPCallback<IAPRequest>(callback) {
			@Override
			public void onFail(PPException e) {
				if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
					PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(R.string.pp_network_error), R.string.pp_btn_retry, (dialog, which) -> {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							requestDeveloperPayload(activity, productId, pluginProductId, mCallback);
						} else {
							mCallback.onFail(new PPCancelException());
						}
					});
				} else {
					super.onFail(e);
				}
			}
		});
	}

	@Override
	public void queryInventoryAndVerify(Context context, final PPCallback<List<IAPResult>> callback) {
		logger.d("Query Inventory");

		// Values come in TreeMap key order, that is, sorted by payId. With nothing saved, the
		// caller gets an empty list and no server request is made.
		final Collection<OnePurchaseVerify> purchaseVerifyCollection = getTransactionListMap().values();
		if (purchaseVerifyCollection.isEmpty()) {
			callback.onSuccess(new ArrayList<>());
		} else {
			requestVerify(context, new ArrayList<>(purchaseVerifyCollection), callback);
		}
	}

	@Override
	protected void queryInventoryAndVerify(Context context, String payId, PPCallback<IAPResult> callback) {
		// Compares the argument with each saved entry's getInappId() and verifies the first match
		// in key order; with no match the callback receives null.
		for (OnePurchaseVerify purchaseVerify : getTransactionListMap().values()) {
			if (payId.equals(purchaseVerify.getInappId())) {
				requestVerify(context, purchaseVerify, callback);
				return;
			}
		}
		callback.onSuccess(null);
	}

	private void setupIap(final Context context, PPCallback<IapPlugin> callback) {
		// The plugin runs in "release" mode only when the API server is REAL, and in "development"
		// mode otherwise.
		IapPlugin iapPlugin = IapPlugin.getPlugin(context, PPNetwork.getApiServer() == PPApiServer.REAL ? "release" : "development");
		callback.onSuccess(iapPlugin);
	}

	private String getApplicationId() {
		String onestoreAppId = PPPurchaseConfig.getOnestoreAppId();

		// A null or empty configured id throws PPInitException. Both payment parameters and verify
		// requests read it, so a missing setting stops either flow at that point.
		if (TextUtils.isEmpty(onestoreAppId)) {
			String key = "android_tstore_application_id";
			throw new PPInitException(String.format("if you want use Onestore, set %s in the PPConfig", key));
		}

		return onestoreAppId;
	}

	private void saveTransaction(OnePurchaseVerify purchaseVerify) {
		// Read-modify-write: the whole map is read back from the cache, changed and written out
		// again as JSON, so a second save with the same payId replaces the earlier entry.
		TreeMap<String, OnePurchaseVerify> transactionlist = getTransactionListMap();
		transactionlist.put(purchaseVerify.getPayId(), purchaseVerify);
		PPDataCacheManager.putString(KEY_ONESTORE_TRANSACTION, PPGsonManager.getInstance().toJson(transactionlist));
	}

	private void removeTransaction(String payId) {
		TreeMap<String, OnePurchaseVerify> transactionlist = getTransactionListMap();
		transactionlist.remove(payId);
		PPDataCacheManager.putString(KEY_ONESTORE_TRANSACTION, PPGsonManager.getInstance().toJson(transactionlist));
	}

	private TreeMap<String, OnePurchaseVerify> getTransactionListMap() {
		String json = PPDataCacheManager.getString(KEY_ONESTORE_TRANSACTION, null);

		// A missing (null) or empty stored string yields a new empty map, so callers never receive
		// null.
		if (TextUtils.isEmpty(json)) {
			return new TreeMap<>();
		} else {
			return PPGsonManager.getInstance().fromJson(json, new TypeToken<TreeMap<String, OnePurchaseVerify>>() {
			}.getType());
		}
	}

}
