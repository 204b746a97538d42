/*
 * Runs the social-network login flow on behalf of one Activity and reports a LoginResult to the
 * caller's callback. loginBySns obtains provider credentials through PPSns, exchanges them with
 * authorizeGPMOauth, and hands the returned authorization to loginByOAuthMode, which branches on
 * its mode string into register, login, duplicate-email or SSO requests. Each of those requests
 * ends in PPSnsLoginCallback, whose failure handler turns specific API result codes into follow-up
 * screens or dialogs. Every step also logs an EventName.LOGIN event whose "step" attribute names
 * the stage reached.
 */
package com.brareno.member.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.PPBaseError;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.eventLogger.NeoEventLogger;
import com.brareno.eventLogger.model.EventName;
import com.brareno.member.PPMember;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.api.model.OAuthAuthorizeResult;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.member.fragment.login.PPLoginSnsDupFragment;
import com.brareno.member.internal.PPMemberImpl;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.task.PPNetworkTask;
import com.brareno.sns.PPSns;
import com.brareno.sns.model.SnsLoginInfo;
import com.brareno.sns.model.SnsProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PPSnsLoginHelper {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPSnsLoginHelper.class);

    /**
     * Used for event attributes, dialogs, string resources and, when it is a PPActivity, for
     * pushing follow-up fragments.
     */
    private final Activity activity;

    public PPSnsLoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Entry point of the flow; the provider is any SnsProvider and its lower-cased enum name is
     * what gets logged and later sent.
     */
    public void loginBySns(SnsProvider provider, PPCallback<LoginResult> callback) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("step", "loginBySns");
        attributes.put("sns", provider.name().toLowerCase());
        attributes.put("from", activity.getClass().getName());
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, attributes);
        PPSns.loginSns(activity, provider, new PPCallbackWrapped<LoginResult, SnsLoginInfo>(callback) {

            @Override
            public void onSuccess(final SnsLoginInfo snsLoginInfo) {
                // The dialog is built around the caller's original callback and becomes the target
                // of the authorize step, so authorize results and failures reach the caller
                // through it.
                PPCallbackDialog<LoginResult> dialog = new PPCallbackDialog<LoginResult>(activity, mOriginal);
                PPCallbackWrapped<LoginResult, OAuthAuthorizeResult> oauthCallback = new PPCallbackWrapped<LoginResult, OAuthAuthorizeResult>(
                        dialog) {

                    @Override
                    public void onSuccess(OAuthAuthorizeResult authorize) {
                        // Hands off to loginByOAuthMode with mOriginal rather than the dialog, so
                        // the mode-specific requests report straight to the caller's callback.
                        loginByOAuthMode(snsLoginInfo, authorize, mOriginal);
                    }
                };
                // The task is created (and the request started) first and only then attached to
                // the dialog, since setTask needs the returned task.
                PPNetworkTask<OAuthAuthorizeResult> task = authorizeGPMOauth(snsLoginInfo, oauthCallback);
                dialog.setTask(task);
            }
        });
    }

    /**
     * Returns the network task so a caller such as loginBySns can tie it to a dialog; the same
     * request is otherwise usable on its own with any OAuthAuthorizeResult callback.
     */
    public PPNetworkTask<OAuthAuthorizeResult> authorizeGPMOauth(final SnsLoginInfo snsLoginInfo,
                                                                 final PPCallback<OAuthAuthorizeResult> callback) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("step", "authorizeGPMOauth");
        attributes.put("sns", snsLoginInfo.getProvider().name().toLowerCase());
        attributes.put("from", activity.getClass().getSimpleName());
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, attributes);
        // Sends the provider together with its id, auth code and access token taken from the SNS
        // login result; the two trailing string arguments are fixed for every call from here.
        return PPLoginSnsApi.requestAuthorizeByGPMOauth(snsLoginInfo.getProvider(),
                snsLoginInfo.getProviderId(), snsLoginInfo.getAuthCode(),
                snsLoginInfo.getAccessToken(), "", "true",
                new PPCallback<OAuthAuthorizeResult>(callback) {
                    @Override
                    public void onFail(PPException e) {
                        // Only PPApiException carries error params, so any other exception goes
                        // straight to the generic member error dialog below.
                        if (e instanceof PPApiException) {
                            // gpm_error_msg 가 있을 경우, 해당 메시지만 리턴
                            Map<String, Object> params = ((PPApiException) e).getErrorParams();
                            if (params != null && params.containsKey("gpm_error_msg")) {
                                String gpmErrorMessage = (String)params.get("gpm_error_msg");
                                // A present but empty message is treated like a missing one, so
                                // the generic dialog is shown instead.
                                if (!TextUtils.isEmpty(gpmErrorMessage)) {
                                    PPBaseError.makeErrorDialog(activity, gpmErrorMessage, e, mCallback);
                                    // Returning here keeps the generic dialog from also being
                                    // shown for the same failure.
                                    return;
                                }
                            }
                        }
                        PPMemberError.showErrorDialog(activity, e, mCallback);
                    }
                });
    }

    /**
     * Dispatches on authorizeResult.getMode(); a mode other than the four listed, or a null mode,
     * matches no branch, so nothing further runs and the callback is not invoked.
     */
    public void loginByOAuthMode(SnsLoginInfo snsLoginInfo, OAuthAuthorizeResult authorizeResult,
                                 PPCallback<LoginResult> callback) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        // The mode is appended without a separator, so mode "login" is logged as step
        // "loginByOAuthModelogin".
        attributes.put("step", "loginByOAuthMode" + authorizeResult.getMode());
        attributes.put("sns", snsLoginInfo.getProvider().name().toLowerCase());
        attributes.put("from", activity.getClass().getSimpleName());
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, attributes);
        if ("register".equals(authorizeResult.getMode())) {
            // Register, dup-email and SSO branches pass the provider as its lower-cased enum name
            // using the default locale, while login needs only the authorization result.
            onRegister(snsLoginInfo.getProvider().name().toLowerCase(Locale.getDefault()), snsLoginInfo.getProviderId(), authorizeResult, callback);
        } else if ("login".equals(authorizeResult.getMode())) {
            onLogin(authorizeResult, callback);
        } else if ("dupemail".equals(authorizeResult.getMode())) {
            onDupEmail(snsLoginInfo.getProvider().name().toLowerCase(Locale.getDefault()), snsLoginInfo.getProviderId(), authorizeResult, callback);
        } else if ("setsso".equals(authorizeResult.getMode())) {
            onSso(snsLoginInfo.getProvider().name().toLowerCase(Locale.getDefault()), snsLoginInfo.getProviderId(), authorizeResult, callback);
        }
    }

    /**
     * Requests a new account with the provider tokens, passing false for the flag that onDupEmail
     * sets to true; with a null result or an empty provider access token no request is made and
     * the callback is never called.
     */
    private void onRegister(final String provider, final String providerId,
                            OAuthAuthorizeResult oAuthResult, final PPCallback<LoginResult> callback) {
        logger.d("SNS Register, Provider : %s, ProviderId %s", provider, providerId);
        if (oAuthResult != null && !TextUtils.isEmpty(oAuthResult.getProviderAccessToken())) {
            PPLoginSnsApi.requestRegister(provider, providerId,
                    oAuthResult.getProviderAccessToken(),
                    oAuthResult.getProviderRefreshToken(),
                    oAuthResult.getOffline(),
                    false,
                    new PPSnsLoginCallback(oAuthResult, callback));
        }

    }

    /**
     * Logs in with the authorization code and account serial; if the account serial is empty or
     * the result is null nothing is sent.
     */
    private void onLogin(OAuthAuthorizeResult oAuthResult, PPCallback<LoginResult> callback) {
        logger.d("SNS Login");
        if (oAuthResult != null && !TextUtils.isEmpty(oAuthResult.getAccountSrl())) {
            PPLoginSnsApi.requestLoginByAuthCode(YN.N, oAuthResult.getCode(),
                    oAuthResult.getAccountSrl(), new PPSnsLoginCallback(oAuthResult, callback));
        }
    }

    /**
     * Asks the user whether to log into the existing account or register anyway, since the
     * provider's email already belongs to an account.
     */
    private void onDupEmail(final String provider, final String providerId,
                            final OAuthAuthorizeResult oAuthResult, final PPCallback<LoginResult> callback) {
        logger.d("SNS DupEamil, Provider : %s, ProviderId %s", provider, providerId);
        if (oAuthResult == null) {
            return;
        }

        PPDialogUtil.makeConfirmWithCancelDialog(activity,
                activity.getString(R.string.pp_login_sns_register_duplication),
                R.string.pp_member_login,
                R.string.pp_member_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button means log in to the existing account; any other
                        // button value falls to the register-anyway branch.
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            // 로그인
                            Bundle argument = new Bundle();
                            // Everything the duplicate-login fragment needs is copied into its
                            // arguments, since the fragment gets no reference to this helper or
                            // the callback.
                            argument.putString("provider", provider);
                            argument.putString("providerClientId", providerId);
                            argument.putString("accountSrl", oAuthResult.getAccountSrl());
                            argument.putString("userId", oAuthResult.getUserid());
                            argument.putString("accessToken", oAuthResult.getProviderAccessToken());
                            argument.putString("refreshToken", oAuthResult.getProviderRefreshToken());
                            argument.putString("offline", oAuthResult.getOffline());

                            // When the activity is not a PPActivity no fragment is shown and the
                            // callback is not invoked.
                            if (activity instanceof PPActivity) {
                                ((PPActivity) activity).addContent(PPLoginSnsDupFragment.class.getName(), argument);
                            }
                        } else {
                            // Same register request as onRegister but with the flag set to true,
                            // and without the non-empty token check done there.
                            PPLoginSnsApi.requestRegister(provider, providerId,
                                    oAuthResult.getProviderAccessToken(),
                                    oAuthResult.getProviderRefreshToken(),
                                    oAuthResult.getOffline(),
                                    true,
                                    new PPSnsLoginCallback(oAuthResult, callback));
                        }
                    }
                });
    }

    /**
     * Links the SNS identity through the SSO register request; skipped entirely when the result is
     * null or has no provider access token.
     */
    private void onSso(String provider, String providerId,
                       OAuthAuthorizeResult oAuthResult, final PPCallback<LoginResult> callback) {
        logger.d("SNS Sso, Provider : %s, ProviderId %s", provider, providerId);
        if (oAuthResult != null && !TextUtils.isEmpty(oAuthResult.getProviderAccessToken())) {
            PPLoginSnsApi.requestRegisterBySSO(provider, providerId,
                    oAuthResult.getProviderAccessToken(),
                    oAuthResult.getProviderRefreshToken(),
                    oAuthResult.getOffline(),
                    new PPSnsLoginCallback(oAuthResult, callback));
        }
    }

    /**
     * Shared result handler for the four mode-specific requests; it keeps the authorization result
     * so failure handling can reuse its account serial and code, and only onFail is overridden
     * here.
     */
    private class PPSnsLoginCallback extends PPCallback<LoginResult> {
        private final OAuthAuthorizeResult oAuthResult;

        private PPSnsLoginCallback(OAuthAuthorizeResult authorizeResult, PPCallback<LoginResult> callback) {
            super(callback);
            this.oAuthResult = authorizeResult;
        }

        @Override
        public void onFail(PPException e) {
            // Non-API exceptions, and API codes not listed below, end in the generic member error
            // dialog with mCallback.
            if (e instanceof PPApiException) {
                PPApiException exception = (PPApiException) e;
                if (exception.getResultCode()
                        .equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                    // An account-merge response opens the merge confirmation fragment, combining
                    // the account serial and auth code from the authorization with the nickname
                    // and app list from the error params.
                    Bundle argument = new Bundle();
                    argument.putString("snsMerge", "login");
                    argument.putString("accountSrl", oAuthResult.getAccountSrl());
                    argument.putString("nickname",
                            (String) exception.getErrorParams().get("nickname"));
                    argument.putString("authCode", oAuthResult.getCode());
                    argument.putString("mergeApps",
                            (String) exception.getErrorParams().get("apps"));

                    if (activity instanceof PPActivity) {
                        ((PPActivity) activity).addContent(PPMergeConfirmFragment.class.getName(),
                                argument);
                    }
                } else if (exception.getResultCode()
                        .equals(ErrorCode.API_ERR_UNREGISTER_ACCOUNT.code)) {
                    // Assumes the member factory returns a PPMemberImpl, since unregisterConfirm
                    // is called on that type.
                    PPMemberImpl memberImpl = (PPMemberImpl) PPMember.Factory.getInstance();
                    memberImpl.unregisterConfirm(activity, (String) exception.getErrorParams()
                            .get(
                                    "secure_token"), new PPCallback<Boolean>() {

                        @Override
                        public void onSuccess(Boolean value) {
                            // When the confirmation succeeds, the flow re-enters this onFail with
                            // a PPCancelException; that is not a PPApiException, so it ends in the
                            // generic error dialog with mCallback.
                            PPSnsLoginCallback.this.onFail(new PPCancelException("회원탈퇴가 취소되었습니다.\n다시 로그인해주세요."));
                        }

                        @Override
                        public void onFail(PPException e) {
                            // A confirmation failure is routed back through this same handler, so
                            // its result code is matched against the cases above again.
                            PPSnsLoginCallback.this.onFail(e);
                        }
                    });
                }

                else if (exception.getResultCode()
                        .equals(ErrorCode.API_ERR_BLOCK_GAME_ACCOUNT.code)) {

                    // The blocked-game, fraud-child and fraud-account codes all get the same
                    // handling: a link dialog when the server supplied a url.
                    showUrlDialogIfAvailable(exception);
                }

                else if (exception.getResultCode()
                        .equals(ErrorCode.API_ERR_FRAUD_CHILD_ACCOUNT.code)) {

                    showUrlDialogIfAvailable(exception);
                }

                else if (exception.getResultCode()
                        .equals(ErrorCode.API_ERR_FRAUD_ACCOUNT.code)) {

                    showUrlDialogIfAvailable(exception);
                }

                else {
                    PPMemberError.showErrorDialog(activity, e, mCallback);
                }
            } else {
                PPMemberError.showErrorDialog(activity, e, mCallback);
            }
        }

        /**
         * show dialog which contains url button
         */
        private void showUrlDialogIfAvailable(PPApiException exception) {
            // Reads the error params once and captures them for the click listener, which opens
            // the same "url" value later.
            final Map<String, Object> erroParams = exception.getErrorParams();
            // A missing params map or an empty url falls back to the base error dialog that
            // reports to mCallback; the link dialog's click handler only opens the url and does
            // not call mCallback.
            if (erroParams != null && !TextUtils.isEmpty((String) erroParams.get("url"))) {
                PPDialogUtil.makeConfirmDialog(activity, exception.getErrorMessageDetail(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PPWebUtil.openUrlView(activity, (String) erroParams.get("url"));
                            }
                        });
            } else {
                PPBaseError.showErrorDialog(activity, exception, mCallback);
            }
        }
    }
}
