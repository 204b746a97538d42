/*
 * Implements the external account flows on top of PPLoginApi, wrapping the caller's callback so
 * side effects run before results are passed on. A login failure with the person-cert-limit code
 * also triggers the logout callback's success path. Logout skips the network when no one is logged
 * in, and a successful unregister continues into logout.
 */
package com.brareno.external.internal;

import android.app.Activity;

import com.brareno.PPLoginCallback;
import com.brareno.PPLogoutCallback;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.external.PPExternal;
import com.brareno.external.api.PPLoginApi;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

public class PPExternalImpl implements PPExternal {

	@Override
	public void login(final Activity activity, final String provider, final String provider_user_srl, final String provider_access_token, String ci, String ci_issue_date, PPCallback<LoginResult> callback) {
		PPLoginApi.requestLogin(provider, provider_user_srl, provider_access_token, ci, ci_issue_date, new PPLoginCallback(activity, callback) {
			@Override public void onFail(PPException e) {
				if(e instanceof PPApiException) {
					PPApiException ae = (PPApiException) e;
					if(ErrorCode.API_ERR_PERSON_CERT_LIMIT.code.equals(ae.getResultCode())) {
						// A fresh PPCallback is passed here, so this logout handling reports to no
						// caller; the original failure still goes on through super.onFail.
						new PPLogoutCallback(activity, new PPCallback<Boolean>()).onSuccess(true);
					}
				}
				super.onFail(e);
			}
		});
	}

	@Override
	public void logout(Activity activity, String provider, PPCallback<Boolean> callback) {
		PPAuth auth = PPAuth.Factory.getInstance();
		if(!auth.isLogin()){
			// Being logged out already counts as success, so the result is reported without
			// sending a request.
			callback.onSuccess(true);
		}
		else {
			PPLoginApi.requestLogout(provider, new PPLogoutCallback(activity, callback));
		}
	}

	@Override
	public void unregister(final Activity activity, final String provider, final PPCallback<Boolean> callback) {
		PPLoginApi.requestUnregister(provider, new PPCallback<Boolean>(callback) {
			@Override
			public void onSuccess(Boolean result) {
				// The unregister result itself is dropped; the outcome passed on is that of the
				// following logout, delivered to mCallback.
				PPExternalImpl.this.logout(activity, provider, mCallback);
			}
		});
	}

	@Override
	public void revoke(String provider, PPCallback<Boolean> callback) {
		PPLoginApi.requestRevoke(provider, callback);
	}
}
