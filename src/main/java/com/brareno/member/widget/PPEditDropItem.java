/*
 * Builds a labelled auto-complete text field with a delete icon that clears the text and an arrow
 * icon that opens the suggestion list. The constructor reads the text, hint and textSize
 * attributes and registers the item itself as click, focus and text listener, so every interaction
 * comes back through its own callbacks. Text changes drive the delete icon, focus changes swap the
 * field's background, and the enable flag set by setEnabled decides whether the delete icon may
 * appear.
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
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.member.util.PPWidgetUtil;

public class PPEditDropItem extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    private final ImageView ivDel;
    private final LinearLayout llEditItem;
    private final AutoCompleteTextView edit;
    private final ImageView ivArrowDown;

    boolean enable = true;

    public PPEditDropItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pp_widget_editdropitem, this, true);
        PPWidgetUtil.setGlobalFont(this);
        // The container takes no focus itself; a click on it reaches the last branch of onClick,
        // which focuses the inner field.
        setFocusable(false);

        llEditItem = (LinearLayout) findViewById(R.id.pp_ll_editdropitem);
        TextView tvLabel = (TextView) findViewById(R.id.pp_tv_label);
        edit = (AutoCompleteTextView) findViewById(R.id.pp_edit_auto);
        ivDel = (ImageView) findViewById(R.id.pp_iv_delete);
        ivArrowDown = (ImageView)findViewById(R.id.pp_iv_arrow_down);

        // no fullscreen extract UI
        edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Shifts the suggestion list up four pixels and gives it the field's normal background, so
        // both look alike.
        edit.setDropDownVerticalOffset(-4);
        edit.setDropDownBackgroundResource(R.drawable.pp_edititem_bg_normal);

        String text = PPWidgetUtil.getAttrString(getResources(), attrs, "text");
        if (TextUtils.isEmpty(text)) {
            // With no label text the label view is removed from the layout, not just hidden.
            removeView(tvLabel);
        } else {
            tvLabel.setText(text);
            tvLabel.setVisibility(View.VISIBLE);
        }

        edit.setHint(PPWidgetUtil.getAttrString(getResources(), attrs, "hint"));

        // The value must end in a two-letter unit: for "14sp" the last two characters are cut off
        // and 14 is applied in SP.
        String textSize = PPWidgetUtil.getAttrString(getResources(), attrs, "textSize");
        if (textSize != null) {
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize.substring(0, textSize.length() - 2)));
        }

        setOnClickListener(this);
        edit.addTextChangedListener(this);
        edit.setOnFocusChangeListener(this);
        if (enable) {
            ivDel.setOnClickListener(this);
        }
        ivArrowDown.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pp_iv_delete) {
            // Setting empty text also fires afterTextChanged, which hides the icon as well.
            edit.setText("");
            ivDel.setVisibility(View.GONE);
        }
        else if (v.getId() == R.id.pp_iv_arrow_down) {
            // Returns without opening the list whenever PPWidgetUtil.isHideKeyboard is true for
            // this window.
            if (PPWidgetUtil.isHideKeyboard(getContext(), getWindowToken()))
                return;
            //키패드가 열린상태가 아니라면 다운 처리함
            edit.showDropDown();
        }
        else {
            edit.requestFocus();
        }
    }

    /**
     * Replaces any earlier item click listener; once a suggestion is picked, focus moves to
     * nextComponent.
     */
    public void selectedNextFocus(final View nextComponent) {
        edit.setOnItemClickListener((adapterView, view, position, id) -> nextComponent.requestFocus());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Typing one character into an enabled field shows the icon; the same text in a disabled
        // field keeps it hidden.
        if (s.length() > 0 && enable) {
            ivDel.setVisibility(View.VISIBLE);
        } else {
            ivDel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.pp_edit_auto) {
            llEditItem.setBackgroundResource(hasFocus ?
                    R.drawable.pp_edititem_bg_focused : R.drawable.pp_edititem_bg_normal);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Updates the flag that afterTextChanged reads, and shows or hides the delete icon for
        // the new state right away.
        enable = enabled;
        edit.setEnabled(enabled);
        edit.setClickable(enabled);
        ivDel.setVisibility(enabled && edit.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return edit;
    }

    public ImageView getIconArrow() { return ivArrowDown; }

    public String getEditValue() {
        return edit.getEditableText().toString();
    }

}
