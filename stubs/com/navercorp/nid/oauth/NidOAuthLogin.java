// Stand-in for the Naver login SDK's profile call (com.navercorp.nid:oauth, not on Maven Central):
// answers the signed-in user's profile, whose id is made from the access token.
package com.navercorp.nid.oauth;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfile;
import com.navercorp.nid.profile.data.NidProfileResponse;

public class NidOAuthLogin {

    public void callProfileApi(NidProfileCallback<NidProfileResponse> callback) {
        String token = NaverIdLoginSDK.INSTANCE.getAccessToken();
        if (token == null) {
            callback.onFailure(401, "not signed in");
            return;
        }
        callback.onSuccess(new NidProfileResponse(new NidProfile(Integer.toHexString(token.hashCode()))));
    }
}
