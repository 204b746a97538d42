package com.brareno.sns.exception;

import com.google.gson.JsonObject;
import com.brareno.base.exception.PPException;
import com.brareno.sns.model.SnsProvider;

import java.io.Serializable;

/**
 * PPSnsException 은 SNS인증 과정에서 발생한 exception을 포함한 애러입니다.
 */
public class PPSnsException extends PPException implements Serializable {
	/**
	 * Every SNS failure uses error code 600. Callers can tell providers apart only by the
	 * "sns_provider" field that getErrorValue() adds.
	 */
	private static final int PP_ERROR_CODE_REQUEST = 600;

	private final SnsProvider mSnsProvider;

	/**
	 * Constructor
	 * @param providerName sns 공급자
	 * @param message Error 메세지
	 */
	public PPSnsException(SnsProvider providerName, String message) {
		super(PP_ERROR_CODE_REQUEST, message);
		mSnsProvider = providerName;
	}

    /**
	 * Constructor
	 * @param providerName sns 공급자
	 * @param message Error 메세지
	 * @param e 기존 exception
     */
	public PPSnsException(SnsProvider providerName, String message, Throwable e) {
		super(PP_ERROR_CODE_REQUEST, message, e);
		mSnsProvider = providerName;
	}

	@Override
	public JsonObject getErrorValue() {
		JsonObject json = super.getErrorValue();
		// The provider must be non-null, because name() is called on it here.
		json.addProperty("sns_provider", mSnsProvider.name());
		return json;
	}
}
