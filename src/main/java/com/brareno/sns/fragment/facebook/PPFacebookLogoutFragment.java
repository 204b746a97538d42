/*
 * Logs the Facebook user out through LoginManager and reports success with a null result.
 */
package com.brareno.sns.fragment.facebook;

import com.facebook.login.LoginManager;

/**
 * 페이스북 로그아웃 처리
 */
public class PPFacebookLogoutFragment extends PPFacebookFragment {

	@Override
	protected boolean run() {
		LoginManager.getInstance().logOut();
		onSuccess(null);
		return true;
	}
}
