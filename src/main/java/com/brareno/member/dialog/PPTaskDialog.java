/*
 * Base dialog that runs one background PPWorkTask and reports its outcome to a caller-supplied
 * callback. T is the task's result type, delivered to onSuccess, and R is the value a subclass
 * finally passes to callback. taskCallback, built in onCreate, forwards task events to the
 * overridable hooks, so onTaskLoad needs the dialog to be created first. The caller's callback
 * receives onPrepare on show, onComplete on dismiss, and a PPCancelException on cancel.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.dialog.PPDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;
import com.brareno.network.PPNetworkError;

public abstract class PPTaskDialog<T, R> extends PPDialog implements DialogInterface.OnCancelListener {

    protected final PPCallback<R> callback;

    /**
     * Null until onCreate runs, so a subclass's getTask that passes it to a request must not be
     * called earlier.
     */
    protected PPCallbackDialog<T> taskCallback;
    private PPWorkTask<?, ?> mTask;

    protected PPTaskDialog(Context context, PPCallback<R> callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.taskCallback = new PPCallbackDialog<T>(getContext(), new PPCallback<T>() {

            @Override
            public void onPrepare() {
                PPTaskDialog.this.onPrepare();
            }

            @Override
            public void onComplete() {
                PPTaskDialog.this.onComplete();
            }

            @Override
            public void onSuccess(T resultObj) {
                PPTaskDialog.this.onSuccess(resultObj);
            }

            @Override
            public void onFail(PPException e) {
                PPTaskDialog.this.onFail(e);
            }
        });

        setOnCancelListener(this);
    }

    protected void onPrepare() {
    }

    protected void onComplete() {
    }

    protected abstract PPWorkTask<?, ?> getTask();

    protected abstract void onSuccess(T result);

    protected void onTaskLoad() {
        // A new task starts only when none exists or the last one has FINISHED; a request that is
        // pending or running is left alone.
        if (mTask == null || mTask.getStatus() == PPWorkTask.Status.FINISHED) {
            PPWorkTask task = getTask();
            mTask = task;
            // Handing the task to taskCallback is what links its progress and result to the hooks
            // above.
            taskCallback.setTask(task);
        }
    }

    protected void onFail(PPException e) {
        // Default error display; subclasses may override it with their own.
        PPNetworkError.showErrorDialog(getContext(), e);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog is reported to the caller as a failure carrying a cancel
        // exception.
        callback.onFail(new PPCancelException());
    }

    @Override
    public void show() {
        super.show();
        callback.onPrepare();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // onComplete fires on every dismiss, including one that is followed by a success report.
        callback.onComplete();
    }
}
