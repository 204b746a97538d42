/*
 * Runs in-app purchases through the Samsung Galaxy Store IAP helper and verifies them with the
 * app's server. A payment first fetches a developer payload from the server, starts the store
 * payment with it, and then sends the resulting item for verification. Inventory queries list
 * owned items and verify them the same way. Each verification records the server's pay ID against
 * the store purchase ID in a static map, and finishPurchase later consumes the item by looking up
 * that map, so verification must run before finishing. Network and timeout failures on the server
 * calls show a retry dialog instead of failing at once.
 */
package com.brareno.purchase.galaxystore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.model.PPApiServer;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.galaxystore.api.PPPurchaseGalaxyStoreApi;
import com.brareno.purchase.galaxystore.model.GalaxyItem;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPProductType;
import com.brareno.purchase.model.PPStore;
import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PPPurchaseGalaxyStore extends PPPurchaseStore {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseGalaxyStore.class);

    /**
     * Shared by all instances, this maps server pay IDs to Galaxy purchase IDs. The requestVerify
     * methods fill it, entries are removed when handleVerifyResult fails, and finishPurchase reads
     * it.
     */
    private static final Map<String, String> paymentIdToPurchaseIdMap = new HashMap<>();

    public PPPurchaseGalaxyStore() {
        super(PPStore.GALAXY);
    }

    /**
     * The helper is fetched for every operation so that its mode follows the current API server:
     * REAL and REVIEW use production, and every other server uses test mode.
     */
    private IapHelper getIapInstance(Context context) {
        IapHelper instance = IapHelper.getInstance(context);
        if (PPNetwork.getApiServer() == PPApiServer.REAL || PPNetwork.getApiServer() == PPApiServer.REVIEW) {
            instance.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
        } else {
            instance.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
        }
        return instance;
    }

    /**
     * Chains three async steps through wrapped callbacks. Success of the payload request starts
     * paymentInternal, and the GalaxyItem it yields goes to single-item verification. The caller's
     * callback receives the final IAPResult or any failure along the way.
     */
    @Override
    protected void payment(Activity activity, String inAppId, String userPayload, PayPossibleResult payPossibleResult, PPCallback<IAPResult> callback) {
        PPCallbackWrapped<IAPResult, GalaxyItem> paymentCallback = new PPCallbackWrapped<>(callback) {
            @Override
            public void onSuccess(GalaxyItem token) {
                requestVerify(activity, token, mOriginal);
            }
        };

        requestDeveloperPayload(activity, inAppId, new PPCallbackWrapped<GalaxyItem, IAPRequest>(paymentCallback) {
            @Override
            public void onSuccess(IAPRequest iapPayload) {
                paymentInternal(activity, iapPayload, mOriginal);
            }
        });
    }


    /**
     * Asks the server for the inAppId and payload used to start the store payment. On a timeout or
     * network error the user can retry, which repeats the whole request with the same callback, or
     * cancel, which fails with PPCancelException. Other errors are passed on unchanged.
     */
    private void requestDeveloperPayload(Activity activity, String inAppId, PPCallback<IAPRequest> callback) {
        logger.d("requesting developer payload.");
        PPPurchaseGalaxyStoreApi.requestIapPayload(inAppId, new PPCallback<IAPRequest>(callback) {
            @Override
            public void onFail(PPException e) {
                logger.e("requesting developer payload failed.", e);
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(R.string.pp_network_error), R.string.pp_btn_retry, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            requestDeveloperPayload(activity, inAppId, mCallback);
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

    /**
     * Resolves the helper before touching orientation. It records both the requested orientation,
     * to restore later, and the current one, which decides whether any change is made.
     */
    private void paymentInternal(Activity activity, IAPRequest request, PPCallback<GalaxyItem> callback) {
        logger.d("starting payment.");

        final IapHelper iapInstance = getIapInstance(activity);

        int originalOrientation = activity.getRequestedOrientation();
        int currentOrientation = activity.getResources().getConfiguration().orientation;

        // In LANDSCAPE, release the requested orientation before payment starts
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            logger.d("Galaxy Store payment: changing orientation from LANDSCAPE to PORTRAIT");
            // UNSPECIFIED removes the activity's fixed orientation request; the original value is
            // put back after the payment returns.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // Start payment after the orientation request has been posted to the view
            activity.getWindow().getDecorView().post(() -> {
                startPaymentWithCallback(activity, iapInstance, request, originalOrientation, currentOrientation, callback);
            });
        } else {
            // Otherwise start payment immediately
            startPaymentWithCallback(activity, iapInstance, request, originalOrientation, currentOrientation, callback);
        }
    }

    /**
     * The result callback first restores orientation if it was changed, then reports onComplete,
     * and then reports either a mapped failure or the purchase wrapped as a GalaxyItem.
     */
    private void startPaymentWithCallback(Activity activity, IapHelper iapInstance, IAPRequest request,
                                          int originalOrientation, int currentOrientation, PPCallback<GalaxyItem> callback) {
        iapInstance.startPayment(request.getInappId(), request.getPayload(), (errorVo, purchaseVo) -> {
            // Restore original orientation after payment completes
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                logger.d("Galaxy Store payment: restoring original orientation");
                // Restoration is posted with a 300 ms delay rather than applied inside the
                // callback. Payments started outside landscape skip it because their orientation
                // was never changed.
                activity.getWindow().getDecorView().postDelayed(() -> {
                    activity.setRequestedOrientation(originalOrientation);
                }, 300);
            }

            callback.onComplete();
            if (errorVo.getErrorCode() != IapHelper.IAP_ERROR_NONE) {
                logger.e("payment failed: " + iapErrorToPPError(errorVo));
                // Passing the item ID and use type makes iapErrorToPPError build the detailed,
                // named message. The logged copy above lacks them and carries only the numeric
                // code.
                callback.onFail(iapErrorToPPError(errorVo, request.getInappId(), request.getUseType()));
            } else {
                logger.d("payment success.", purchaseVo);
                callback.onSuccess(new GalaxyItem(purchaseVo));
            }
        });
    }


    /**
     * Verifies all owned items. A null or empty inventory succeeds with an empty list and makes no
     * server call.
     */
    @Override
    protected void queryInventoryAndVerify(Context context, PPCallback<List<IAPResult>> callback) {
        queryInventory(context, new PPCallbackWrapped<List<IAPResult>, List<GalaxyItem>>(callback) {
            @Override
            public void onSuccess(List<GalaxyItem> galaxyItems) {
                if (galaxyItems == null || galaxyItems.isEmpty()) {
                    super.onOriginalSuccess(new ArrayList<>());
                } else {
                    requestVerify(context, galaxyItems, mOriginal);
                }
            }
        });
    }

    /**
     * Clears the whole pay-ID map first, so after this call only items from this list can be
     * finished. The server's results are then handled one at a time: each pass removes the head of
     * the list, records its IDs, runs handleVerifyResult, and re-enters onSuccess with the
     * shortened list. Items that fail verification lose their map entry and are skipped, not
     * reported. For example, with three results where the second fails, the returned list and the
     * map end up holding the first and third.
     */
    private void requestVerify(Context context, List<GalaxyItem> galaxyItems, PPCallback<List<IAPResult>> callback) {
        paymentIdToPurchaseIdMap.clear();
        PPPurchaseGalaxyStoreApi.requestVerify(galaxyItems, new PPCallback<List<IAPResult>>(callback) {
            List<IAPResult> mVerifyList = new ArrayList<>();

            @Override
            public void onSuccess(List<IAPResult> verifyResultList) {
                if (verifyResultList.isEmpty()) {
                    super.onSuccess(mVerifyList);
                    return;
                }

                // remove(0) changes the list the server call returned, so that list must be
                // modifiable.
                IAPResult iapResult = verifyResultList.remove(0);
                paymentIdToPurchaseIdMap.put(iapResult.getPayId(), iapResult.getGalaxyPurchaseId());
                // Keeping this callback lets the inner handler continue the loop with the
                // remaining results.
                PPCallback<List<IAPResult>> verifyCallback = this;
                handleVerifyResult(context, iapResult, new PPCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        mVerifyList.add(iapResult);
                        verifyCallback.onSuccess(verifyResultList);
                    }

                    @Override
                    public void onFail(PPException ex) {
                        paymentIdToPurchaseIdMap.remove(iapResult.getPayId());
                        verifyCallback.onSuccess(verifyResultList);
                    }
                });
            }
        });
    }

    /**
     * Verifies only the first owned item whose item ID equals inAppId. When none match, the caller
     * gets success with null instead of a failure.
     */
    @Override
    protected void queryInventoryAndVerify(Context context, String inAppId, PPCallback<IAPResult> callback) {
        queryInventory(context, new PPCallbackWrapped<IAPResult, List<GalaxyItem>>(callback) {
            @Override
            public void onSuccess(List<GalaxyItem> galaxyItems) {
                for (GalaxyItem galaxyItem : galaxyItems) {
                    if (inAppId.equals(galaxyItem.getItemId())) {
                        requestVerify(context, galaxyItem, callback);
                        return;
                    }
                }
                super.onOriginalSuccess(null);
            }
        });
    }

    /**
     * Sends one item for verification and uses only the first result of the reply. On success it
     * records the pay ID mapping before handleVerifyResult, and the inner callback undoes that
     * mapping on failure. A timeout or network error offers a retry with the same item, and
     * cancelling reports API_ERR_PAY_VERIFY_TIMEOUT with the item's type and ID.
     */
    private void requestVerify(Context context, GalaxyItem galaxyItem, PPCallback<IAPResult> callback) {
        PPPurchaseGalaxyStoreApi.requestVerify(List.of(galaxyItem), new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {
            @Override
            public void onSuccess(List<IAPResult> iapResultList) {
                IAPResult iapResult = iapResultList.get(0);
                paymentIdToPurchaseIdMap.put(iapResult.getPayId(), iapResult.getGalaxyPurchaseId());

                handleVerifyResult(context, iapResult, new PPCallbackWrapped<IAPResult, Void>(mOriginal) {
                    @Override
                    public void onSuccess(Void unused) {
                        super.onOriginalSuccess(iapResult);
                    }

                    @Override
                    public void onFail(PPException ex) {
                        paymentIdToPurchaseIdMap.remove(galaxyItem.getPaymentId());
                        super.onFail(ex);
                    }
                });
            }

            @Override
            public void onFail(PPException e) {
                if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(context, context.getString(R.string.pp_pay_deliver_wait), R.string.pp_btn_retry, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Retry passes the caller's callback again, so each attempt builds a
                            // fresh wrapper, and a repeated failure shows a fresh dialog.
                            requestVerify(context, galaxyItem, mOriginal);
                        } else {
                            mOriginal.onFail(new PPPurchaseException(PPStore.GALAXY, PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code, galaxyItem.getProductType(), galaxyItem.getItemId(), PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.name()));
                        }
                    });
                } else {
                    super.onFail(e);
                }
            }
        });

    }

    /**
     * Lists every owned product type through the "all" filter and wraps each OwnedProductVo in a
     * GalaxyItem. A store error is logged and reported as success with an empty list, so callers
     * treat it as owning nothing rather than as a failure.
     */
    private void queryInventory(Context context, PPCallback<List<GalaxyItem>> callback) {
        logger.d("querying inventory to galaxy store.");
        getIapInstance(context).getOwnedList("all", (errorVo, arrayList) -> {
            callback.onComplete();
            if (errorVo.getErrorCode() != IapHelper.IAP_ERROR_NONE) {
                logger.e("querying inventory failed with errorCode: " + errorVo.getErrorCode(), iapErrorToPPError(errorVo));
                callback.onSuccess(new ArrayList<>());
            } else {
                logger.d("querying inventory success with " + arrayList.size() + " owned items.");
                List<GalaxyItem> galaxyItems = new LinkedList<>();
                for (OwnedProductVo ownedProductVo : arrayList) {
                    galaxyItems.add(new GalaxyItem(ownedProductVo));
                }
                callback.onSuccess(galaxyItems);
            }
        });
    }

    /**
     * Consumes a verified purchase at the store. The pay ID must have been recorded by an earlier
     * requestVerify; a missing or empty entry fails at once with API_ERR_PAY_INVALID_PAY_ID and
     * makes no store call. Store errors are mapped without item details, so they carry only the
     * numeric error code.
     */
    @Override
    public void finishPurchase(Context context, String paymentId, PPCallback<Boolean> callback) {
        logger.d("finishing purchase with payId: " + paymentId);
        // requestVerify시 남아있는 paymentId로 서버에서 조회한 purchaseId로 대체함
        String temp = paymentIdToPurchaseIdMap.get(paymentId);
        if (TextUtils.isEmpty(temp)) {
            logger.e("purchaseId matching payId " + paymentId + " not found.");
            callback.onFail(new PPPurchaseException(PPStore.GALAXY, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
            return;
        }
        logger.d("finishing purchase with purchaseId: " + temp);
        String finalPurchaseId = temp;
        IapHelper iapInstance = getIapInstance(context);
        iapInstance.consumePurchasedItems(finalPurchaseId, (errorVo, arrayList) -> {
            callback.onComplete();
            if (errorVo.getErrorCode() != IapHelper.IAP_ERROR_NONE) {
                PPPurchaseException e = iapErrorToPPError(errorVo);
                logger.e("finishing purchase failed with purchaseId: " + finalPurchaseId, e);
                callback.onFail(e);
                return;
            }
            logger.d("finishing purchase success with purchaseId: " + finalPurchaseId);
            callback.onSuccess(true);
        });
    }

    /**
     * This short form serves logging and the inventory and consume errors, and it always produces
     * the plain numeric-code exception.
     */
    private PPPurchaseException iapErrorToPPError(ErrorVo error) {
        return iapErrorToPPError(error, null, null);
    }

    /**
     * Without both an item ID and a product type, the exception holds only the store's error code
     * as a string. With both, the code is turned into its constant's name, or UNKNOWN(n) for
     * unlisted codes. The exception then uses code "-1" with a message such as
     * UNKNOWN(12345)(12345): followed by the store's error string.
     */
    private PPPurchaseException iapErrorToPPError(ErrorVo error, String itemId, PPProductType productType) {
        if (productType == null || itemId == null) {
            return new PPPurchaseException(PPStore.GALAXY, String.valueOf(error.getErrorCode()));
        }

        String errorName;
        switch (error.getErrorCode()) {
            case IapHelper.IAP_ERROR_INITIALIZATION:
                errorName = "IAP_ERROR_INITIALIZATION";
                break;
            case IapHelper.IAP_ERROR_NEED_APP_UPGRADE:
                errorName = "IAP_ERROR_NEED_APP_UPGRADE";
                break;
            case IapHelper.IAP_ERROR_COMMON:
                errorName = "IAP_ERROR_COMMON";
                break;
            case IapHelper.IAP_ERROR_ALREADY_PURCHASED:
                errorName = "IAP_ERROR_ALREADY_PURCHASED";
                break;
            case IapHelper.IAP_ERROR_WHILE_RUNNING:
                errorName = "IAP_ERROR_WHILE_RUNNING";
                break;
            case IapHelper.IAP_ERROR_PRODUCT_DOES_NOT_EXIST:
                errorName = "IAP_ERROR_PRODUCT_DOES_NOT_EXIST";
                break;
            case IapHelper.IAP_ERROR_CONFIRM_INBOX:
                errorName = "IAP_ERROR_CONFIRM_INBOX";
                break;
            case IapHelper.IAP_ERROR_ITEM_GROUP_DOES_NOT_EXIST:
                errorName = "IAP_ERROR_ITEM_GROUP_DOES_NOT_EXIST";
                break;
            case IapHelper.IAP_ERROR_NETWORK_NOT_AVAILABLE:
                errorName = "IAP_ERROR_NETWORK_NOT_AVAILABLE";
                break;
            case IapHelper.IAP_ERROR_IOEXCEPTION_ERROR:
                errorName = "IAP_ERROR_IOEXCEPTION_ERROR";
                break;
            case IapHelper.IAP_ERROR_SOCKET_TIMEOUT:
                errorName = "IAP_ERROR_SOCKET_TIMEOUT";
                break;
            case IapHelper.IAP_ERROR_CONNECT_TIMEOUT:
                errorName = "IAP_ERROR_CONNECT_TIMEOUT";
                break;
            case IapHelper.IAP_ERROR_NOT_EXIST_LOCAL_PRICE:
                errorName = "IAP_ERROR_NOT_EXIST_LOCAL_PRICE";
                break;
            case IapHelper.IAP_ERROR_NOT_AVAILABLE_SHOP:
                errorName = "IAP_ERROR_NOT_AVAILABLE_SHOP";
                break;
            case IapHelper.IAP_ERROR_NEED_SA_LOGIN:
                errorName = "IAP_ERROR_NEED_SA_LOGIN";
                break;
            default:
                errorName = "UNKNOWN(" + error.getErrorCode() + ")";
                break;
        }
        String detailMessage = errorName + "(" + error.getErrorCode() + "): " + error.getErrorString();
        return new PPPurchaseException(PPStore.GALAXY, "-1", productType, itemId, detailMessage);
    }



}
