package com.brareno.unity.callback;

import android.app.Activity;

import com.brareno.base.exception.PPException;

/**
 * A PPUnityCallback for a call hosted by an activity of its own (PPUnityActivity): once the result
 * is in, the activity is finished and the result is sent under the requestKey.
 */
public class PPUnityWrapperCallback<R> extends PPUnityCallback<R> {
    private final Activity activity;

    public PPUnityWrapperCallback(Activity activity, String requestKey) {
        super(requestKey);
        this.activity = activity;
    }

    @Override
    public void onSuccess(R r) {
        activity.finish();
        super.onSuccess(r);
    }

    @Override
    public void onFail(PPException e) {
        activity.finish();
        super.onFail(e);
    }
}
