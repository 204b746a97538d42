/*
 * Runs the member login sequence. It first decides whether to log in silently, open the login
 * screen, or use an external session. Once a LoginResult arrives, it runs the publisher policy
 * check and then person certification before success reaches the caller. The interactive path is
 * loginByPmang, then loginByMethod, then checkLoginMethod, then either requestAutoLogin or
 * openPmangLogin; its completion passes through loginMemberPostFlow, loginMemberAuthFlow and, when
 * needed, openPersonCert. The steps share three pieces of state: the cached "isDeviceUsed" flag,
 * the external session id from PPExternalConfig, and the logout state held by the PPAuth instance.
 * Most wrapper callbacks here override only onSuccess and leave the other paths to their base
 * class.
 */
package com.brareno.member.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.PPActivity;
import com.brareno.PPLoginCallback;
import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.auth.request.api.model.PersonCert;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.eula.PPEula;
import com.brareno.eula.internal.PPEulaImpl;
import com.brareno.eventLogger.NeoEventLogger;
import com.brareno.eventLogger.model.EventName;
import com.brareno.external.PPExternalConfig;
import com.brareno.member.PPMember;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.api.model.DeviceUsed;
import com.brareno.member.fragment.login.PPLoginFragment;
import com.brareno.member.fragment.login.PPWelcomeFragment;
import com.brareno.member.model.LoginMethod;
import com.brareno.member.model.PPAccount;
import com.brareno.network.PPNetwork;
import com.brareno.network.PPNetworkError;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.PPApiServer;
import com.brareno.sns.PPLoginConfig;

import java.util.HashMap;

/**
 * Static-only helper; every step hands its result to the next through a callback rather than a
 * return value.
 */
public class PPLoginHelper {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPLoginHelper.class);

    /**
     * Private so the class is never instantiated.
     */
    private PPLoginHelper() {
    }

    /**
     * Silent login with no UI. The three local guards below fail before any request is sent, and
     * all three use API_ERR_AUTH_MEMBER, so only the log line tells which check stopped the login.
     */
    public static void autoLoginByPmang(final Activity activity, final PPCallback<LoginResult> callback) {
        if (!isDeviceUsed()) {
            logger.e("autoLogin fail: this is new device!");
            callback.onFail(new PPApiException(
                    ErrorCode.API_ERR_AUTH_MEMBER.code,
                    ErrorCode.API_ERR_AUTH_MEMBER.name())
            );
        } else if (PPAuthImpl.class.cast(PPAuth.Factory.getInstance()).isInstanceLogout()) {
            logger.e("autoLogin fail: this device is logouted!");
            callback.onFail(new PPApiException(
                    ErrorCode.API_ERR_AUTH_MEMBER.code,
                    ErrorCode.API_ERR_AUTH_MEMBER.name())
            );
        } else if (!PPEulaImpl.class.cast(PPEula.Factory.getInstance()).isAgreeAllEula()) {
            logger.e("autoLogin fail: eula is not agreed!");
            callback.onFail(new PPApiException(
                    ErrorCode.API_ERR_AUTH_MEMBER.code,
                    ErrorCode.API_ERR_AUTH_MEMBER.name())
            );
        } else {
            // Overrides onLoginSuccess so that a result which still needs person certification
            // becomes a failure; this path has no screen on which to run certification.
            PPLoginApi.requestAutoLogin(activity, new PPLoginCallback(activity, callback) {
                @Override
                protected void onLoginSuccess(LoginResult loginResult) {
                    // check regYn
                    PersonCert personCert = loginResult.getPersonCert();
                    if (personCert.getRegYn() == YN.Y) {
                        // person cert is needed.
                        logger.e("autoLogin fail: person cert is needed!");
                        // Uses the same error code as the guards, so a caller sees "needs
                        // certification" the same way as "not a known member".
                        super.onFail(new PPApiException(ErrorCode.API_ERR_AUTH_MEMBER.code, ErrorCode.API_ERR_AUTH_MEMBER.name()));
                        return;
                    }

                    // The base PPLoginCallback success handling runs only when no certification is
                    // required.
                    super.onLoginSuccess(loginResult);
                }
            });
        }
    }


    /**
     * Interactive login entry point. It logs the LOGIN event, then lets loginByMethod choose
     * between auto login and the login screen. The LoginResult is sent through loginMemberPostFlow
     * before the caller sees success.
     */
    public static void loginByPmang(final Activity activity, final PPCallback<LoginResult> callback) {
        HashMap<String, Object> pParams = new HashMap<String, Object>();
        pParams.put("step", "loginByPmang");
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, pParams);

        loginByMethod(activity, new PPLoginCallback(activity, callback) {
            @Override
            public void onLoginComplete(LoginResult loginResult) {
                // Pmang security check
                PPLoginHelper.loginMemberPostFlow(activity, loginResult, new PPCallback<LoginResult>(mCallback) {
                    // Called only after the post-login flow succeeds, so the policy and
                    // certification steps finish before PPLoginCallback reports the login.
                    @Override
                    public void onSuccess(LoginResult result) {
                        onLoginSuccess(result);
                    }
                });
            }

            @Override
            public void onFail(PPException exception) {
                // Only Pmang logins without an external session can recover here. An access-token
                // or member auth error reopens the login screen, and every other failure goes to
                // the error dialog.
                if (TextUtils.isEmpty(PPExternalConfig.getSessionId()) && exception instanceof PPApiException) {
                    logger.d("Login fail : PPApiException");

                    // 인증 오류라면 Pmang 로그인 화면을 연다
                    PPApiException ppApiException = PPApiException.class.cast(exception);
                    if (ppApiException.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code) || ppApiException.getResultCode().equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) {
                        // Passes this same callback, so a retry from the login screen comes back
                        // through onLoginComplete or onFail again.
                        PPLoginHelper.openPmangLogin(activity, this);
                        return;
                    }
                }

                logger.d("Login fail");
                // Uses mCallback, the caller's callback, so the dialog's outcome goes to the
                // caller and not back into this retry logic.
                PPNetworkError.showErrorDialog(activity, exception, mCallback);
            }
        });
    }

    /**
     * 로그인 방식을 확인 후 분기하여 로그인을 시도한다.<br/>
     * PMANG_AUTO_LOGIN 이면 auto login, 그 외에는 Pmang 로그인 화면을 연다.<br/>
     *
     * @param activity activity
     * @param callback callback
     */
    private static void loginByMethod(final Activity activity, final PPCallback<LoginResult> callback) {
        logger.i("loginByMethod");

        // mOriginal is the loginByMethod callback, so either branch delivers its LoginResult
        // straight to it. Only PMANG_AUTO_LOGIN is tested, so EXTERN_AUTO_LOGIN and
        // PMANG_MANUAL_LOGIN both open the login screen.
        checkLoginMethod(activity, new PPCallbackWrapped<LoginResult, LoginMethod>(callback) {
            @Override
            public void onSuccess(LoginMethod result) {
                logger.d("loginByMethod result : %s", result);

                if (LoginMethod.PMANG_AUTO_LOGIN == result) {
                    PPLoginApi.requestAutoLogin(activity, mOriginal);
                } else {
                    openPmangLogin(activity, mOriginal);
                }
            }
        });
    }

    /**
     * externalSession, local deviceUsed, PPAuth.DeviceUsed 를 통해 실행할 Login method 를 확인한다.<br/>
     *
     * @param context  context
     * @param callback 1. externalSession 이 있다면 -> EXTERN_AUTO_LOGIN<br/>
     *                 2. isDeviceUsed 가 true 라면 -> 로그아웃 상태: PMANG_MANUAL_LOGIN, 그 외: PMANG_AUTO_LOGIN<br/>
     *                 3. isDeviceUsed 가 false 라면 -> 서버 used Y: PMANG_AUTO_LOGIN, N: PMANG_MANUAL_LOGIN<br/>
     */
    private static void checkLoginMethod(final Context context, final PPCallback<LoginMethod> callback) {
        logger.i("checkLoginMethod");

        // externalSession 이 있다면 바로 external session login
        if (!TextUtils.isEmpty(PPExternalConfig.getSessionId())) {
            logger.d("External Login");
            callback.onSuccess(LoginMethod.EXTERN_AUTO_LOGIN);
            return;
        }

        /**
         * pmang login 실행
         */
        logger.d("Pmang Login");
        // The local flag is trusted first; the server is asked only when the cache does not say
        // "true".
        if (isDeviceUsed()) {
            logger.d("Pmang Local deviceUsed");
            // Instance 정보가 로그아웃 상태인지 확인
            if (PPAuthImpl.class.cast(PPAuth.Factory.getInstance()).isInstanceLogout()) {
                // Instance 정보가 로그아웃 상태이기 때문에 manual login 을 시도
                callback.onSuccess(LoginMethod.PMANG_MANUAL_LOGIN);
            } else {
                // Instance 정보가 로그인 상태이기 때문에 auto login 을 시도
                callback.onSuccess(LoginMethod.PMANG_AUTO_LOGIN);
            }
        } else {
            // 서버에게 DeviceUsed 를 다시 확인 해야 한다.
            PPLoginApi.requestDeviceUsed(context, new PPCallbackWrapped<LoginMethod, DeviceUsed>(callback) {
                // Stores the server's answer before branching. A Y answer makes later checks take
                // the local branch with no request, while N keeps the flag false, so every later
                // check asks the server again.
                @Override
                public void onSuccess(DeviceUsed result) {
                    // update local deviceUsed
                    PPLoginHelper.setDeviceUsed(result.getUsed() == YN.Y);

                    // used 가 Y 라면 PMANG_AUTO_LOGIN 을, 아니라면 PMANG_MANUAL_LOGIN 을 시도 한다.
                    if (result.getUsed() == YN.Y) {
                        mOriginal.onSuccess(LoginMethod.PMANG_AUTO_LOGIN);
                    } else {
                        mOriginal.onSuccess(LoginMethod.PMANG_MANUAL_LOGIN);
                    }
                }
            });
        }
    }

    /**
     * Opens PPActivity hosting either the login fragment or the welcome fragment. The callback is
     * registered with PPCallbackManager, and the code it returns is used as the activity request
     * code, so the screen's result is routed back to that registered callback.
     */
    private static void openPmangLogin(final Activity activity, PPCallback<LoginResult> callback) {
        logger.i("loginPmang");
        Intent intent = new Intent(activity, PPActivity.class);

        // When the welcome screen is skipped, the login fragment is shown directly and is told via
        // "isCloseButton" to offer a close button.
        if (PPLoginConfig.isSkipWelcomeScreen()) {
            intent.putExtra("content", PPLoginFragment.class.getName());

            Bundle bundle = new Bundle();
            bundle.putBoolean("isCloseButton", true);
            intent.putExtra("bundle", bundle);
        } else {
            intent.putExtra("content", PPWelcomeFragment.class.getName());
        }

        HashMap<String, Object> pParams = new HashMap<String, Object>();
        pParams.put("step", "openPmangLogin");
        pParams.put("action", "login_fragment_open");
        // The "layer" value follows the same config check as the fragment choice above, so the
        // logged name matches the fragment actually opened.
        pParams.put("layer", PPLoginConfig.isSkipWelcomeScreen() ? "PPLoginFragment" : "PPWelcomeFragment");
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, pParams);

        // A null result means the screen finished without a LoginResult, so one is fetched with
        // auto login. Any non-null result must be a LoginResult; otherwise the cast throws.
        int registCode = PPCallbackManager.registerCallback(new PPCallbackWrapped<LoginResult, Object>(callback) {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    PPLoginApi.requestAutoLogin(activity, mOriginal);
                } else {
                    onOriginalSuccess((LoginResult) obj);
                }
            }
        });
        // Nothing here blocks; the callback fires later, when the started activity reports back
        // under registCode.
        activity.startActivityForResult(intent, registCode);
    }

    /**
     * Runs after a successful login: first the publisher policy check, then loginMemberAuthFlow.
     * On success it shows a welcome toast when the API server is not REAL.
     */
    public static void loginMemberPostFlow(final Activity activity, final LoginResult loginResult, final PPCallback<LoginResult> callback) {
        logger.i("loginMemberPostFlow");

        HashMap<String, Object> pParams = new HashMap<String, Object>();
        pParams.put("step", "loginMemberPostFlow");
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, pParams);

        // With an external session, both the policy check and the welcome toast are skipped, and
        // the caller's callback goes straight to the auth flow.
        if (!TextUtils.isEmpty(PPExternalConfig.getSessionId())) {
            // externalSession 연동 시 퍼블리셔 약관 확인 생략
            loginMemberAuthFlow(activity, loginResult, callback);
            return;
        }
        PPEula.Factory.getInstance().checkPublisherPolicy(activity, new PPCallbackWrapped<LoginResult, Void>(callback) {
            @Override
            public void onSuccess(Void result) {
                // Pmang security check
                loginMemberAuthFlow(activity, loginResult, new PPCallback<LoginResult>(mOriginal) {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // REAL 서버가 아닐 때만 Welcome 메시지 출력
                        if (PPNetwork.getApiServer() != PPApiServer.REAL) {
                            showWelcomeToast(activity);
                        }

                        // The toast is shown before the result is forwarded, so it appears
                        // regardless of what the caller does next.
                        super.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * Decides from PersonCert whether certification must run. The checks are tried in order and
     * the first match wins: regNextYn N, then forceYn Y, then remainDay > 0, then no days left.
     * For example, regYn Y, regNextYn Y, forceYn N and remainDay 3 reaches the remaining-days
     * dialog. When regYn is not Y, the login result passes through unchanged.
     */
    private static void loginMemberAuthFlow(final Activity activity, final LoginResult loginResult, final PPCallback<LoginResult> callback) {
        logger.i("loginMemberAuthFlow");

        HashMap<String, Object> pParams = new HashMap<String, Object>();
        pParams.put("step", "loginMemberAuthFlow");
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, pParams);

        PersonCert personCert = loginResult.getPersonCert();

        // check need PersonCert
        if (personCert.getRegYn() == YN.Y) {
            logger.d("Need PersonCert");

            // 첫가입
            if (personCert.getRegNextYn() == YN.N) {
                logger.d("First PersonCert, regNextYn : N");

                // First registration opens certification in "reg" mode.
                openPersonCert(activity, "reg", true, callback);
            }
            // 가입 후 Force
            else if (personCert.getForceYn() == YN.Y) {
                logger.d("Force PersonCert, regNextYn : Y, forceYN : Y");

                // Forced certification uses "cert" mode and cannot be declined here.
                openPersonCert(activity, "cert", true, callback);
            }
            // 가입 후 RemainDay
            else if (personCert.getRemainDay() > 0) {
                HashMap<String, Object> pParams2 = new HashMap<String, Object>();
                pParams2.put("step", "loginMemberAuthFlow");
                pParams2.put("action", "remain_day_open_person_cert");
                NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, pParams2);

                logger.d("RemainDay PersonCert : %d, regNextYn : Y, forceYN : N", personCert.getRemainDay());

                // The message shows the deadline as a date remainDay days after today. With
                // remainDay 3, it names the date three days ahead.
                String comment = activity.getString(R.string.pp_person_cert_remain_popup_up_comment,
                        PPDateUtil.getDateKor(activity,
                                PPDateUtil.getNextNDay(personCert.getRemainDay())));

                // for reward
                if (personCert.getRewardYn() == YN.Y) {
                    comment += "\n\n" + activity.getString(R.string.pp_person_cert_remain_reward_comment);
                }

                PPDialogUtil.makeConfirmWithCancelDialog(activity,
                        comment,
                        R.string.pp_person_cert_popup_yes,
                        R.string.pp_person_cert_popup_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    // Certification is optional while days remain. The screen
                                    // opens with closable false, and a PPCancelException is turned
                                    // into success with the original loginResult, so the user
                                    // still logs in.
                                    openPersonCert(activity, "cert", false, new PPCallback<LoginResult>(callback) {
                                        @Override
                                        public void onFail(PPException exception) {
                                            if (exception instanceof PPCancelException) {
                                                onSuccess(loginResult);
                                                return;
                                            }
                                            super.onFail(exception);
                                        }
                                    });
                                } else {
                                    // Declining the dialog also continues the login with the
                                    // unchanged result.
                                    callback.onSuccess(loginResult);
                                }
                            }
                        });
            }
            // No PersonCert remain days.
            else {
                HashMap<String, Object> pParams2 = new HashMap<String, Object>();
                pParams2.put("step", "loginMemberAuthFlow");
                pParams2.put("action", "not_remain_day_open_person_cert");
                NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, pParams2);

                // With no days left there is no way to continue unverified: the other button logs
                // out. The dialog is made non-cancelable so that back presses or outside touches
                // cannot dismiss it without a choice.
                PPDialogUtil.makeConfirmWithCancelDialog(activity,
                        activity.getString(R.string.pp_person_cert_popup_up_comment),
                        R.string.pp_person_cert_popup_yes,
                        R.string.pp_person_cert_popup_another,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    openPersonCert(activity, "cert", true, callback);
                                } else {
                                    // Read before logout runs, so the branch below reflects the
                                    // session as it was when the button was pressed.
                                    final boolean isExternalLogin = !TextUtils.isEmpty(PPExternalConfig.getSessionId());

                                    // After logout, an external login fails with
                                    // API_ERR_AUTH_REQ_OTHER_LOGIN_ID. Otherwise the full
                                    // interactive login restarts with the same caller callback,
                                    // including method detection.
                                    PPMember.Factory.getInstance().logout(activity, new PPCallbackWrapped<LoginResult, Boolean>(callback) {
                                        @Override
                                        public void onSuccess(Boolean result) {
                                            if (isExternalLogin) {
                                                // 외부 로그인이면 다른 ID 로그인 요청 오류로 실패 처리
                                                PPException exception = new PPApiException(ErrorCode.API_ERR_AUTH_REQ_OTHER_LOGIN_ID.code, ErrorCode.API_ERR_AUTH_REQ_OTHER_LOGIN_ID.name());
                                                mOriginal.onFail(exception);
                                            } else {
                                                PPLoginHelper.loginByPmang(activity, mOriginal);
                                            }
                                        }
                                    });
                                }
                            }
                        }).setCancelable(false);
            }
        } else {
            logger.d("Don't need PersonCert");
            // No certification needed, so the original result goes straight through.
            callback.onSuccess(loginResult);
        }
    }

    /**
     * Opens the person-cert screen after a 1000 ms delay. On success, or on a "cert_limit"
     * failure, the account info is checked again and the caller receives the LoginResult currently
     * held by PPAuth, not the one that led here.
     */
    private static void openPersonCert(final Activity activity, String when, boolean closable, PPCallback<LoginResult> callback) {
        logger.i("delay 1000, openPersonCert");

        // 1초 지연 후 본인인증 화면을 연다
        int delay = 1000;
        // Posting to the main looper runs the screen-opening code on the UI thread, whatever
        // thread the caller is on.
        Handler mHandler = new Handler(Looper.getMainLooper());

        HashMap<String, Object> pParams = new HashMap<String, Object>();
        pParams.put("when", when);
        pParams.put("step", "openPersonCert");
        pParams.put("from", "PPLoginHelper");
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, pParams);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PPAuthImpl.class.cast(PPAuth.Factory.getInstance()).openPersonCert(activity, when, null, null, closable, new PPCallbackWrapped<LoginResult, Void>(callback) {
                    @Override
                    public void onSuccess(Void result) {
                        checkAuthInfo();
                    }

                    @Override
                    public void onFail(PPException exception) {
                        // cert_limit is matched on the result message text, not the result code;
                        // any other failure is forwarded as is.
                        if (exception instanceof PPApiException && "cert_limit".equals(PPApiException.class.cast(exception).getResultMsg())) {
                            // cert_limit 이면 인증 정보를 다시 확인
                            checkAuthInfo();
                        } else {
                            super.onFail(exception);
                        }
                    }

                    private void checkAuthInfo() {
                        PPCiHelper.checkAuthInfo(activity, null, false, new PPCallbackWrapped<LoginResult, PPAccount>(mOriginal) {
                            @Override
                            public void onSuccess(PPAccount result) {
                                // The PPAccount from checkAuthInfo is not used directly; the
                                // refreshed login result is read back from PPAuth.
                                onOriginalSuccess(PPAuth.Factory.getInstance().getLoginResult());
                            }
                        });
                    }
                });
            }
        }, delay);
    }

    /**
     * Builds a text of the form "[SERVER_NAME, appId] " plus a line break and the welcome string
     * containing the member id. This assumes a logged-in member, since getLoginMember() is
     * dereferenced.
     */
    private static void showWelcomeToast(Context context) {
        String apiServer = "[" + PPNetwork.getApiServer().name() + ", " + PPApp.getAppId() + "] ";
        String welcome = apiServer + "\n" +
                context.getString(R.string.pp_login_welcome_toast,
                         Long.toString(PPAuth.Factory.getInstance().getLoginMember().getMemberId())
                );
        // From API 30 (Android R) custom toast views are deprecated, so a plain long toast is used
        // there; older versions get a centered custom view with a short duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(context, welcome, Toast.LENGTH_LONG).show();
        } else {
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);

            TextView text = new TextView(context);
            text.setTextColor(Color.BLACK);
            text.setBackgroundResource(R.drawable.pp_noti_bg);
            text.setGravity(Gravity.CENTER);
            text.setText(welcome);
            // The padding is in pixels, not dp, so its visual size depends on the screen density.
            text.setPadding(40, 30, 40, 50);

            toast.setView(text);
            toast.show();
        }
    }

    //
    // preference
    //
    public static void setDeviceUsed(boolean used) {
        // The flag is stored as the string "true" or "false" in the data cache, not as a boolean
        // preference.
        PPDataCacheManager.putString("isDeviceUsed", Boolean.toString(used));
    }

    private static boolean isDeviceUsed() {
        String deviceUsed = PPDataCacheManager.getString("isDeviceUsed", "false");
        // A missing key defaults to "false", and any stored value other than exactly "true" counts
        // as an unused device.
        return "true".equals(deviceUsed);
    }

}
