/*
 * Shows the login screen for a member whose certified accounts have reached the limit, and lets
 * them sign in only with one of those linked accounts. After the shared setup in the parent class,
 * it hides the signup, password-reset and second-guide views, and shows only the SNS buttons whose
 * provider code appears in authInfo's linked ids. An SNS button first signs in to that provider,
 * then runs the account authorization inside a callback dialog, and completes login only when the
 * returned account serial matches a linked id. Otherwise it logs out of the SNS and reports a
 * cancel. The ID field is disabled and must be filled from the parent's dropdown before the field
 * check passes.
 */
package com.brareno.member.fragment.transform;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.api.model.AuthId;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.member.api.model.OAuthAuthorizeResult;
import com.brareno.sns.PPSns;
import com.brareno.sns.model.SnsLoginInfo;
import com.brareno.sns.model.SnsProvider;

public class PPExceedTransformFragment extends PPTransformAbstractFragment {

    @Override
    public String getTitle() {
        return getString(R.string.pp_login_exist);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later step reads authInfo, so without it the screen is left at once.
        if (authInfo == null) {
            this.onBackPressed();
            return;
        }

        ((TextView) view.findViewById(R.id.pp_tv_approve_exceeded_guide)).setText(R.string.pp_login_approve_exceeded_login);
        view.findViewById(R.id.pp_tv_approve_exceeded_guide2).setVisibility(View.GONE);
        view.findViewById(R.id.pp_tv_signup).setVisibility(View.GONE);
        view.findViewById(R.id.pp_tv_div).setVisibility(View.GONE);
        view.findViewById(R.id.pp_tv_reset_pw).setVisibility(View.GONE);
        // All three buttons start hidden; the loop below re-enables only those backed by a linked
        // id.
        final View facebookButton = view.findViewById(R.id.pp_btn_facebook);
        final View googleButton = view.findViewById(R.id.pp_btn_google);
        final View naverButton = view.findViewById(R.id.pp_btn_naver);

        facebookButton.setVisibility(View.GONE);
        googleButton.setVisibility(View.GONE);
        naverButton.setVisibility(View.GONE);

        // Only show the SNS buttons for providers already linked to an account
        for (AuthId pmangId : authInfo.getPmangids()) {
            // Only the codes FB, GOOGLE and NAVER map to a button; any other code, such as PMANG,
            // leaves the buttons unchanged, and repeated codes just set the same button visible
            // again.
            if ("FB".equals(pmangId.getSnsCd())) {
                facebookButton.setVisibility(View.VISIBLE);
            } else if ("GOOGLE".equals(pmangId.getSnsCd())) {
                googleButton.setVisibility(View.VISIBLE);
            } else if ("NAVER".equals(pmangId.getSnsCd())) {
                naverButton.setVisibility(View.VISIBLE);
            }
        }

        // Each button uses the inherited snsLoginCallback as the final receiver of the login
        // result or failure.
        facebookButton.setOnClickListener(v -> loginWithGpmOAuthBySns(SnsProvider.FACEBOOK, authInfo, snsLoginCallback));
        googleButton.setOnClickListener(v -> loginWithGpmOAuthBySns(SnsProvider.GOOGLE, authInfo, snsLoginCallback));
        naverButton.setOnClickListener(v -> loginWithGpmOAuthBySns(SnsProvider.NAVER, authInfo, snsLoginCallback));
    }

    /**
     * Two network steps are chained here: the provider sign-in result feeds authorizeGPMOauth, and
     * that result decides between the OAuth-mode login and the mismatch dialog; failures of either
     * step flow to snsLoginCallback through the wrappers.
     */
    private void loginWithGpmOAuthBySns(final SnsProvider snsProvider, final AuthInfo authInfo, PPCallback<LoginResult> snsLoginCallback) {
        PPSns.loginSns(requireActivity(), snsProvider, new PPCallbackWrapped<LoginResult, SnsLoginInfo>(snsLoginCallback) {
            @Override
            public void onSuccess(final SnsLoginInfo snsLoginInfo) {
                // The authorization result is routed through this dialog, which wraps the original
                // callback (mOriginal), so the final login result still reaches snsLoginCallback.
                final PPCallbackDialog<LoginResult> loginCallbackDialog = new PPCallbackDialog<>(context, mOriginal);
                loginCallbackDialog.setTask(snsLoginHelper.authorizeGPMOauth(snsLoginInfo, new PPCallbackWrapped<LoginResult, OAuthAuthorizeResult>(loginCallbackDialog) {
                    @Override
                    public void onSuccess(OAuthAuthorizeResult oAuthAuthorizeResult) {
                        // Log in only if the SNS account matches one of the linked accounts
                        if ("login".equals(oAuthAuthorizeResult.getMode())) {
                            for (AuthId pmangId : authInfo.getPmangids()) {
                                // The first linked id with the same account serial wins, and the
                                // return keeps the mismatch dialog below from appearing.
                                if (pmangId.getAccountSrl().equals(oAuthAuthorizeResult.getAccountSrl())) {
                                    snsLoginHelper.loginByOAuthMode(snsLoginInfo, oAuthAuthorizeResult, mOriginal);
                                    return;
                                }
                            }
                        }

                        // Reached when the mode is not "login" or no serial matched. Confirming
                        // signs out of the SNS, and only after that sign-out succeeds does the
                        // caller receive a PPCancelException.
                        PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_error_inconsistency_account), (dialog, which) -> PPSns.logoutSns(requireActivity(), new PPCallbackWrapped<LoginResult, Void>(mOriginal) {
                            @Override
                            public void onSuccess(Void result) {
                                onFail(new PPCancelException());
                            }
                        }));
                    }
                }));
            }
        });
    }

    @Override
    protected boolean checkEditTextField() {
        // An empty ID focuses the field and shows a dialog whose confirm opens the account
        // dropdown, so the user picks a listed account rather than typing one.
        if (TextUtils.isEmpty(editId.getEditValue())) {
            editId.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_select_email), (dialog, id) -> editId.getAutoCompleteTextView().showDropDown());
            return false;
        }
        return super.checkEditTextField();
    }

    @Override
    protected void setLastLoginId() {
        // The field is disabled before the parent fills the dropdown, so the ID can only come from
        // the listed accounts; if the parent finds no linked ids it returns early and leaves the
        // field empty and disabled.
        editId.setEnabled(false);
        super.setLastLoginId();
    }

}
