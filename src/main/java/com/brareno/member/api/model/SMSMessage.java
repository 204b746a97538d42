/*
 * Pairs an SMS message text with a YN flag; both start null, and toString prints them for logging.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

/**
 * SMS 메시지 정보
 */
public class SMSMessage {
	/**
	 * 메시지내용
	 */
	private String message;
	/**
	 * 설정한 클라이언트에서 메시지를 발송할지 여부
	 */
	private YN useClientSms;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns null, not N, when the flag was never set.
	 */
	public YN getUseClientSms() {
		return useClientSms;
	}

	public void setUseClientSms(YN useClientSms) {
		this.useClientSms = useClientSms;
	}

	@Override
	public String toString() {
		return "SMSMessage [message=" + message + ", useClientSms="
				+ useClientSms + "]";
	}


}
