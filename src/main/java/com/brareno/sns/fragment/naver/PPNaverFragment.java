/*
 * Shared base for the Naver login and logout fragments. It reports the Naver provider, loads the
 * app secret and app name strings, and initializes the Naver login SDK with them and the inherited
 * app id. run() is the guard that subclasses call first: it fails with a PPInitException when
 * either string was missing.
 */
package com.brareno.sns.fragment.naver;

import android.util.Log;
import android.view.WindowManager;

import com.navercorp.nid.NaverIdLoginSDK;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLoggerImpl;
import com.brareno.sns.fragment.PPSnsFragment;
import com.brareno.sns.model.SnsProvider;

abstract class PPNaverFragment extends PPSnsFragment {
    private String mAppSecret;
    private String mAppName;

    @Override
    public SnsProvider getSnsProvider() {
        return SnsProvider.NAVER;
    }

    @Override
    protected String getResourceAppId() {
        return "pp_naver_app_id";
    }

    @Override
    protected void initialize() {
        mAppSecret = PPAppUtil.getString(requireContext(), "pp_naver_app_secret");
        mAppName = PPAppUtil.getString(requireContext(), "pp_naver_app_name");

        // If either string is missing, the SDK is left uninitialized and run() later reports which
        // one.
        if (mAppSecret == null || mAppName == null) return;

        // SDK developer logs are on only when the app logger accepts debug level.
        NaverIdLoginSDK.INSTANCE.showDevelopersLog(PPLoggerImpl.isLoggableLevel(Log.DEBUG));
        NaverIdLoginSDK.INSTANCE.initialize(requireContext(), mSnsAppId, mAppSecret, mAppName);
    }

    @Override
    public void onResume() {
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    protected boolean run() {
        // The secret is checked before the name, so only the first missing value is reported.
        if (mAppSecret == null) {
            onFail(new PPInitException("Invalid App Secret in AndroidMenifest.xml, insert meta-data " + "com.brareno.sns.Naver.ClientSecret"));
            return false;
        }

        if (mAppName == null) {
            onFail(new PPInitException("Invalid App Name in AndroidMenifest.xml, insert meta-data " + "com.brareno.sns.Naver.ClientName"));
            return false;
        }

        return true;
    }
}
