/*
 * Wraps the friend and contact endpoints as static request builders. Each one builds a request
 * with a Gson TypeToken describing the JsonResult envelope, adds its parameters, and hands the
 * request to PPNetwork, which reports to the given callback. Only the delete and restore calls
 * return the network task to the caller. The contact export and registration calls send the device
 * udid from PPDevice. The invitation message instead sends the app id, the logged-in member and
 * the purchase store.
 */
package com.brareno.member.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.device.PPDevice;
import com.brareno.member.api.model.FriendsCheck;
import com.brareno.member.api.model.SMSMessage;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequestBase;
import com.brareno.network.task.PPNetworkTask;
import com.brareno.purchase.PPPurchaseConfig;

import java.lang.reflect.Type;

/**
 * 친구 및 연락처 연동을 위한 APIs 모음
 *
 */
public class PPFriendApi {

    /**
     * Prevents instances; every member is static.
     */
    private PPFriendApi() {
    }

    /**
     * 친구목록 삭제 요청
     *
     * @param deletePp 플레이플러스 사용자 친구목록 삭제
     * @param deleteContact 단말기 동기화 친구목록 삭제
     * @param callback callback 인자: 결과값을 받아 성공 실패를 판정한다.
     */
    public static PPNetworkTask<Boolean> requestFriendsDelete(boolean deletePp, boolean deleteContact, PPCallback<Boolean> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<Boolean>>() {}.getType();
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS, HttpMethod.POST, "/friends/delete", resultType);
        // Both flags are sent as given, so a single request can carry any of the four
        // combinations.
        request.addParam("delete_pp", deletePp);
        request.addParam("delete_contact", deleteContact);
        return PPNetwork.requestCallback(request, callback);
    }

    public static PPNetworkTask<Boolean> requestFriendsRestore(PPCallback<Boolean> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<Boolean>>() {}.getType();
        // Sends no parameters of its own; the returned task lets the caller hold on to the
        // request.
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS, HttpMethod.POST,
                                                                    "/contact/friends/restore", resultType);
        return PPNetwork.requestCallback(request, callback);
    }

    public static void requestContactsExport(String data, PPCallback<Long> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<Long>>() {}.getType();
        PPRequestAuth<Long> request = new PPRequestAuth<Long>(HttpScheme.HTTPS, HttpMethod.POST, "/contact/import",
                                                              resultType);
        // The data is always flagged as compressed, yet this method does not compress it; the
        // string is sent exactly as received.
        request.addParam("compressed", true);
        // upload is false when data is null or empty; for example, "" gives upload=false while the
        // data parameter is still added.
        request.addParam("upload", !TextUtils.isEmpty(data));
        request.addParam("data", data);
        request.addParam("udid", PPDevice.Factory.getInstance().getUdid());

        PPNetwork.requestCallback(request, callback);
    }

    /**
     * 연락처 친구와 플레이플러스 친구가 있는지 확인한다.
     */
    public static void requestFriendsCheck(PPCallback<FriendsCheck> callback) {
        // Takes no parameters; the server's answer is parsed into a FriendsCheck.
        final Type resultType = new TypeToken<JsonResult<FriendsCheck>>() {}.getType();
        PPRequestAuth<FriendsCheck> request = new PPRequestAuth<FriendsCheck>(HttpScheme.HTTPS, HttpMethod.GET, "/friends/check", resultType);
        PPNetwork.requestCallback(request, callback);
    }

    /**
     * A GET with no parameters of its own; the Boolean result arrives through the callback.
     */
    public static void requestContactsFriendsUse(PPCallback<Boolean> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<Boolean>>() {}.getType();
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS,
                                                                    HttpMethod.GET,
                                                                    "/contact/use_friend_mapping/status",
                                                                    resultType);

        PPNetwork.requestCallback(request, callback);
    }

    public static void requestContactsRegister(boolean agree, PPCallback<Boolean> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<Boolean>>() {}.getType();
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS,
                                                                    HttpMethod.POST,
                                                                    "/contact/phone/register/udid",
                                                                    resultType);
        // The agreement is sent together with this device's udid, as use_yn.
        request.addParam("udid", PPDevice.Factory.getInstance().getUdid());
        request.addParam("use_yn", agree);

        PPNetwork.requestCallback(request, callback);
    }

    public static void requestContactsInvitationMessage(boolean isContact, boolean isReviewWrite, PPCallback<SMSMessage> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<SMSMessage>>() {}.getType();
        // Unlike the other calls in this class, this one is built as a PPRequestBase rather than a
        // PPRequestAuth.
        PPRequestBase<SMSMessage> request = new PPRequestBase<SMSMessage>(HttpScheme.HTTPS, HttpMethod.POST,
                                                                          "/contact/invitations/{app_id}/message",
                                                                          resultType);
        // The path's {app_id} placeholder shares its name with this parameter.
        request.addParam("app_id", PPApp.getAppId());
        // The login member is dereferenced with no null check, so this call expects a member to be
        // logged in.
        request.addParam("member_id", PPAuth.Factory.getInstance().getLoginMember().getMemberId());
        request.addParam("pg_code", PPPurchaseConfig.getStore().toParameterName());
        // For example, isContact true sends "CONTACT" and false sends "SHARE".
        String snsCd = isContact ? "CONTACT" : "SHARE";
        request.addParam("sns_cd", snsCd);
        request.addParam("is_review", isReviewWrite);

        PPNetwork.requestCallback(request, callback);
    }
}
