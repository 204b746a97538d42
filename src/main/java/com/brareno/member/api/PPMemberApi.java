/*
 * Fetches and updates member profile data (nickname, gender, area and profile image) and runs a
 * combined member, friends and publisher lookup. Most methods build one request, usually a
 * PPRequestAuth, with a Gson TypeToken naming the JsonResult shape to parse. They send it through
 * PPNetwork.requestCallback so the caller's callback gets the parsed payload. Reads use GET, and
 * updates use POST with the new value as a parameter. The combined lookup wraps three requests in
 * one PPRequestComposite so a single callback receives a map of results.
 */
package com.brareno.member.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.AppPublisher;
import com.brareno.member.api.model.AreaItem;
import com.brareno.member.api.model.FriendsCheck;
import com.brareno.member.api.model.Member;
import com.brareno.member.api.model.MyArea;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.request.PPRequestComposite;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.network.task.PPNetworkTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPMemberApi {

    private PPMemberApi() { }

    /**
     * Three GET requests are keyed memberInfo, friendsCheck and publisher and sent together as one
     * PPRequestComposite. The single callback receives a Map<String, Object> rather than three
     * separate typed results.
     */
    public static PPNetworkTask<Map<String, Object>> requestFriendCheckAndMemberInfoAndSsoToken(PPCallback<Map<String, Object>> callback) {
        // HashMap has no defined iteration order, so nothing should rely on the order in which the
        // three requests are added.
        Map<String, PPRequest<?>> requests = new HashMap<>();

        PPRequestAuth<JsonResult<Member>> request1 = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/members/@self", new TypeToken<JsonResult<Member>>() { }.getType());
        request1.addParam("app_id", PPApp.getAppId());
        requests.put("memberInfo", request1);

        PPRequestAuth<JsonResult<FriendsCheck>> request2 = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/friends/check", new TypeToken<JsonResult<FriendsCheck>>() { }.getType());
        requests.put("friendsCheck", request2);

        // The path carries an {app_id} placeholder, and app_id is also added as a param under the
        // same name.
        PPRequestAuth<JsonResult<AppPublisher>> request3 = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/publisher", new TypeToken<JsonResult<AppPublisher>>() { }.getType());
        request3.addParam("app_id", PPApp.getAppId());
        requests.put("publisher", request3);

        PPRequestComposite request = new PPRequestComposite(requests);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Returns void, so the caller gets only the callback and no task handle; requestNickname below
     * does the same.
     */
    public static void requestProfile(PPCallback<ProfileAll> callback) {
        PPRequestAuth<JsonResult<ProfileAll>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/selectAll", new TypeToken<JsonResult<ProfileAll>>() {}.getType());

        PPNetwork.requestCallback(request, callback);
    }

    public static void requestNickname(PPCallback<Map<String, String>> callback) {
        PPRequestAuth<JsonResult<Map<String, String>>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/nickname/select", new TypeToken<JsonResult<Map<String, String>>>() {}.getType());
        PPNetwork.requestCallback(request, callback);
    }

    public static PPNetworkTask<Boolean> requestNicknameUpdate(String nickname, PPCallback<Boolean> callback) {
        PPRequestAuth<JsonResult<Boolean>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/members/profile/nickname/update", new TypeToken<JsonResult<Boolean>>() {}.getType());
        request.addParam("nickname", nickname);

        return PPNetwork.requestCallback(request, callback);
    }

    public static PPNetworkTask<Map<String, String>> requestGender(PPCallback<Map<String, String>> callback) {
        PPRequestAuth<JsonResult<Map<String, String>>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/gender/select", new TypeToken<JsonResult<Map<String, String>>>() {}.getType());

        return PPNetwork.requestCallback(request, callback);
    }

    public static PPNetworkTask<Boolean> requestGenderUpdate(String gender, PPCallback<Boolean> callback) {
        PPRequestAuth<JsonResult<Boolean>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/members/profile/gender/update", new TypeToken<JsonResult<Boolean>>() {}.getType());
        request.addParam("gender", gender);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * The int depth and long parentCode are added as numeric params under the names depth and
     * code.
     */
    public static PPNetworkTask<List<AreaItem>> requestAreaList(int depth, long parentCode, PPCallback<List<AreaItem>> callback) {
        PPRequestAuth<JsonResult<List<AreaItem>>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/list", new TypeToken<JsonResult<List<AreaItem>>>() {}.getType());
        request.addParam("depth", depth);
        request.addParam("code", parentCode);

        return PPNetwork.requestCallback(request, callback);
    }

    public static PPNetworkTask<MyArea> requestArea(PPCallback<MyArea> callback) {
        PPRequestAuth<JsonResult<MyArea>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/select", new TypeToken<JsonResult<MyArea>>() {}.getType());

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Sets district_srl and county_srl together in one POST.
     */
    public static PPNetworkTask<Boolean> requestAreaUpdate(long districtSrl, long countySrl, PPCallback<Boolean> callback) {
        PPRequestAuth<JsonResult<Boolean>> request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/members/profile/geo/update", new TypeToken<JsonResult<Boolean>>() {}.getType());
        request.addParam("district_srl", districtSrl);
        request.addParam("county_srl", countySrl);

        return PPNetwork.requestCallback(request, callback);
    }

    public static PPNetworkTask<List<String>> requestImageList(PPCallback<List<String>> callback) {
        // Built as a plain PPRequest with a trailing false argument rather than as a
        // PPRequestAuth, unlike the other single requests in this class.
        PPRequest<JsonResult<List<String>>> request = new PPRequest<JsonResult<List<String>>>(HttpScheme.HTTPS, HttpMethod.GET, "/members/profile/imgs", new TypeToken<JsonResult<List<String>>>() {}.getType(), false);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Takes an image address rather than image data; imgUrl is sent as the url param.
     */
    public static PPNetworkTask<Boolean> requestImageUpdate(String imgUrl, PPCallback<Boolean> callback) {
        PPRequestAuth<JsonResult<Boolean>> request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST, "/members/profile/img/url", new TypeToken<JsonResult<Boolean>>() {}.getType());
        request.addParam("url", imgUrl);

        return PPNetwork.requestCallback(request, callback);
    }
}
