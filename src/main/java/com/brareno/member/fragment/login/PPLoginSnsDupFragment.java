/*
 * Asks for the password of an existing account that collides with a social sign-in. It reuses the
 * login layout, shows the guide text and hides the id-finding, sign-up and social views. It also
 * fills and locks the id field from the "userId" argument. The task sends an SSO login with YN.N,
 * the typed password, and the account and social credentials taken from the arguments. A
 * merge-required API error moves on to the merge confirmation screen, and every other failure
 * falls through to the base handling.
 */
package com.brareno.member.fragment.login;

import android.os.Bundle;
import android.view.View;

import com.brareno.R;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

import java.util.Locale;

public class PPLoginSnsDupFragment extends PPLoginBaseFragment {

    @Override
    public String getTitle() {
        return getString(R.string.pp_login_pmang);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_login;
    }

    @Override
    protected PPWorkTask<?, ?> getTask() {
        // Every value except the password comes from the fragment arguments, and requireArguments
        // throws if the fragment was created without any.
        return PPLoginSnsApi.requestLoginBySSO(
                YN.N,
                requireArguments().getString("accountSrl"),
                editPw.getEditValue(),
                requireArguments().getString("provider"),
                requireArguments().getString("providerClientId"),
                requireArguments().getString("accessToken"),
                requireArguments().getString("refreshToken"),
                requireArguments().getString("offline"),
                ppCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.pp_tv_guide).setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not shift.
        view.findViewById(R.id.pp_tv_find_id).setVisibility(View.INVISIBLE);

        View tvFindPw = view.findViewById(R.id.pp_tv_find_pw);
        tvFindPw.setOnClickListener(v -> PPWebUtil.openUrlView(context, getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang="
                + Locale.getDefault()));

        view.findViewById(R.id.pp_tv_signup).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.pp_view_sns).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onFail(PPException e) {
        if (e instanceof PPApiException) {
            PPApiException apiException = (PPApiException) e;
            // Only this result code branches. Other API errors and non-API exceptions reach
            // super.onFail unchanged.
            if (apiException.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                // Adds keys to the fragment's own argument bundle, so the merge screen gets the
                // original accountSrl, provider and token keys as well as the password, nickname
                // and apps.
                Bundle bundle = requireArguments();
                bundle.putString("snsMerge", "dupemail");
                bundle.putString("password", editPw.getEditValue());
                // The error params must hold strings under "nickname" and "apps", or the cast
                // throws; a missing key simply stores null.
                bundle.putString("nickname", (String) apiException.getErrorParams().get("nickname"));
                bundle.putString("mergeApps", (String) apiException.getErrorParams().get("apps"));

                addContent(PPMergeConfirmFragment.class.getName(), bundle);
                return;
            }
        }
        super.onFail(e);
    }

    @Override
    protected void setLastLoginId() {
        // Replaces the base prefill with the id passed in, and disables the field so only the
        // password can change.
        editId.getAutoCompleteTextView().setText(requireArguments().getString("userId"));
        editId.getAutoCompleteTextView().setEnabled(false);
    }
}
