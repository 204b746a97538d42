/*
 * Logs out of the Naver SDK and reports success with no payload, skipping the base secret and name
 * checks.
 */
package com.brareno.sns.fragment.naver;

import com.navercorp.nid.NaverIdLoginSDK;

public class PPNaverLogoutFragment extends PPNaverFragment {

    @Override
    protected boolean run() {
        NaverIdLoginSDK.INSTANCE.logout();
        onSuccess(null);
        return true;
    }
}
