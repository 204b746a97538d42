/*
 * Shared Google setup that reports GOOGLE and reads "pp_google_app_id". Its initialize checks
 * Google Play services and creates the CredentialManager kept for subclasses only when the check
 * passes.
 */
package com.brareno.sns.fragment.google;

import androidx.credentials.CredentialManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.sns.fragment.PPSnsFragment;
import com.brareno.sns.model.SnsProvider;

/**
 * Google SDK를 사용하는 PPGoogleLoginFragment , PPGoogleLogoutFragment의 공통 부모 클래스입니다 <br>
 */
abstract class PPGoogleFragment extends PPSnsFragment {

    /**
     * This static field hides the base class logger, so code in this class logs under
     * PPGoogleFragment.
     */
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPGoogleFragment.class);
    protected CredentialManager credentialManager;

    @Override
    public SnsProvider getSnsProvider() {
        logger.d("getSnsProvider");
        return SnsProvider.GOOGLE;
    }

    @Override
    protected String getResourceAppId() {
        logger.d("getResourceAppId");
        return "pp_google_app_id";
    }

    @Override
    protected void initialize() {
        logger.d("initialize");
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this.requireContext());
        boolean isAvailable = resultCode == ConnectionResult.SUCCESS;
        logger.d("isAvailable" + isAvailable);
        // When services are unavailable, it only logs and returns, leaving credentialManager null.
        // The base onCreate still calls run() afterward.
        if (!isAvailable) {
            // The two branches differ only in the warning they log; no resolution dialog is shown
            // to the user.
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                logger.w("check GooglePlayService resultCode : %d", resultCode);
            } else {
                logger.w("check GooglePlayService This device is not supported.");
            }
            return;
        }
        credentialManager = CredentialManager.create(requireActivity());
    }
}
