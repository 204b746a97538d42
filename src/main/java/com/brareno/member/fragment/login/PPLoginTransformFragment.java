/*
 * Reuses the regular login screen under another title, shows the merge guide text, and overrides
 * setLastLoginId with an empty body so the id field is not prefilled.
 */
package com.brareno.member.fragment.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;

public class PPLoginTransformFragment extends PPLoginFragment {

    @Override
    public String getTitle() {
        return getString(R.string.pp_login_transform);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView guide = view.findViewById(R.id.pp_tv_guide);

        guide.setText(R.string.pp_login_welcome_merge_guide);
        guide.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setLastLoginId() {
    }
}
