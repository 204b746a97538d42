/*
 * Runs a work task through a PPCallbackDialog whose callback forwards to overridable hooks on this
 * fragment. Success returns the result to the caller and finishes the activity, while failure
 * shows a network error dialog and keeps the screen open.
 */
package com.brareno.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;
import com.brareno.network.PPNetworkError;

import java.io.Serializable;

public abstract class PPTaskFragment<R> extends PPFragment {

    protected PPCallbackDialog<R> ppCallback;

    private PPWorkTask<?, ?> task;

    // 사용자가 구현해야 하는 기능 //
    protected void onPrepare() {
    }

    protected void onComplete() {
    }

    protected void onSuccess(R result) {
        // The result must be Serializable or null, otherwise the cast throws ClassCastException.
        setResult(Activity.RESULT_OK, new Intent().putExtra("value", (Serializable) result));
        finish();
    }

    @Override
    protected void onFail(PPException e) {
        PPNetworkError.showErrorDialog(context, e);
    }

    protected void onTaskLoad() {
        // A new task is built only when none exists or the last one has FINISHED, so a call while
        // a task is still pending or running keeps the current one.
        if (task == null || task.getStatus() == PPWorkTask.Status.FINISHED) {
            task = getTask();
            ppCallback.setTask(task);
        }
    }

    protected abstract PPWorkTask<?, ?> getTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, because the dialog receives the context set there.
        ppCallback = new PPCallbackDialog<>(context, new PPCallback<R>() {

            @Override
            public void onPrepare() {
                PPTaskFragment.this.onPrepare();
            }

            @Override
            public void onComplete() {
                PPTaskFragment.this.onComplete();
            }

            @Override
            public void onSuccess(R value) {
                PPTaskFragment.this.onSuccess(value);
            }

            @Override
            public void onFail(PPException e) {
                PPTaskFragment.this.onFail(e);
            }
        });
    }

}
