/*
 * Keeps the signed-in session for the auth module: the login result, member and access token live
 * in fields, while the token, certification info, last member id, nickname and a JSON list of last
 * login ids are mirrored into PPDataCacheManager under fixed keys. setLoginResult is the entry
 * point after a login; it stores the token under instanceLock and then hands the member to
 * setLoginMember, which records the last-login details. getAccessToken falls back to the cached
 * token when its field is empty, and PPRequestAuth reads it for its header and calls logout when
 * the server rejects the token. openPersonCert logs an event and starts the certification screen,
 * and request sends a generic call through the app or auth request type.
 */
package com.brareno.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brareno.PPSingleTaskActivity;
import com.brareno.app.request.PPRequestApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.fragment.PPPersonCertFragment;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.config.PPScreenConfig;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.eventLogger.NeoEventLogger;
import com.brareno.eventLogger.model.EventName;
import com.brareno.member.api.model.Member;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.YN;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.network.task.PPNetworkTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PPAuthImpl implements PPAuth {

    /**
     * Cache keys shared by the setters and getters below; renaming one leaves values already saved
     * under the old key unreadable.
     */
    private static final String KEY_AUTH_ACCESS_TOKEN = "pp_token";
    private static final String KEY_AUTH_CERTIFICATION_INFO = "pp_certification_info";
    private static final String KEY_AUTH_LAST_LOGIN_MEMBER_ID = "pp_last_login_member_id";
    private static final String KEY_AUTH_LAST_LOGIN_MEMBER_NICKNAME = "pp_last_login_member_nickname";
    private static final String KEY_AUTH_LAST_LOGIN_ID = "pp_last_login_id";

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPAuthImpl.class);

    /**
     * Serializes the lazy load in getAccessToken with the token write in setLoginResult, so the
     * field and its cached copy change as one step.
     */
    private final Object instanceLock = new Object();
    private volatile String accessToken;
    private LoginResult loginResult;
    private Member member;
    /**
     * Raised by logout and read through the volatile field from any thread; within this class only
     * setInstanceLogout changes it back.
     */
    private volatile boolean isInstanceLogout;

    /**
     * Uses the "custom" state with no certificate URL and a non-mandatory screen, so the event is
     * logged as EventName.CUSTOM and the given from value is logged as event_code.
     */
    @Override
    public void openPersonCert(Activity activity, String from, PPCallback<Void> callback) {
        openPersonCert(activity, "custom", null, from, false, callback);
    }

    /**
     * Logs an init event, then launches the certification fragment inside PPSingleTaskActivity;
     * the callback is registered with PPCallbackManager and the number it returns is used as the
     * request code, so the activity result is routed back to that registration. A null certUrl or
     * eventCode is left out of the event map but still put into the bundle.
     */
    public void openPersonCert(Activity activity, String when, String certUrl, String eventCode, boolean appKill, PPCallback<Void> callback) {
        logger.i("openPersonCert, state : %s, certUrl : %s, eventCode : %s, isMust : %b", when, certUrl, eventCode, appKill);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("when", when);
        map.put("action", "init");
        // The event's from field is the launching activity's class name, not the caller's from
        // argument.
        map.put("from", activity.getClass().getSimpleName());

        if (certUrl != null) map.put("cert_url", certUrl);
        if (eventCode != null) map.put("event_code", eventCode);

        EventName eventName = getEventName(when);
        NeoEventLogger.Factory.getInstance().logEvent(eventName, map);

        Intent intent = new Intent(activity, PPSingleTaskActivity.class);
        intent.putExtra("content", PPPersonCertFragment.class.getName());
        intent.putExtra("orientation", PPScreenConfig.getPersonCertOrientation());
        intent.putExtra("bundle", new PPArguBundle()
                .putString("state", when)
                .putString("certUrl", certUrl)
                .putString("event_code", eventCode)
                .getBundle());
        // appKill travels as a top-level extra, separate from the argument bundle.
        intent.putExtra("appKill", appKill);
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<>(callback)));
    }

    /**
     * Maps the state string to an event name, with LOGIN for any unmatched or null state; for
     * example "pay" gives PURCHASE while "foo" gives LOGIN.
     */
    private static EventName getEventName(String when) {
        EventName eventName = EventName.LOGIN;
        if ("pay".equals(when)) {
            eventName = EventName.PURCHASE;
        } else if ("cert".equals(when)) {
            eventName = EventName.CERT;
        } else if ("unregister".equals(when)) {
            eventName = EventName.UNREGISTER;
        } else if ("reg".equals(when)) {
            eventName = EventName.REGISTER;
        } else if ("custom".equals(when)) {
            eventName = EventName.CUSTOM;
        }
        return eventName;
    }


    /**
     * isAuthApi picks PPRequestAuth, which adds the access token header, over PPRequestApp.
     * httpMethod is upper-cased before HttpMethod.valueOf, so "post" becomes POST, while a name
     * with no matching constant makes valueOf throw IllegalArgumentException.
     */
    @Override
    public PPNetworkTask<Object> request(String uri, String httpMethod, Map<String, Object> paramsMap, boolean isAuthApi, PPCallback<String> callback) {
        logger.i("request, path : %s, method : %s, paramMap : %s, requireAccessToken : %b", uri, httpMethod, paramsMap, isAuthApi);
        PPRequest<Object> ppRequest;
        if (isAuthApi) {
            ppRequest = new PPRequestAuth<Object>(HttpScheme.HTTPS, HttpMethod.valueOf(httpMethod.toUpperCase(Locale.getDefault())), uri, new TypeToken<JsonResult<Object>>() {
            }.getType());
        } else {
            ppRequest = new PPRequestApp<Object>(HttpScheme.HTTPS, HttpMethod.valueOf(httpMethod.toUpperCase(Locale.getDefault())), uri, new TypeToken<JsonResult<Object>>() {
            }.getType());
        }
        // A null map sends the request with no added params.
        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                ppRequest.addParam(entry.getKey(), entry.getValue());
            }
        }
        return PPNetwork.requestCallback(ppRequest, new PPCallbackWrapped<String, Object>(callback) {
            @Override
            public void onSuccess(Object result) {
                // The parsed result is serialized back to JSON with the shared Gson and passed
                // through onOriginalSuccess, because the caller's callback expects a String.
                super.onOriginalSuccess(PPGsonManager.getInstance().toJson(result));
            }
        });
    }

    /**
     * Returns null when nothing is stored; logout writes null here through setCertificationInfo.
     */
    public String getCertificationInfo() {
        return PPDataCacheManager.getString(KEY_AUTH_CERTIFICATION_INFO, null);
    }

    public void setCertificationInfo(String userCertInfoToken) {
        PPDataCacheManager.putString(KEY_AUTH_CERTIFICATION_INFO, userCertInfoToken);
    }

    /**
     * 현재 사용자가 로그인 중인지를 나타냅니다.<br/>
     * accessToken과 로그인한 사용자 정보가 있어야 로그인 중인 상태입니다.
     * 
     * @return 로그인 중인 경우 true, 그렇지 않은 경우 false 값이 리턴됩니다.
     */
    @Override
    public boolean isLogin() {
        // Reads the accessToken field directly rather than through getAccessToken, so a token held
        // only in the cache does not count as logged in until setLoginResult runs again.
        return loginResult != null && accessToken != null && member != null;
    }

    @Override
    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * 로그인 인증 정보가 담긴 {@link LoginResult} 객체를 설정합니다.<br/>
     * {@link LoginResult} 객체의 accessToken과 회원 정보도 함께 설정됩니다.<br/>
     * 
     * @param loginResult {@link LoginResult}
     */
    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
        synchronized (instanceLock) {
            // A null result, as from logout, sets the token to null and writes that null to the
            // cache as well.
            this.accessToken = (loginResult == null) ? null : loginResult.getAccessToken();
            PPDataCacheManager.putString(KEY_AUTH_ACCESS_TOKEN, this.accessToken);
        }

        // Runs after the token is stored; a null result also clears the member, which makes
        // isLogin false.
        setLoginMember((loginResult != null) ? loginResult.getMember() : null);
    }

    /**
     * 로그인 시 인증을 위한 accessToken 값을 리턴합니다.<br/>
     * 메모리에 없으면 저장된 값을 불러옵니다.
     * 
     * @return accessToken 값
     * @see #setLoginResult(LoginResult)
     */
    @Override
    public String getAccessToken() {
        synchronized (instanceLock) {
            // If both the field and the cache are empty the field stays null and the cache is
            // checked again on the next call.
            if (accessToken == null) {
                accessToken = PPDataCacheManager.getString(KEY_AUTH_ACCESS_TOKEN, null);
            }
            return accessToken;
        }
    }

    /**
     * 로그인한 사용자의 정보를 표현하는 {@link Member} 객체를 설정합니다.<br/>
     * 익명 회원이 아니면 마지막 로그인 회원 정보를 저장합니다.<br/>
     * 
     * @param member {@link Member}
     */
    public void setLoginMember(Member member) {
        // The member field is always replaced, but last-login records are written only for a
        // non-null, non-anonymous member; an anonymous member returns right after this assignment.
        this.member = member;
        if (member != null) {
            if (member.getAnonymousYn() == YN.Y) {
                return;
            }

            PPDataCacheManager.putLong(KEY_AUTH_LAST_LOGIN_MEMBER_ID, member.getMemberId());
            setLastLoginMemberNickname(member.getNickname());

            final String regPath = member.getRegPath();
            // regPath가 빈문자열이면 PMANG 로그인으로 처리한다.
            if (!TextUtils.isEmpty(regPath) && !regPath.equals("PMANG")) {
                return;
            }

            final Gson gson = PPGsonManager.getInstance();
            List<String> ids;
            try {
                // The list is stored as a JSON array of strings and a missing entry parses as
                // empty through the "[]" default. An email already present ends the method, so
                // ["a"] stays unchanged for "a" while "b" turns it into ["a","b"].
                ids = gson.fromJson(PPDataCacheManager.getString(KEY_AUTH_LAST_LOGIN_ID, "[]"), new TypeToken<ArrayList<String>>() {
                }.getType());

                if (ids.contains(member.getEmail())) {
                    return;
                }
            } catch (Exception e) {
                // Any failure here, including a non-array value or a null parse result that fails
                // at contains, starts a fresh list, so the stored list is overwritten with just
                // this email.
                logger.d("setLastLoginIds", e);
                ids = new ArrayList<String>();
            }

            ids.add(member.getEmail());
            PPDataCacheManager.putString(KEY_AUTH_LAST_LOGIN_ID, gson.toJson(ids));
        }
    }

    public void setLastLoginMemberNickname(String nickname) {
        // A null or empty nickname removes the stored entry instead of saving it; logout relies on
        // this by passing null.
        if (TextUtils.isEmpty(nickname)) {
            PPDataCacheManager.remove(KEY_AUTH_LAST_LOGIN_MEMBER_NICKNAME);
        } else {

            PPDataCacheManager.putString(KEY_AUTH_LAST_LOGIN_MEMBER_NICKNAME, nickname);
        }
    }

    public String getLastLoginMemberNickname() {
        return PPDataCacheManager.getString(KEY_AUTH_LAST_LOGIN_MEMBER_NICKNAME, null);
    }

    public Long getLastLoginMemberId() {
        // Returns 0 when no member id has been stored, since 0L is the default passed in.
        return PPDataCacheManager.getLong(KEY_AUTH_LAST_LOGIN_MEMBER_ID, 0L);
    }

    public List<String> getLastLoginIds() {
        try {
            // Parses the stored JSON list, returning an empty list only when the text fails with
            // JsonSyntaxException.
            return PPGsonManager.getInstance().fromJson(PPDataCacheManager.getString(KEY_AUTH_LAST_LOGIN_ID, "[]"), new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            logger.d("getLastLoginIds", e);
            return new ArrayList<String>();
        }
    }

    /**
     * 현재 사용자의 회원정보인 {@link Member} 객체를 리턴합니다.<br/>
     * 
     * @return Member 객체. login중이 아니라면 null
     */
    @Override
    public Member getLoginMember() {
        return member;
    }

    public boolean isInstanceLogout() {
        return isInstanceLogout;
    }

    public void setInstanceLogout(boolean isInstanceLogout) {
        this.isInstanceLogout = isInstanceLogout;
    }

    /**
     * Clears the token, result and member through setLoginResult, then the stored nickname and
     * certification info, and finally raises the logout flag. The last member id and the
     * last-login id list stay in the cache.
     */
    public void logout() {
        setLoginResult(null);
        setLastLoginMemberNickname(null);
        setCertificationInfo(null);
        setInstanceLogout(true);
    }
}
