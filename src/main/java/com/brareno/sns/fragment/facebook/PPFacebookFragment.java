/*
 * Shared Facebook setup that reports FACEBOOK, reads "pp_facebook_app_id", and in initialize
 * normalizes the app ID and configures the Facebook SDK only if it is not yet initialized.
 */
package com.brareno.sns.fragment.facebook;

import com.facebook.FacebookSdk;
import com.brareno.app.util.PPAppUtil;
import com.brareno.sns.fragment.PPSnsFragment;
import com.brareno.sns.model.SnsProvider;

/**
 * FacebookSDK를 사용하는 PPFacebookLoginFragment , PPFacebookLogoutFragment의 공통 부모 클래스입니다 <br>
 **/
abstract class PPFacebookFragment extends PPSnsFragment {
	@Override
	public SnsProvider getSnsProvider() {
		return SnsProvider.FACEBOOK;
	}

	@Override
	protected String getResourceAppId() {
		return "pp_facebook_app_id";
	}

	@Override
	protected void initialize() {
		// FACEBOOK APP ID
		if (mSnsAppId.startsWith("fb") || mSnsAppId.startsWith("FB")) {
			// Example: "fb123456" becomes "123456". The strip runs before the SDK check, so the ID
			// later placed in the login result is stripped even when the SDK was set up earlier.
			mSnsAppId = mSnsAppId.substring(2);
		}

		// If the SDK is already initialized, the rest is skipped.
		if (FacebookSdk.isInitialized()) return;

		String clientToken = PPAppUtil.getString(requireContext(), "pp_facebook_client_token");
		// The client token is optional; the same "fb"/"FB" strip applies only when it is present.
		if (clientToken != null && (clientToken.startsWith("fb") || clientToken.startsWith("FB"))) {
			clientToken = clientToken.substring(2);
		}

		FacebookSdk.setApplicationId(mSnsAppId);
		FacebookSdk.setClientToken(clientToken);
		// An init exception is only logged, and the base onCreate still goes on to call run().
		try {
			FacebookSdk.sdkInitialize(requireContext().getApplicationContext());
		} catch (Exception e) {
			logger.e("FacebookSdk.sdkInitialize() failed", e);
		}
	}
}
