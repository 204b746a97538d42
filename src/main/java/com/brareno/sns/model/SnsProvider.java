/*
 * Lists the supported sign-in providers, each with the fully qualified names of its login
 * fragment, its logout fragment and a class from its vendor library. The names are plain strings,
 * so this enum compiles without those classes being present.
 */
package com.brareno.sns.model;

public enum SnsProvider {
	// 3rd party sns fragment 를 둠
	GOOGLE("com.brareno.sns.fragment.google.PPGoogleLoginFragment",
			"com.brareno.sns.fragment.google.PPGoogleLogoutFragment",
			"com.google.android.gms.auth.api.Auth"
	),
	FACEBOOK("com.brareno.sns.fragment.facebook.PPFacebookLoginFragment",
			"com.brareno.sns.fragment.facebook.PPFacebookLogoutFragment",
			"com.facebook.login.LoginManager"
	),
	NAVER("com.brareno.sns.fragment.naver.PPNaverLoginFragment",
			"com.brareno.sns.fragment.naver.PPNaverLogoutFragment",
			"com.navercorp.nid.NaverIdLoginSDK"
	);

	private final String loginClass;
	private final String logoutClass;
	private final String libClass;

	SnsProvider(String loginClass, String logoutClass, String libClass) {
		this.loginClass = loginClass;
		this.logoutClass = logoutClass;
		this.libClass = libClass;
	}

	public String getLoginClass() {
		return loginClass;
	}

	public String getLogoutClass() {
		return logoutClass;
	}

	public String getLibClass() {
		return libClass;
	}
}
