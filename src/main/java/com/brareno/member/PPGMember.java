package com.brareno.member;

import android.app.Activity;

import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.internal.PPGMemberImpl;
import com.brareno.sns.model.SnsProvider;

/**
 * 글로벌 시스템 사용자 계정에 관한 정보를 제공하는 PPGMember 클래스는 사용자 로그인(login), 자동 로그인(autoLogin), 사용자 로그아웃(logout,
 * 자동로그인을 위한 정보를 삭제), 탈퇴(unregister, 사용자의 글로벌 시스템 사용자 계정을 삭제)를 담당
 */
public interface PPGMember {

    /**
     * PPGMember 구현체의 싱글톤 인스턴스를 제공하는 클래스
     */
    static class Factory {
        /**
         * Not instantiable. Use getInstance.
         */
        private Factory() {
        }

        /**
         * Always returns the same PPGMemberImpl for the life of the process.
         */
        public static PPGMember getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * The holder class is initialized on the first getInstance call, so PPGMemberImpl is
         * created lazily. JVM class initialization makes it happen exactly once, even with
         * concurrent first calls.
         */
        private static final class InstanceHolder {
            static final PPGMember instance = new PPGMemberImpl();
        }
    }

    /**
     * PlayPlus Global 멤버 중 SNS계정으로 가입한 회원의 로그인을 합니다.
     *
     * @param activity 호출하는 Activity
     * @param provider SNS프로바이더 {@link com.brareno.sns.model.SnsProvider}
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link LoginResult}
     */
    public void login(Activity activity, SnsProvider provider, PPCallback<LoginResult> callback);

    /**
     * 사용자 자동로그인 요청을 합니다.
     *
     * @param activity 호출하는 Activity
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link LoginResult}
     */
    public void autoLogin(Activity activity, PPCallback<LoginResult> callback);

    /**
     * 사용자 로그아웃을 요청합니다.
     *
     * @param activity 호출하는 Activity
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link Boolean}
     */
    public void logout(Activity activity, PPCallback<Boolean> callback);

    /**
     * 사용자 탈퇴를 요청합니다.
     *
     * @param activity 호출하는 Activity
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link Boolean}
     */
    public void unregister(Activity activity, PPCallback<Boolean> callback);
}
