/*
 * After the shared transform setup, fills the guide text with the number of linked accounts (0
 * when the list is null) and the limit, for example 1 and 3.
 */
package com.brareno.member.fragment.transform;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;

public class PPMergeTransformFragment extends PPTransformAbstractFragment {

    @Override
    public String getTitle() {
        return getString(R.string.pp_login_transform);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without authInfo there is nothing to count, so the screen is left instead.
        if (authInfo == null) {
            this.onBackPressed();
            return;
        }

        ((TextView) view.findViewById(R.id.pp_tv_approve_exceeded_guide)).setText(
                getString(R.string.pp_login_approve_exceeded_count_guide, authInfo.getPmangids() == null ? 0 : authInfo.getPmangids().size(),
                authInfo.getLimitCount()));
    }
}
