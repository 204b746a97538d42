/*
 * Base callback that records completion and forwards each lifecycle event to an optional inner
 * callback, so callbacks chain by passing one into another's constructor.
 */
package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

public class PPCallback<R> {

    /**
     * Set by onComplete, onSuccess or onFail but not by onPrepare, and never reset.
     */
    private boolean isCompleted = false;

    protected PPCallback<R> mCallback;

    public PPCallback() {
    }

    public PPCallback(PPCallback<R> callback) {
        mCallback = callback;
    }

    public void onPrepare() {
        if (mCallback != null) {
            mCallback.onPrepare();
        }
    }

    public void onComplete() {
        isCompleted = true;
        if (mCallback != null) {
            mCallback.onComplete();
        }
    }

    public void onSuccess(R result) {
        isCompleted = true;
        if (mCallback != null) {
            mCallback.onSuccess(result);
        }
    }

    public void onFail(PPException e) {
        isCompleted = true;
        if (mCallback != null) {
            mCallback.onFail(e);
        }
    }

    public boolean isCompleted() {
        return isCompleted;
    }
}
