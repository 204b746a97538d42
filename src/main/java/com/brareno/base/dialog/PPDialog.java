/*
 * Base for popups that supply an inner layout and a setup hook. onCreate inflates the shared frame
 * and shows a title bar with a close control only when a title was set. It then inflates the
 * subclass's content layout into the pp_content frame and finally calls onCreateView, so
 * subclasses can find their views there. The close control routes through onClick to cancel(), so
 * cancel listeners fire just as they do for the back key.
 */
package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brareno.R;
import com.brareno.base.widget.PPBarTitle;

public abstract class PPDialog extends Dialog implements View.OnClickListener {

    protected final Context mContext;
    protected PPBarTitle mBarTitle;
    private String mTitle;

    protected PPDialog(Context context) {
        super(context, R.style.pp_dialog_trans_notitle);
        mContext = context;
    }

    protected int getMainLayout() {
        return R.layout.pp_dialog;
    }

    protected abstract int getContentLayout();

    protected String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(int resid) {
        // A resid of 0 clears the title, which hides the title bar. The title must be set before
        // the dialog is first created, because onCreate reads it only once.
        mTitle = (resid == 0) ? null : getContext().getString(resid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMainLayout());
        mBarTitle = (PPBarTitle) findViewById(R.id.pp_bar_title);
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            mBarTitle.setTitle(title);
            mBarTitle.setTitleDialogPadding(mContext);
            mBarTitle.setVisibility(View.VISIBLE);
            mBarTitle.setCloseImageListener(this);
        } else {
            mBarTitle.setVisibility(View.GONE);
        }

        if (getContentLayout() != 0) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.pp_content);
            LayoutInflater.from(getContext()).inflate(getContentLayout(), frameLayout);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        onCreateView();
    }

    protected abstract void onCreateView();

    @Override
    public void onClick(View v) {
        if (isShowing()) {
            cancel();
        }
    }
}
