/*
 * Requests a member's paged app list from the authenticated members endpoint. It passes the paging
 * bounds and the member id to PPNetwork, which delivers the result to the callback.
 */
package com.brareno.member.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.request.api.model.App;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.PagingList;
import com.brareno.network.api.model.PagingParam;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.lang.reflect.Type;

/**
 * 앱 정보를 받아오기위한 APIs 모음
 *
 */
public class PPAppApi {

    private PPAppApi() {
    }

    public static void requestMemberAppList(long memberId, PagingParam paging, PPCallback<PagingList<App>> callback) {
        // Request 작성
        final Type resultType = new TypeToken<JsonResult<PagingList<App>>>() {}.getType();
        // The path holds a {member_id} placeholder with the same name as the parameter added
        // below.
        PPRequestAuth<PagingList<App>> request = new PPRequestAuth<PagingList<App>>(HttpScheme.HTTPS, HttpMethod.GET, "/members/{member_id}/apps", resultType);
        request.addParam("start", paging.start);
        request.addParam("size", paging.size);
        // memberId 가 없으면 로그인한 본인을 조회
        request.addParam("member_id", memberId > 0 ? Long.valueOf(memberId) : "@self");

        PPNetwork.requestCallback(request, callback);
    }
}
