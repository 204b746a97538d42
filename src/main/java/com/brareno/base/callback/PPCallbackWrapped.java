/*
 * Adapts a callback of result type O to one of type R, passing prepare, complete and failure
 * straight to the original; no override calls super, so isCompleted stays false.
 */
package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

public class PPCallbackWrapped<O, R> extends PPCallback<R>{

    protected final PPCallback<O> mOriginal;

    public PPCallbackWrapped(PPCallback<O> callback) {
        mOriginal = callback;
    }


    @Override
    public void onPrepare() {
        if (mOriginal != null) mOriginal.onPrepare();
    }

    @Override
    public void onComplete() {
        if (mOriginal != null) mOriginal.onComplete();
    }

    /**
     * The R result is dropped and the original receives null; a converted O can be delivered
     * through onOriginalSuccess instead.
     */
    @Override
    public void onSuccess(R result) {
        onOriginalSuccess(null);
    }

    public void onOriginalSuccess(O result) {
        if (mOriginal != null) mOriginal.onSuccess(result);
    }

    @Override
    public void onFail(PPException e) {
        if (mOriginal != null) mOriginal.onFail(e);
    }
}
