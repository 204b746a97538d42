/*
 * Wraps another callback with a loading popup: onPrepare shows the popup and onComplete dismisses
 * it, and each then forwards to the wrapped callback. Cancelling the popup cancels the attached
 * task, or, when no task is set, reports a PPCancelException as the failure. Failures that arrive
 * after the task was cancelled are dropped.
 */
package com.brareno.base.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;

/**
 * 로딩 팝업이 있는 콜백
 */
public class PPCallbackDialog<R> extends PPCallback<R> implements DialogInterface.OnCancelListener {

  private final PPLoadDialog loadDialog;
  private PPWorkTask<?, ?> task;

  public PPCallbackDialog(Context context, PPCallback<R> callback) {
    super(callback);
    loadDialog = new PPLoadDialog(context);
    loadDialog.setOnCancelListener(this);
  }

  public void setTask(PPWorkTask<?, ?> task) {
    this.task = task;
  }

  @Override
  public void onPrepare() {
    if (!loadDialog.isShowing()) {
      loadDialog.show();
    }
    super.onPrepare();
  }

  @Override
  public void onComplete() {
    if (loadDialog.isShowing()) {
      loadDialog.dismiss();
    }
    super.onComplete();
  }

  @Override
  public void onFail(PPException e) {
    // Failures are dropped once the task reports itself cancelled; with no task set, every failure
    // is forwarded.
    if (task == null || !task.isCanceled()) {
      super.onFail(e);
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (task != null) {
      task.cancel();
    } else {
      super.onFail(new PPCancelException());
    }
  }

}
