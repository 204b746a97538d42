/*
 * Holds three YN flags for a device. allowAnonymousRegisterYn defaults to YN.Y and the other two
 * are null until set. imeiUsed has no setter, so only code in this package or reflection can
 * assign it.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

public class DeviceUsed {
	YN used;
	YN allowAnonymousRegisterYn = YN.Y;
	YN imeiUsed;
	public YN getUsed() {
		return used;
	}

	public void setUsed(YN used) {
		this.used = used;
	}

	public YN getAllowAnonymousRegister() {
		return allowAnonymousRegisterYn;
	}

	public void setAllowAnonymousRegisterYn(YN allowAnonymousRegisterYn) {
		this.allowAnonymousRegisterYn = allowAnonymousRegisterYn;
	}

	public YN getImeiUsed() {
		return imeiUsed;
	}

	@Override
	public String toString() {
		return "DeviceUsed [used=" + used + ", allowAnonymousRegisterYn="
				+ allowAnonymousRegisterYn + ", imeiUsed=" + imeiUsed + "]";
	}
	
}
