package com.brareno.member.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.task.PPNetworkTask;

import java.lang.reflect.Type;

/**
 * Member 인증 정보를 얻어오기 위한 APIs 모음
 *
 */
public class PPAuthApi {

    /**
     * Static API holder. Not instantiable.
     */
    private PPAuthApi() {
    }

    /**
     * 멤버의 인증 정보를 요청
     *
     * @param callback
     */
    public static void requestMemberAuthInfo(PPCallback<AuthInfo> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<AuthInfo>>() {}.getType();
        // POST with no parameters. The member is identified only through the authenticated
        // request.
        PPRequestAuth<AuthInfo> request = new PPRequestAuth<AuthInfo>(HttpScheme.HTTPS, HttpMethod.POST, "/members/pmang/authids/v2", resultType);
        PPNetwork.requestCallback(request, callback);
    }

    /**
     * 비밀번호 재설정을 요청한다.
     *
     * @param token
     * @param email
     * @param passwd
     * @param callback callback 인자: 결과값을 받아 성공 실패를 판정한다.
     */
    public static PPNetworkTask<Boolean> requestPasswordReset(String token, String email, String passwd, PPCallback<Boolean> callback) {

        // Request 작성
        final Type resultType = new TypeToken<JsonResult<Boolean>>() {}.getType();
        // token, email and passwd are sent as given, with no checks on the client side.
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/reset_password", resultType);
        request.addParam("token", token);
        request.addParam("email", email);
        request.addParam("passwd", passwd);
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 주어진 전화번호에 대하여 인증번호를 전송한다.
     *
     * @param phoneNumber
     * @param callback callback 인자: 결과값을 받아 성공 실패를 판정한다.
     */
    public static PPNetworkTask<Boolean> requestPhoneAuthCode(String phoneNumber, PPCallback<Boolean> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<Boolean>>() {}.getType();
        // Sends an auth code to phoneNumber. The Boolean result tells whether the send succeeded.
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS, HttpMethod.GET, "/contact/phone/auth_code", resultType);
        request.addParam("phone_number", phoneNumber);
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 인증번호를 입력받아 검증한다.
     *
     * @param code 유저가 입력한 인증번호
     * @param callback callback 인자: 결과값을 받아 성공 실패를 판정한다.
     */
    public static PPNetworkTask<Integer> requestPhoneAuthCodeConfirm(String code, PPCallback<Integer> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<Integer>>() {}.getType();
        // Unlike the other calls here, the verification result is an Integer rather than a
        // Boolean.
        PPRequestAuth<Integer> request = new PPRequestAuth<Integer>(HttpScheme.HTTPS, HttpMethod.POST, "/contact/phone/verify_auth_code", resultType);
        request.addParam("code", code);
        return PPNetwork.requestCallback(request, callback);
    }

}
