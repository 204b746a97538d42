/*
 * Groups three string identifiers for one account as a mutable, serializable bean; all start null
 * and are set and read independently through getters and setters.
 */
package com.brareno.member.api.model;

import java.io.Serializable;

public class AuthId implements Serializable {
	private String accountSrl;
	private String snsCd;
	private String pmangId;

	public String getAccountSrl() {
		return accountSrl;
	}

	public void setAccountSrl(String accountSrl) {
		this.accountSrl = accountSrl;
	}

	public String getSnsCd() {
		return snsCd;
	}

	public void setSnsCd(String snsCd) {
		this.snsCd = snsCd;
	}

	public String getPmangId() {
		return pmangId;
	}

	public void setPmangId(String pmangId) {
		this.pmangId = pmangId;
	}

}
