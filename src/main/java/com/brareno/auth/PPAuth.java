package com.brareno.auth;

import android.app.Activity;

import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.Member;
import com.brareno.network.task.PPNetworkTask;

import java.util.Map;

/**
 * PPAuth
 * See {@link Factory#getInstance()}
 */
public interface PPAuth {
    /**
     * 로그인 상태인지 확인
     *
     * @return 로그인 여부
     */
    boolean isLogin();

    /**
     * 로그인 멤버
     *
     * @return the login member
     */
    Member getLoginMember();

    /**
     * 로그인 결과(멤버, 상태코드, 신상인증여부)
     *
     * @return the login result
     */
    LoginResult getLoginResult();

    /**
     * 엑세스토큰을 요청한다.
     *
     * @return the access token
     */
    String getAccessToken();

    /**
     * ACCESS_TOKEN을 포함하여 API를 요청한다.
     *
     * @param path          the path
     * @param method        the method
     * @param params        the params
     * @param format        the format
     * @param callback      See {@link PPCallback}
     * @return the network task
     */
    PPNetworkTask<Object> request(String path, String method, Map<String, Object> params, boolean format, PPCallback<String> callback);

    /**
     * 본인인증 화면을 열기위해 호출한다.
     *
     * @param activity the activity
     * @param state    the state
     * @param callback the callback
     */
    void openPersonCert(Activity activity, String state, PPCallback<Void> callback);

    /**
     * 팩토리 클래스
     */
    class Factory {

        private Factory() {

        }

        public static PPAuth getInstance() {
            return InstanceHolder.instance;
        }

        private static final class InstanceHolder {
            static final PPAuth instance = new PPAuthImpl();
        }
    }
}
