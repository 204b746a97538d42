package com.fendabex.adiscope.core.cache;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fendabex.adiscope.sdk.databinding.NpsLayoutSubmenuBinding;

/** A sub menu entry of the offerwall: a title underlined while it is the checked one. */
public class SubMenuItemView extends FrameLayout {
    private final NpsLayoutSubmenuBinding binding;
    private boolean checked;

    public SubMenuItemView(Context context) {
        super(context);
        binding = NpsLayoutSubmenuBinding.inflate(android.view.LayoutInflater.from(context), this, true);
        setCheck(false);
    }

    public void setTitle(String title) {
        binding.tvTitle.setText(title);
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
        binding.ivBottomLine.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        binding.tvTitle.setSelected(checked);
    }

    public boolean getCheck() {
        return checked;
    }
}
