/*
 * Base for the transform login screens. It reads the AuthInfo passed under "authInfo" in the
 * fragment arguments, uses the shared exceeded-login layout, and wires the reset-password link. It
 * also replaces the last-login ID with a dropdown of the directly registered accounts. Subclasses
 * rely on authInfo being set in onCreate before onViewCreated runs.
 */
package com.brareno.member.fragment.transform;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import com.brareno.R;
import com.brareno.base.model.PPArguBundle;
import com.brareno.member.api.model.AuthId;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.member.fragment.PPPasswordResetFragment;
import com.brareno.member.fragment.login.PPLoginFragment;

public abstract class PPTransformAbstractFragment extends PPLoginFragment {
    protected AuthInfo authInfo;

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_login_approve_exceeded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The typed getSerializable overload exists only from API 33, so older versions fall back
        // to the deprecated call plus a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // requireArguments throws if no arguments were set; a missing "authInfo" key only
            // leaves the field null, which subclasses check.
            authInfo = requireArguments().getSerializable("authInfo", AuthInfo.class);
        } else {
            //noinspection deprecation
            authInfo = (AuthInfo) this.requireArguments().getSerializable("authInfo");
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.pp_tv_reset_pw).setOnClickListener((v) -> {
            // The reset screen receives the full original arguments plus the typed ID under
            // "email", so authInfo and isCloseButton travel along with it.
            addContent(PPPasswordResetFragment.class.getName(),
                    new PPArguBundle(requireArguments()).putString("email", editId.getEditValue()).getBundle());
        });
    }

    @Override
    protected void setLastLoginId() {
        // With no linked ids, the field keeps whatever the parent set and no dropdown is attached.
        if (authInfo.getPmangids() == null || authInfo.getPmangids().isEmpty()) {
            return;
        }
        editId.getIconArrow().setVisibility(View.VISIBLE);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.pp_row_dropdown);
        editId.getAutoCompleteTextView().setAdapter(adapter);

        // Offer only the accounts registered directly (not via SNS)
        for (AuthId authId : authInfo.getPmangids()) {
            if ("PMANG".equals(authId.getSnsCd())) {
                adapter.add(authId.getPmangId());
            }
        }
        // A threshold of 100 typed characters keeps suggestions from popping up while typing, so
        // the list is opened only through showDropDown.
        editId.getAutoCompleteTextView().setThreshold(100);

        if (!adapter.isEmpty()) {
            // The dropdown is opened in a later main-thread turn instead of during setup, and only
            // when at least one PMANG account was added.
            new Handler(Looper.getMainLooper()).post(() -> editId.getAutoCompleteTextView().showDropDown());
        }
    }
}
