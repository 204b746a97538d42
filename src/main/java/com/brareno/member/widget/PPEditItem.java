/*
 * Builds a labelled plain text field with a delete icon, in the same way as the drop-down item but
 * without suggestions or an enable flag. The constructor inflates the layout given by
 * getWidgetLayout, reads the text, hint and textSize attributes, and registers the item as click,
 * focus and text listener. Text changes show or hide the delete icon, and focus changes swap the
 * field's background.
 */
package com.brareno.member.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.member.util.PPWidgetUtil;

public class PPEditItem extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    private final ImageView ivDel;
    private final LinearLayout llEdititem;
    protected EditText edit;

    /**
     * Subclasses may override this to inflate another layout, which must still hold the ids looked
     * up below. It runs from the constructor before any subclass field is set, so an override must
     * not read such fields.
     */
    protected int getWidgetLayout() {
        return R.layout.pp_widget_edititem;
    }

    public PPEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-argument inflate attaches the layout to this view as its root.
        LayoutInflater.from(context).inflate(getWidgetLayout(), this);
        PPWidgetUtil.setGlobalFont(this);
        setFocusable(false);

        llEdititem = (LinearLayout)findViewById(R.id.pp_ll_edititem);
        TextView tvLabel = (TextView) findViewById(R.id.pp_tv_label);
        edit = (EditText) findViewById(R.id.pp_edit);
        ivDel = (ImageView) findViewById(R.id.pp_iv_delete);

        // no fullscreen extract UI
        edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        String text = PPWidgetUtil.getAttrString(getResources(), attrs, "text");
        if (TextUtils.isEmpty(text)) {
            removeView(tvLabel);
        } else {
            tvLabel.setText(text);
            tvLabel.setVisibility(View.VISIBLE);
        }

        String hint = PPWidgetUtil.getAttrString(getResources(), attrs, "hint");
        edit.setHint(hint);

        // Only a value ending in a two-letter unit parses: "16sp" becomes 16 SP.
        String textSize = PPWidgetUtil.getAttrString(getResources(), attrs, "textSize");
        if (textSize != null) {
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize.substring(0, textSize.length() - 2)));
        }

        setOnClickListener(this);
        edit.addTextChangedListener(this);
        edit.setOnFocusChangeListener(this);
        ivDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the container fall to the else branch, which focuses the field because the
        // container itself is not focusable.
        if (v.getId() == R.id.pp_iv_delete) {
            edit.setText("");
            ivDel.setVisibility(View.GONE);
        } else
        {
            edit.requestFocus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.pp_edit) {
            llEdititem.setBackgroundResource(hasFocus ?
                    R.drawable.pp_edititem_bg_focused : R.drawable.pp_edititem_bg_normal);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text shows the icon, with no enabled check.
        if (s.length() > 0) {
            ivDel.setVisibility(View.VISIBLE);
        } else {
            ivDel.setVisibility(View.GONE);
        }
    }

    public EditText getEdit() {
        return edit;
    }
    public String getEditValue() {
        return edit.getEditableText().toString();
    }
}
