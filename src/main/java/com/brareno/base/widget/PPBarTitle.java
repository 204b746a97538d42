/*
 * A title bar view that inflates its own layout into this LinearLayout. Callers set the title text
 * and show the back and close controls by attaching listeners. On API 28 and up, the inner title
 * bar's horizontal padding is replaced: once from a dimension resource at construction, and
 * optionally with 8dp for dialogs.
 */
package com.brareno.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;

public class PPBarTitle extends LinearLayout {

    public PPBarTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.argb(255, 245, 245, 246));
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.pp_widget_bar_title, this);

        // Only the left and right padding change; top and bottom keep the values from the inflated
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View titleBar = findViewById(R.id.pp_fl_title_bar);
            int padding = getResources().getDimensionPixelSize(R.dimen.pp_bar_title_width_padding);
            titleBar.setPadding(
                    padding,
                    titleBar.getPaddingTop(),
                    padding,
                    titleBar.getPaddingBottom()
            );
        }
    }

    public void setTitleDialogPadding(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View titleBar = findViewById(R.id.pp_fl_title_bar);
            // 8dp is converted to pixels by screen density and truncated, for example 16 px at
            // density 2.0 or 12 px at density 1.5.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8,
                    context.getResources().getDisplayMetrics()
            );
            titleBar.setPadding(
                    padding,
                    titleBar.getPaddingTop(),
                    padding,
                    titleBar.getPaddingBottom()
            );
        }
    }

    /**
     * A null listener hides the view with GONE, so it takes no space, and also clears any earlier
     * listener. The three setters below follow the same rule for their own views.
     */
    public void setPrevButtonListener(OnClickListener listener) {
        View view = findViewById(R.id.pp_btn_prev);
        view.setVisibility(listener == null ? GONE : VISIBLE);
        view.setOnClickListener(listener);
    }

    public void setPrevImageListener(OnClickListener listener) {
        View view = findViewById(R.id.pp_iv_prev);
        view.setVisibility(listener == null ? GONE : VISIBLE);
        view.setOnClickListener(listener);
    }

    public void setCloseButtonListener(OnClickListener listener) {
        View view = findViewById(R.id.pp_btn_close);
        view.setVisibility(listener == null ? GONE : VISIBLE);
        view.setOnClickListener(listener);
    }

    public void setCloseImageListener(OnClickListener listener) {
        View view = findViewById(R.id.pp_iv_close);
        view.setVisibility(listener == null ? GONE : VISIBLE);
        view.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        TextView tv = findViewById(R.id.pp_tv_title);
        // Titles longer than 10 characters drop from 20sp to 18sp: a 10-character title stays at
        // 20sp, an 11-character title gets 18sp. The title must not be null, because its length is
        // read.
        int titleLength = title.length();
        final int maxLargeTitleLength = 10;
        if (titleLength > maxLargeTitleLength) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        }
        tv.setText(title);
    }
}
