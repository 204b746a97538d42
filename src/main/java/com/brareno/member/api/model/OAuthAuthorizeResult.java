/*
 * Holds the result of an OAuth authorization step as strings: request parameters, account identity
 * and the provider's tokens. There are no setters and no constructor, so fields are filled only by
 * code in this package or by reflection. A field-based mapper matches keys to the snake_case field
 * names such as error_code, while the getters expose camelCase names.
 */
package com.brareno.member.api.model;

public class OAuthAuthorizeResult {

	/* =========================================================
     * OAuth 파라미터 관련
     * ========================================================= */
	String offline;			//refresh token 요청
	String code;
	String error_code;
	String error_message_detail;
	
	/* =========================================================
     * 기본관련
     * ========================================================= */
	String accountSrl;
	String mode;
	String userid;
	public String getAccountSrl() {
		return accountSrl;
	}
	public String getCode() {
		return code;
	}
	public String getMode() {
		return mode;
	}
	public String getUserid() {
		return userid;
	}
	
	/* =========================================================
     * OAuth 응답 관련
     * ========================================================= */
	String provider;
	String provider_access_token;
	String provider_refresh_token;
	public String getProvider() {
		return provider;
	}
	public String getProviderAccessToken() {
		return provider_access_token;
	}
	public String getProviderRefreshToken() {
		return provider_refresh_token;
	}
	public String getOffline() {
		return offline;
	}
	public String getErrorCode() {
		return error_code;
	}
	public String getErrorMessageDetail() {
		return error_message_detail;
	}
}
