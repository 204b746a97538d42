package com.brareno.member;

import android.app.Activity;
import android.content.Context;

import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.task.PPWorkTask;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.internal.PPMemberImpl;
import com.brareno.member.model.PPAccount;
import com.brareno.network.task.PPNetworkTask;
import com.brareno.sns.model.SnsProvider;

import java.util.Map;

/**
 * 시스템 사용자 계정에 관한 정보를 제공하는 PPMember 클래스는 사용자 로그인(login), 자동 로그인(autoLogin),
 * 사용자 로그아웃(logout, 자동로그인을 위한 정보를 삭제), 탈퇴(unregister, 사용자의 시스템 사용자 계정을 삭제)를 담당
 * 또한 사용자의 시스템 사용자 계정에 SNS 계정을 연결하는 기능(merge)
 *
 */
public interface PPMember {

    /**
     * PPMember 구현체의 싱글톤 인스턴스를 제공하는 클래스
     */
    class Factory {
        /**
         * Not instantiable. Use getInstance.
         */
        private Factory() {
        }

        /**
         * Always returns the same PPMemberImpl for the life of the process.
         */
        public static PPMember getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * The holder class is initialized on the first getInstance call, so PPMemberImpl is
         * created lazily. JVM class initialization makes it happen exactly once, even with
         * concurrent first calls.
         */
        private static final class InstanceHolder {
            static final PPMember instance = new PPMemberImpl();
        }
    }

    /**
     * PlayPlus Global(PPGMember)의 SNS 로그인을 요청된다.
     *
     * @param activity 호출하는 Activity
     * @param snsProvider SNS프로바이더 {@link com.brareno.sns.model.SnsProvider}
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link LoginResult}
     */
    void loginSns(Activity activity, SnsProvider snsProvider, PPCallback<LoginResult> callback);

    /**
     * 앱의 로그인을 요청된다.
     *
     * @param activity 호출하는 Activity
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link LoginResult}
     */
    void login(Activity activity, PPCallback<LoginResult> callback);

    /**
     * 앱의 자동로그인이 요청된다.
     *
     * @param activity 호출하는 Activity
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link LoginResult}
     */
    void autoLogin(Activity activity, PPCallback<LoginResult> callback);

    /**
     * MEMBER 를 로그아웃한다.
     *
     * @param activity 호출하는 Activity
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link Boolean}
     */
    PPNetworkTask<Boolean> logout(Activity activity, PPCallback<Boolean> callback);

    /**
     * 시스템의 사용자 계정을 탈퇴합니다.
     *
     * @param activity 호출하는 Activity
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link Boolean}
     */
    void unregister(Activity activity, PPCallback<Boolean> callback);

    /**
     * PlayPus 인증이 완료 되어있는 상태로 시스템의 로그인된 사용자의 접속 정보를 가져온다.
     *
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link ProfileAll}
     */
    void getProfile(PPCallback<ProfileAll> callback);

    /**
     * PlayPus 인증이 완료 되어있는 상태로 멤버에 대한 전체 프로파일 정보를 가져온다.
     *
     * @param providerType 프로바이더 타입
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link Map}
     */
    void getProfile(String providerType, PPCallback<Map<String, String>> callback);

    /**
     * PlayPus 인증을 통하지 않고 시스템의 로그인된 사용자의 접속 정보를 스크린으로 보여줍니다.
     * 
     * @param context 
     * @param memberId 사용자 MemberId
     * @param callback 성공/실패에 대한 callback 정보
     */
    void openProfile(Context context, String memberId, PPCallback<Map<String, String>> callback);

    /**
     * 시스템의 로그인된 사용자의 전체 정보를 스크린으로 보여줍니다.
     * 
     * @param activity 
     * @param callback 성공/실패에 대한 callback 정보
     */
    void openDashboard(Activity activity, PPCallback<PPAccount> callback);
    
    /**
     * 로그인된 (익명) 계정을 PP 계정에 연결(merge)합니다.
     *
     * @param activity 호출하는 Activity
     * @param callback 연결된 계정 정보를 받는 callback {@link PPAccount}
     */
    void merge(Activity activity, PPCallback<PPAccount> callback);

    /**
     * 익명계정 삭제.
     * 로그인한 상태에서 익명계정을 삭제합니다.
     * @param activity 호출하는 Activity
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link Boolean}
     */
    void unregisterAnonymous(Activity activity, PPCallback<Boolean> callback);

    /**
     * 인증을 받은 Valid한 계정으로 로그인합니다.
     *
     * @param activity 
     * @param token 계정 인증을 위한 토큰값
     * @param callback 웹으로부터 받은 결과를 받는 callback {@link PPAccount}
     */
    void certifyValidAccount(Activity activity, String token, PPCallback<PPAccount> callback);

    /**
     * 현재 접속자의 개인 연락처 정보 중 PPM 사용자와 친구인 계정이 있는지 확인합니다.
     *
     * @param activity
     * @param callback callback 인자: 결과값이 true일 경우, 연락처상 친구 사용자가 존재함. 아닐경우 없음.
     */
    void checkDeviceContacts(final Activity activity, final PPCallback<Boolean> callback);

    /**
     * 단말기의 연락처 정보를 PlayPlus와 동기화합니다.
     * 이 작업은 백그라운드에서 실행 되므로 PPWorkTask를 반환합니다.
     *
     * @param context
     * @param callback 작업 결과를 받는 callback
     */
    PPWorkTask<Context, String> exportContacts(Context context, final PPCallback<Long> callback);

    /**
     * 시스템의 로그인된 사용자에게 설치 유도 메세지를 보냅니다.
     *
     * @param activity
     * @param isContact contact 방식으로 보내면 true
     * @param callback
     */
    void shareInvitation(Activity activity, boolean isContact, PPCallback<Void> callback);
}
