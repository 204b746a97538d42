/*
 * Builds a message popup with up to two buttons from values stored before the dialog is created.
 * onCreateView, which runs from the base class's onCreate, reads the message, gravity, button
 * texts and listener and wires them into the layout. A button is made visible only when its text
 * is non-empty. Either button reports its BUTTON_POSITIVE or BUTTON_NEGATIVE code to the listener
 * and then dismisses the dialog. When both labels are set and differ in length, their layout
 * weights are set from the lengths, so the longer label gets the wider button.
 */
package com.brareno.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;

/**
 * 공통으로 사용하는 내용과 버튼만 있는 심플한 팝업
 */
public class PPConfirmDialog extends PPDialog {

  private DialogInterface.OnClickListener mOnClickListener;
  private String mMessage;
  /**
   * Passed straight to TextView.setGravity; it stays 0 if it is never set.
   */
  private int mGravity;
  private String mBtnPositiveText;
  private String mBtnNegativeText;

  public PPConfirmDialog(Context context) {
    super(context);
  }

  @Override
  protected int getContentLayout() {
    return R.layout.pp_dialog_confirm;
  }

  /**
   * Values set after the dialog was first created are not applied, because onCreateView reads them
   * only once, during creation.
   */
  public void setMessage(String message) {
    this.mMessage = message;
  }

  public void setMessageGravity(int gravity) {
    this.mGravity = gravity;
  }

  public void setPositiveButtonText(int resid) {
    mBtnPositiveText = getContext().getString(resid);
  }

  public void setNegativeButtonText(int resid) {
    mBtnNegativeText = getContext().getString(resid);
  }

  public void setOnClickListener(android.content.DialogInterface.OnClickListener listener) {
    mOnClickListener = listener;
  }

  @Override
  protected void onCreateView() {
    TextView txtMessage = (TextView) findViewById(R.id.pp_tv_message);
    Button btnPositive = (Button) findViewById(R.id.pp_btn_positive);
    Button btnNegative = (Button) findViewById(R.id.pp_btn_negative);

    txtMessage.setGravity(mGravity);
    txtMessage.setText(mMessage);

    if (!TextUtils.isEmpty(mBtnPositiveText)) {
      btnPositive.setVisibility(View.VISIBLE);
      btnPositive.setText(mBtnPositiveText);
      btnPositive.setOnClickListener(view -> {
        if (mOnClickListener != null) {
          mOnClickListener.onClick(PPConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
        }
        dismiss();
      });
    }
    if (!TextUtils.isEmpty(mBtnNegativeText)) {
      btnNegative.setVisibility(View.VISIBLE);
      btnNegative.setText(mBtnNegativeText);
      btnNegative.setOnClickListener(view -> {
        if (mOnClickListener != null) {
          mOnClickListener.onClick(PPConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
      });
    }

    // 버튼 비율 변경
    if (!TextUtils.isEmpty(mBtnPositiveText) && !TextUtils.isEmpty(mBtnNegativeText) && mBtnPositiveText.length() != mBtnNegativeText.length()) {
      LinearLayout.LayoutParams paramsPositive = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
      // Example: the labels "OK" (2) and "Cancel" (6) give weights 3 and 6, since the positive
      // side gets one extra unit.
      paramsPositive.weight = mBtnPositiveText.length() + 1;
      btnPositive.setLayoutParams(paramsPositive);
      LinearLayout.LayoutParams params_negative = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
      params_negative.weight = mBtnNegativeText.length();
      btnNegative.setLayoutParams(params_negative);
    }
  }
}
