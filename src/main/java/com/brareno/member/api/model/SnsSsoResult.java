/*
 * Holds a result made of an ssoYn flag, an account, a provider, an access token and a disconnect
 * flag, each set and read independently. The accessors for accountSrl are spelled setAccoutSrl and
 * getAccoutSrl, so callers must use those names.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

public class SnsSsoResult {
	private YN ssoYn;
	private String accountSrl;
	private String provider;
	private String providerAccessToken;
	/**
	 * A primitive boolean, so it reads false until setIsAbleToDisconnect runs.
	 */
	private boolean isAbleToDisconnect;
	public void setSsoYn(YN ssoYn) {
		this.ssoYn = ssoYn;
	}
	public YN getSsoYn() {
		return ssoYn;
	}
	public void setIsAbleToDisconnect(boolean isAbleToDisconnect) {
		this.isAbleToDisconnect =  isAbleToDisconnect;
	}
	public boolean getIsAbleToDisconnect() {
		return isAbleToDisconnect;
	} 
	public void setAccoutSrl(String accountSrl) {
		this.accountSrl = accountSrl;
	}
	public String getAccoutSrl() {
		return accountSrl;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getProvider() {
		return provider;
	}
	public void setProviderAccessToken(String providerAccessToken) {
		this.providerAccessToken = providerAccessToken;
	}
	public String getProviderAccessToken() {
		return providerAccessToken;
	}
	/**
	 * Prints only accountSrl, provider and providerAccessToken; ssoYn and isAbleToDisconnect are
	 * left out.
	 */
	@Override
	public String toString() {
		return "SnsSsoResult [accountSrl=" + accountSrl + ", provider="
				+ provider + ", providerAccessToken=" + providerAccessToken
				+ "]";
	}
	
}
