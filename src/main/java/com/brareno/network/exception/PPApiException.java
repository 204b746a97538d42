/*
 * Carries a failed API answer as a PPException with error code 300. It holds the result code,
 * message and error details, either copied from a JsonResult or given directly. getErrorValue
 * merges these fields into the JSON built by the PPException base, so they travel with the generic
 * error data.
 */
package com.brareno.network.exception;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.api.model.JsonResult;

import java.util.Map;

public class PPApiException extends PPException {
	private final static int PP_ERROR_CODE_REQUEST = 300;
	/**
	 * Result code used when the constructor receives a null JsonResult.
	 */
	private static final String PP_API_ERR_UNKNOWN = "999";

	private final String mResultCode;
	private final String mResultMsg;
	private final String mErrorHost;
	private final String mErrorMessage;
	private final String mErrorMessageDetail;
	private final Map<String, Object> mErrorParams;
	private final String mErrorTimestamp;
	private final String mErrorEnv;
	private final String mRespBody;

	/**
	 * Only the result code is known here; every detail field stays null, so PPNetworkError cannot
	 * show detail text for such an exception.
	 */
	public PPApiException(String resultCode) {
		super(PP_ERROR_CODE_REQUEST);

		mResultCode = resultCode;
		mResultMsg = null;
		mErrorHost = null;
		mErrorMessage = null;
		mErrorMessageDetail = null;
		mErrorParams = null;
		mErrorTimestamp = null;
		mErrorEnv = null;
		mRespBody = null;
	}

	public PPApiException(String resultCode, String resultMsg) {
		super(PP_ERROR_CODE_REQUEST);

		mResultCode = resultCode;
		mResultMsg = resultMsg;
		mErrorHost = null;
		mErrorMessage = null;
		mErrorMessageDetail = null;
		mErrorParams = null;
		mErrorTimestamp = null;
		mErrorEnv = null;
		mRespBody = null;
	}

	public PPApiException(JsonResult<?> jsonResult) {
		super(PP_ERROR_CODE_REQUEST);

		// A null envelope still yields an exception, with result code "999" and nothing else.
		if (jsonResult != null) {
			mResultCode = jsonResult.getResultCode();
			mResultMsg = jsonResult.getResultMsg();
			mErrorHost = jsonResult.getErrorHost();
			mErrorMessage = jsonResult.getErrorMessage();
			mErrorMessageDetail = jsonResult.getErrorMessageDetail();
			mErrorParams = jsonResult.getErrorParams();
			mErrorTimestamp = jsonResult.getErrorTimestamp();
			mErrorEnv = jsonResult.getErrorEnv();
			mRespBody = jsonResult.getRespBody();
		} else {
			mResultCode = PP_API_ERR_UNKNOWN;
			mResultMsg = null;
			mErrorHost = null;
			mErrorMessage = null;
			mErrorMessageDetail = null;
			mErrorParams = null;
			mErrorTimestamp = null;
			mErrorEnv = null;
			mRespBody = null;
		}
	}

	@Override
	public JsonObject getErrorValue() {
		// Fields are added onto the base object. Gson's addProperty stores a null string as JSON
		// null, so absent details still appear as keys.
		JsonObject result = super.getErrorValue();
		result.addProperty("result_code", mResultCode);
		result.addProperty("result_msg", mResultMsg);
		result.addProperty("error_host", mErrorHost);
		result.addProperty("error_message", mErrorMessage);
		result.addProperty("error_message_detail", mErrorMessageDetail);
		// The map is turned into Gson text and parsed back so that it nests as a JSON object
		// rather than a quoted string; a null map becomes JSON null.
		result.add("error_params", JsonParser.parseString(PPGsonManager.getInstance().toJson(mErrorParams)));
		result.addProperty("error_timestamp", mErrorTimestamp);
		result.addProperty("error_env", mErrorEnv);
		// mRespBody is not included here; it can be reached only through getRespBody.
		return result;
	}

	public String getResultCode() {
		return mResultCode;
	}

	public String getResultMsg() {
		return mResultMsg;
	}

	public String getErrorHost() {
		return mErrorHost;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public String getErrorMessageDetail() {
		return mErrorMessageDetail;
	}

	public Map<String, Object> getErrorParams() {
		return mErrorParams;
	}

	public String getErrorTimestamp() {
		return mErrorTimestamp;
	}

	public String getErrorEnv() {
		return mErrorEnv;
	}

	public String getRespBody() {
		return mRespBody;
	}
}
