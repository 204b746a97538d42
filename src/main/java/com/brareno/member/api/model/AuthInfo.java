/*
 * Carries an authorization status bundle: a status string, a limit flag with a count, a list of
 * AuthId entries, an adult-auth requirement flag and a token. The booleans start false, limitCount
 * starts at 0 and the object fields start null.
 */
package com.brareno.member.api.model;

import java.io.Serializable;
import java.util.List;

public class AuthInfo implements Serializable {
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 5309364721203210844L;

	private String ciStatus;
	private boolean pmangidLimit;
	private List<AuthId> pmangids;
	private int limitCount;
	private boolean requireAdultAuth;
	private String token;

	public boolean isRequireAdultAuth() {
		return requireAdultAuth;
	}

	public void setRequireAdultAuth(boolean requireAdultAuth) {
		this.requireAdultAuth = requireAdultAuth;
	}

	public String getCiStatus() {
		return ciStatus;
	}

	public void setCiStatus(String ciStatus) {
		this.ciStatus = ciStatus;
	}

	public boolean isPmangidLimit() {
		return pmangidLimit;
	}

	public void setPmangidLimit(boolean pmangidLimit) {
		this.pmangidLimit = pmangidLimit;
	}

	public List<AuthId> getPmangids() {
		return pmangids;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through
	 * getPmangids.
	 */
	public void setPmangids(List<AuthId> pmangids) {
		this.pmangids = pmangids;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
