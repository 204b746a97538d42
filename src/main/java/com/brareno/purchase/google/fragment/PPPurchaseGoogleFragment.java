/*
 * Runs one Google Play purchase for the hosting activity and returns the outcome by finishing that
 * activity with a result. It reads the product id, type and payload from its arguments, sets up
 * billing through the store helper, then starts an in-app or subscription flow. The billing helper
 * reports back through onIabPurchaseFinished once onActivityResult has forwarded the purchase
 * screen's result to it. Success puts the Purchase under "value" with RESULT_OK; every failure
 * puts the exception under "exception" with RESULT_CANCELED.
 */
package com.brareno.purchase.google.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brareno.analytics.PPTracking;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.google.PPPurchaseStoreGoogle;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.google.util.IabHelper;
import com.brareno.purchase.google.util.IabResult;
import com.brareno.purchase.google.util.Purchase;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

/**
 * <pre>
 * 구글 결제용 클래스
 * </pre>
 *
 *
 */
public class PPPurchaseGoogleFragment extends Fragment implements IabHelper.OnIabPurchaseFinishedListener {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseGoogleFragment.class);

    private String mInAppId;
    private ProductType mProductType;
    private String mDeveloperPayload;

    /**
     * Billing helper handed over by setup and null until setup succeeds; onIabPurchaseFinished,
     * onActivityResult and onDestroy check it before use.
     */
    private IabHelper mIabHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes (e.g. screen rotate)
        setRetainInstance(true);

        // The arguments are expected to carry these three keys. A missing product type is not
        // checked here, and later it selects the subscription flow.
        mInAppId = getArguments().getString("inAppId");
        mProductType = (ProductType) getArguments().getSerializable("productType");
        mDeveloperPayload = getArguments().getString("developerPayload");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup and the purchase flow start only on a fresh creation, so a restored state does not
        // launch a second purchase.
        if (savedInstanceState == null) {

            PPPurchaseStoreGoogle storeGoogle = new PPPurchaseStoreGoogle();
            storeGoogle.setupIap(getActivity(), new PPCallback<IabHelper>() {
                @Override
                public void onSuccess(IabHelper result) {
                    logger.d("Setup successful. Querying inventory.");
                    mIabHelper = result;
                    // The purchase starts only after setup hands back the helper, since onPurchase
                    // dereferences it.
                    onPurchase();
                }

                @Override
                public void onFail(PPException e) {
                    PPPurchaseGoogleFragment.this.onFail(e);
                }
            });
        }
    }

    private void onPurchase() {
        try {
            // CONSUMABLE uses the in-app flow; any other type goes to the subscription flow under
            // the same request code.
            if (ProductType.CONSUMABLE == mProductType) {
                mIabHelper.launchPurchaseFlow(getActivity(), mInAppId, REQ_PURCHASE, this, mDeveloperPayload);
            } else {
                mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), mInAppId, REQ_PURCHASE, this, mDeveloperPayload);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            // A flow that is already running is reported as a failure with its own Google error
            // code, which also ends the activity.
            onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS.code, mProductType, mInAppId, GoogleErrorCode.API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS.name()));
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // With no helper, the outcome is reported as an unknown error whatever the result says.
        if (mIabHelper == null) {
            onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code, mProductType, mInAppId, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.name()));
        }else if (result.isSuccess() == false) {
            onFail(PPPurchaseStoreGoogle.createPaymentException(result, mProductType, mInAppId));
        }else{
            // Logs a tracking event that carries only the order id, as a small JSON object, before
            // returning the purchase.
            String data = "{\"order_id\":\"" + purchase.getOrderId() + "\"}";
            PPTracking.Factory.getInstance().logTrackingEvent(getContext(), "purchase_tracking", data);
            onSuccess(purchase);
        }

    }

    private void onSuccess(Purchase purchase) {
        logger.d("Purchase Success");
        Intent i = new Intent();
        i.putExtra("value", purchase);
        // Setting the result and then finishing hands the outcome back to whatever started this
        // activity.
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    private void onFail(Throwable e) {
        logger.d("Purchase Fail");
        Intent i = new Intent();
        i.putExtra("exception", e);
        getActivity().setResult(Activity.RESULT_CANCELED, i);
        getActivity().finish();
    }

    /**
     * Request code shared by both launch calls and by the check in onActivityResult; they must
     * agree or results bypass the helper.
     */
    private final int REQ_PURCHASE = 10000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the helper only when it exists and the request code is REQ_PURCHASE.
        // Anything else, or a result the helper does not handle, goes to the default handling.
        logger.d("onActivityResult(%d, %d, %s)", requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        if (mIabHelper == null || requestCode != REQ_PURCHASE || !mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            logger.d("onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIabHelper != null) {
            // Releases the billing helper once any running operation ends.
            mIabHelper.disposeWhenFinished();
        }
    }

}
