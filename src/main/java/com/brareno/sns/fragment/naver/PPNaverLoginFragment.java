/*
 * Runs Naver login. After the base checks pass, it launches the SDK's authentication activity. On
 * return it either fetches the user profile or sorts the SDK's last error into a cancel or a
 * failure. A successful profile call builds an SnsLoginInfo holding the provider, app id, Naver
 * user id and access token, and delivers it to onSuccess as JSON.
 */
package com.brareno.sns.fragment.naver;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.NidOAuthLogin;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfileResponse;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.model.SnsLoginInfo;

import java.util.Locale;

public class PPNaverLoginFragment extends PPNaverFragment {
    @Override
    protected boolean run() {
        if (!super.run()) {
            return false;
        }

        ActivityResultLauncher<Intent> intentActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int resultCode = result.getResultCode();

                    // Any result code other than RESULT_CANCELED counts as a completed login and
                    // leads to the profile request.
                    if (resultCode != Activity.RESULT_CANCELED) {
                        onLoginSuccess();
                    } else {
                        onFailure();
                    }
                }
        );

        NaverIdLoginSDK.INSTANCE.authenticate(requireActivity(), intentActivityResultLauncher);

        return true;
    }

    private void onLoginSuccess() {
        new NidOAuthLogin().callProfileApi(new NidProfileCallback<NidProfileResponse>() {
            @Override
            public void onSuccess(NidProfileResponse nidProfileResponse) {
                if (nidProfileResponse.getProfile() != null) {
                    SnsLoginInfo snsLoginInfo = new SnsLoginInfo(getSnsProvider(), mSnsAppId);
                    snsLoginInfo.setId(nidProfileResponse.getProfile().getId());
                    snsLoginInfo.setAccessToken(NaverIdLoginSDK.INSTANCE.getAccessToken());
                    // Qualified with the fragment so the fragment's onSuccess runs, not this
                    // callback's own onSuccess.
                    PPNaverLoginFragment.this.onSuccess(PPGsonManager.getInstance().toJson(snsLoginInfo));
                } else {
                    onFail(new PPSnsException(getSnsProvider(), "request user profile fail, profile is null"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                onFail(new PPSnsException(getSnsProvider(),
                        String.format(Locale.getDefault(), "request user profile fail, httpStatus : %d, message : %s", i, s)));
            }

            @Override
            public void onError(int i, String s) {
                // This resolves to the callback's own two-argument onFailure, so errors are
                // reported exactly like HTTP failures.
                onFailure(i, s);
            }
        });
    }

    private void onFailure() {
        String error = NaverIdLoginSDK.INSTANCE.getLastErrorCode().getCode();
        String errorDesc = NaverIdLoginSDK.INSTANCE.getLastErrorDescription();

        // this error is ignored without reporting a result
        if (error.equals("activity_is_single_task")) {
            return;
        }

        // A cancel is either the user_cancel code or access_denied with the exact description
        // "Canceled By User". Every other code, including access_denied with any other
        // description, is reported as a failure.
        if (error.equals("user_cancel") || (error.equals("access_denied") && errorDesc != null && errorDesc.equals("Canceled By User"))) {
            onCancel();
        } else {
            onFail(new PPSnsException(getSnsProvider(), String.format("errorCode: %s, errorDesc : %s", error, errorDesc)));
        }
    }
}
