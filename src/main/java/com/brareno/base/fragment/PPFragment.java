/*
 * Base screen fragment hosted in an activity: onCreate stores the host activity, then onCreateView
 * sets the title bar and inflates an outer layout whose pp_content container receives the
 * subclass's content layout. Navigation helpers forward to the host when it is a PPActivity, while
 * result and finish helpers cast it to a plain Activity. Arguments supply the optional title and
 * the close-button flag.
 */
package com.brareno.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPWebUtil;

public abstract class PPFragment extends Fragment implements View.OnClickListener {

    protected Context context;

    protected String getTitle() {
        return requireArguments().getString("title", null);
    }

    protected int getMainLayout() {
        return R.layout.pp_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null until onCreate runs, which is why setResult checks it before casting.
        context = requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-empty title argument becomes the activity title and shows the bar title; with no
        // title the bar title is hidden only when the host is a PPActivity.
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            ((Activity) context).setTitle(title);
            ((PPActivity) context).getBarTitle().setVisibility(View.VISIBLE);
        } else if (context instanceof PPActivity) {
            ((PPActivity) context).getBarTitle().setVisibility(View.GONE);
        }
        try {
            // A main layout id of zero or less skips all inflation and falls through to the
            // default Fragment view.
            if (getMainLayout() > 0) {
                View view = inflater.inflate(getMainLayout(), container, false);
                ViewGroup content = view.findViewById(R.id.pp_content);
                if (content instanceof LinearLayout) {
                    // Horizontal padding in pixels: 55dp on API 28 and later, 15dp before,
                    // truncated to int; at density 2.0 this gives 110 or 30 pixels.
                    int padding = (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, context.getResources().getDisplayMetrics()) : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()));
                    content.setPadding(padding, content.getPaddingTop(), padding, content.getPaddingBottom());
                }
                // The content layout is attached directly inside pp_content, so it sits within the
                // padding set above.
                if (getContentLayout() > 0) {
                    inflater.inflate(getContentLayout(), content);
                }
                return view;
            }
        } catch (Exception e) {
            // Inflation failures caused by a missing WebView prompt the user to install it
            if (e.getMessage() != null && (e.getMessage().contains("WebView") || e.getMessage().contains("inflating"))) {
                // If WebView is installed, the failure is not WebView related and propagates.
                if (!PPWebUtil.checkWebViewInstalled()) {
                    // The popup receives finish as its callback, and the method then falls through
                    // to the default Fragment view instead of rethrowing.
                    PPWebUtil.openWebViewInstallPopup(context, this::finish);
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }

        // Reached when no main layout is set or after the WebView install popup was shown.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Layout id placed inside pp_content; zero or less leaves the container empty.
     */
    protected abstract int getContentLayout();

    protected void setContent(String fragmentCd, Bundle bundle) {
        if (context instanceof PPActivity) {
            ((PPActivity) context).setContent(fragmentCd, bundle);
        }
    }

    protected void addContent(String fragmentCd, Bundle bundle) {
        if (context instanceof PPActivity) {
            ((PPActivity) context).addContent(fragmentCd, bundle);
        }
    }

    public boolean isBackPressed() {
        return true;
    }

    protected void onBackPressed() {
        if (context instanceof PPActivity) {
            ((PPActivity) context).handleOnBackPressed();
        }
    }

    /**
     * A null exception ends the activity with RESULT_CANCELED and no data; otherwise the exception
     * travels as the Serializable "exception" extra under RESULT_OK, so callers must inspect that
     * extra rather than the code alone.
     */
    protected void onFail(PPException e) {
        if (e == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("exception", e);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    protected void finish() {
        ((Activity) context).finish();
    }

    protected void setResult(int resultCode) {
        this.setResult(resultCode, null);
    }

    /**
     * Does nothing before onCreate, since context is still null then.
     */
    protected void setResult(int resultCode, Intent intent) {
        if (context != null) {
            ((Activity) context).setResult(resultCode, intent);
        }
    }

    public boolean isCloseButtonVisible() {
        return requireArguments().getBoolean("isCloseButton", false);
    }

}
