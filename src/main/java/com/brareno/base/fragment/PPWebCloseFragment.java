package com.brareno.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brareno.R;

/**
 * A full-screen web page with its own close button. The button goes through isBackPressed, so a
 * subclass that handles back itself (the banner queue) handles the button the same way.
 */
public class PPWebCloseFragment extends PPWebFragment {

    @Override
    protected int getMainLayout() {
        return R.layout.pp_frag_web_close;
    }

    @Override
    public int getContentLayout() {
        return R.layout.pp_frag_web;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.pp_btn_close);
        if (close != null) {
            close.setOnClickListener(v -> {
                if (isBackPressed()) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
    }
}
