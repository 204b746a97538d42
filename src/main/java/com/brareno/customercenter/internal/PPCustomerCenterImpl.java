/*
 * Opens the customer center by starting PPActivity with PPCustomerCenterFragment as its content.
 * The category, the url and the CS board orientation go in as extras. The activity result is tied
 * to the caller's callback through a request code from PPCallbackManager, and failures are turned
 * into a null success.
 */
package com.brareno.customercenter.internal;

import android.app.Activity;
import android.content.Intent;

import com.brareno.PPActivity;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.config.PPScreenConfig;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.customercenter.PPCustomerCenter;
import com.brareno.customercenter.fragment.PPCustomerCenterFragment;

public class PPCustomerCenterImpl implements PPCustomerCenter {


    private static final PPLogger logger = PPLoggerFactory.getLogger(PPCustomerCenterImpl.class);

    @Override
    public void openCustomerCenter(Activity activity, String category, PPCallback<Void> callback) {
        // Without a url, PPCustomerCenterFragment opens its default page.
        openCustomerCenter(activity, null, category, callback);
    }

    @Override
    public void openCustomerCenter(Activity activity, String url, String category, PPCallback<Void> callback) {
        logger.i("openCustomerCenter");

        // "content" names the fragment class to host. The "category" and "url" keys in the
        // argument bundle match the keys the fragment reads through requireArguments. A null url
        // makes the fragment use its default address.
        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", PPCustomerCenterFragment.class.getName());
        intent.putExtra("orientation", PPScreenConfig.getCsboardOrientation());

        PPArguBundle argus = new PPArguBundle();
        argus.putString("category", category);
        argus.putString("url", url);
        intent.putExtra("bundle", argus.getBundle());

        // registerCallback returns the request code that links this activity's result back to the
        // wrapped callback. The onFail override forwards to onOriginalSuccess(null), so the
        // caller's callback sees a success with null instead of a PPException.
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Object>(callback) {
            @Override
            public void onFail(PPException e) {
                // ignore error
                super.onOriginalSuccess(null);
            }
        }));
    }

}
