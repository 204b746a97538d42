/*
 * Static helpers that check identity-certified accounts before login or merge. Both public flows
 * start with requestAuthInfo, which fetches the member's auth info; when adult authentication is
 * required, it opens person certification and fetches again. checkAuthInfo succeeds with an empty
 * PPAccount when the certification status is OK or the account count is under the limit. Otherwise
 * it fails for anonymous members, or offers to switch accounts by logging out and opening the
 * exceed screen. checkMerge routes to one of four screens. Launched screens return through a
 * registered callback into getLoginPostCallback, which runs the member post-login flow before the
 * result becomes a PPAccount.
 */
package com.brareno.member.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.brareno.PPActivity;
import com.brareno.PPLoginCallback;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.PPMember;
import com.brareno.member.api.PPAuthApi;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.member.fragment.login.PPLoginTransformFragment;
import com.brareno.member.fragment.login.PPSignupFragment;
import com.brareno.member.fragment.transform.PPExceedTransformFragment;
import com.brareno.member.fragment.transform.PPMergeTransformFragment;
import com.brareno.member.model.PPAccount;
import com.brareno.network.api.model.YN;

public class PPCiHelper {
    /**
     * Cache key read by isValidAccount and written by setValidAccount.
     */
    public static final String VALID_ACCOUNT = "validAccount";
    /**
     * Private so the class is only used through its static methods.
     */
    private PPCiHelper() {
        // do nothing.
    }

    public static void checkAuthInfo(final Activity activity, final String customJson, final boolean isCloseButton, final PPCallback<PPAccount> callback) {
        requestAuthInfo(activity, "custom", customJson, new PPCallbackWrapped<PPAccount, AuthInfo>(callback) {
            @Override
            public void onSuccess(final AuthInfo authInfo) {
                if ("OK".equals(authInfo.getCiStatus())) {
                    onOriginalSuccess(new PPAccount());
                    return;
                }
                // A null list counts as under the limit; for example, 2 linked with a limit of 3
                // succeeds here, while 3 of 3 goes on to the dialogs below.
                if (authInfo.getPmangids() == null || authInfo.getPmangids().size() < authInfo.getLimitCount()) {
                    onOriginalSuccess(new PPAccount());
                    return;
                }

                // Anonymous members cannot switch accounts here; confirming the dialog fails with
                // code -1 and a message that includes the limit count.
                if (PPAuth.Factory.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                    PPDialogUtil.makeConfirmDialog(activity, activity.getString(R.string.pp_login_approve_exceeded_login),
                        (dialog, which) -> onFail(new PPException(-1, "본인인증한 계정 " + authInfo.getLimitCount() + "개 보유중")));
                    return;

                }

                // Any button other than the positive one ends the flow with a cancel.
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    if (DialogInterface.BUTTON_POSITIVE != which) {
                        onFail(new PPCancelException());
                        return;
                    }
                    // Wraps the caller's callback so that a LoginResult, after the post-login
                    // flow, reaches the caller as new PPAccount(result).
                    final PPLoginCallback loginCallback = getLoginPostCallback(activity, new PPCallbackWrapped<PPAccount, LoginResult>(callback) {
                        @Override
                        public void onSuccess(LoginResult result) {
                            onOriginalSuccess(new PPAccount(result));
                        }
                    });

                    // The current member is logged out first, and only on success is the exceed
                    // screen launched. Its bundle carries isCloseButton and authInfo under the
                    // keys the transform fragments read.
                    PPMember.Factory.getInstance().logout(activity, new PPCallbackWrapped<PPAccount, Boolean>(callback) {
                        @Override
                        public void onSuccess(Boolean result) {
                            final Intent intent = new Intent(activity, PPActivity.class);
                            intent.putExtra("content", PPExceedTransformFragment.class.getName());
                            intent.putExtra("bundle", new PPArguBundle().putBoolean("isCloseButton", isCloseButton).putSerializable("authInfo", authInfo).getBundle());
                            // The registered callback yields the request code for the launch; the
                            // activity's result object is cast to LoginResult and passed into the
                            // post-login callback.
                            activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<LoginResult, Object>(loginCallback) {
                                @Override
                                public void onSuccess(Object loginResult) {
                                    super.onOriginalSuccess((LoginResult) loginResult);
                                }
                            }));
                        }
                    });
                };

                PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(R.string.pp_auth_member_exceeded) + activity.getString(R.string.pp_auth_another_member),
                    R.string.pp_btn_confirm, listener);
            }
        });
    }

    public static void checkMerge(final Activity activity, final PPCallback<PPAccount> callback) {
        // Uses status "pmangid" with no custom JSON, unlike checkAuthInfo.
        requestAuthInfo(activity, "pmangid", null, new PPCallbackWrapped<PPAccount, AuthInfo>(callback) {
            @Override
            public void onSuccess(AuthInfo authInfo) {
                Intent intent;
                intent = new Intent(activity, PPActivity.class);

                // Routing: a null or empty list goes to the login-transform screen. Anonymous
                // members at or over the limit fail, and the rest go to signup. Other members at
                // or over the limit get the exceed screen, otherwise the merge screen. For
                // example, with a limit of 3, 3 linked leads to exceed and 1 linked leads to
                // merge.
                if (authInfo.getPmangids() == null || authInfo.getPmangids().isEmpty()) {
                    intent.putExtra("content", PPLoginTransformFragment.class.getName());
                } else if (PPAuth.Factory.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                    if (authInfo.getPmangids().size() >= authInfo.getLimitCount()) {
                        PPDialogUtil.makeConfirmDialog(activity, activity.getString(R.string.pp_login_approve_exceeded_login),
                            (dialog, which) -> onFail(new PPException(-1, "본인인증한 계정 " + authInfo.getLimitCount() + "개 보유중")));
                        return;
                    }

                    intent.putExtra("content", PPSignupFragment.class.getName());
                } else {
                    if (authInfo.getPmangids().size() >= authInfo.getLimitCount()) {
                        intent.putExtra("content", PPExceedTransformFragment.class.getName());
                    } else {
                        intent.putExtra("content", PPMergeTransformFragment.class.getName());
                    }
                }

                final PPLoginCallback loginCallback = getLoginPostCallback(activity, new PPCallbackWrapped<PPAccount, LoginResult>(callback) {
                    @Override
                    public void onSuccess(LoginResult result) {
                        onOriginalSuccess(new PPAccount(result));
                    }
                });
                // This flow always allows closing the launched screen, whereas checkAuthInfo
                // passes the caller's choice.
                intent.putExtra("bundle", new PPArguBundle().putBoolean("isCloseButton", true).putSerializable("authInfo", authInfo).getBundle());
                activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<LoginResult, Object>(loginCallback) {
                    @Override
                    public void onSuccess(Object loginResult) {
                        super.onOriginalSuccess((LoginResult) loginResult);
                    }
                }));
            }
        });
    }

    /**
     * On login completion, runs PPLoginHelper.loginMemberPostFlow and reports onLoginSuccess only
     * when that flow succeeds; its failures go to the wrapped callback.
     */
    private static PPLoginCallback getLoginPostCallback(final Activity activity, final PPCallback<LoginResult> callback) {
        return new PPLoginCallback(activity, callback) {
            @Override
            protected void onLoginComplete(LoginResult loginResult) {
                PPLoginHelper.loginMemberPostFlow(activity, loginResult, new PPCallback<LoginResult>(mCallback) {
                    @Override
                    public void onSuccess(LoginResult result) {
                        onLoginSuccess(result);
                    }
                });
            }
        };
    }

    private static void requestAuthInfo(final Activity activity, final String status, final String customJson, final PPCallback<AuthInfo> callback) {
        PPAuthApi.requestMemberAuthInfo(new PPCallback<AuthInfo>(callback) {
            @Override
            public void onSuccess(AuthInfo authInfo) {
                // Run the person certification first, then ask for the auth info again
                if (authInfo.isRequireAdultAuth()) {
                    ((PPAuthImpl)PPAuth.Factory.getInstance()).openPersonCert(activity, status, null, customJson, false, new PPCallbackWrapped<AuthInfo, Void>(callback) {
                        @Override
                        public void onSuccess(Void result) {
                            // The retry passes the unwrapped original callback, so repeated
                            // certifications do not stack wrappers; it repeats until the info no
                            // longer requires adult authentication.
                            requestAuthInfo(activity, status, customJson, mOriginal);
                        }
                    });
                    return;
                }
                super.onSuccess(authInfo);
            }
        });
    }

    public static boolean isValidAccount() {
        // An absent key reads as false.
        return PPDataCacheManager.getBoolean(VALID_ACCOUNT, false);
    }

    public static void setValidAccount(boolean isValidAccount) {
        if (isValidAccount) {
            PPDataCacheManager.putBoolean(VALID_ACCOUNT, true);
        } else {
            // false removes the key rather than storing false, which isValidAccount still reads as
            // false.
            PPDataCacheManager.remove(VALID_ACCOUNT);
        }
    }

}
