/*
 * Fragment that starts a Google Play payment as soon as its view is first created, using the
 * product ID, user payload and a JSON-encoded pay check taken from its arguments. A successful
 * purchase goes back to the caller as an OK result with the IAPResult under "value", and then the
 * fragment finishes. Failures go to the inherited onFail handler.
 */
package com.brareno.purchase.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPFragment;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.google.PPPurchaseStoreGoogle;

public class PPPaymentFragment extends PPFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning early on a restored state keeps a recreated fragment from starting a second
        // payment for the same purchase.
        if (savedInstanceState != null) {
            return;
        }
        view.setBackgroundResource(android.R.color.transparent);
        Bundle argument = requireArguments();
        // The pay check arrives as a JSON string and is parsed back into PayPossibleResult with
        // the shared Gson manager.
        PayPossibleResult possibleResult = PPGsonManager.getInstance().fromJson(argument.getString("payPossible"), PayPossibleResult.class);
        String inAppId = argument.getString("inAppId");
        String userPayload = argument.getString("userPayload");
        PPCallback<IAPResult> cb = new PPCallback<IAPResult>() {
            @Override
            public void onSuccess(IAPResult result) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("value", result));
                finish();
            }

            @Override
            public void onFail(PPException ex) {
                PPPaymentFragment.this.onFail(ex);
            }
        };
        new PPPurchaseStoreGoogle().payment(requireActivity(), inAppId, userPayload, possibleResult, cb);
    }

    @Override
    protected int getContentLayout() {
        return 0;
    }
}
