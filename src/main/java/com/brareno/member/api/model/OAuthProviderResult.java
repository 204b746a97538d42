/*
 * Read-only view of a linked OAuth provider, filled only by reflection or same-package code, since
 * there are no setters.
 */
package com.brareno.member.api.model;

public class OAuthProviderResult {
	String account_srl;
	String provider;
	String provider_client_id;
	String provider_access_token;
	String sso_yn;
	/**
	 * A Boolean wrapper stays null when no value was supplied; unboxing a null value to boolean
	 * throws NullPointerException.
	 */
	Boolean is_able_to_disconnect;
	public String getSsoYn() {
		return sso_yn;
	}
	public String getAccountSrl() {
		return account_srl;
	}
	public String getProvider() {
		return provider;
	}
	public String getProviderClientId() {
		return provider_client_id;
	}
	public String getProviderAccessToken() {
		return provider_access_token;
	}
	public Boolean getIsAbleToDisconnect() {
		return is_able_to_disconnect;
	}
	
}
