/*
 * Reports an HTTP or transport failure as a PPException with error code 200, keeping the HTTP
 * status and the server's error stream when there is one.
 */
package com.brareno.network.exception;

import com.google.gson.JsonObject;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPStreamUtil;

import java.io.InputStream;

public class PPNetworkException extends PPException {
	private final static int PP_ERROR_CODE_REQUEST = 200;

	private final int mResponseCode;
	private final InputStream mErrorStream;

	public PPNetworkException(final int responseCode, final InputStream errorStream) {
		super(PP_ERROR_CODE_REQUEST, "Http Request Error");
		this.mResponseCode = responseCode;
		this.mErrorStream = errorStream;
	}

	public PPNetworkException(final String additionalMessage, final Throwable cause) {
		// The message joins both parts with ", " after the cause's message; cause must not be
		// null. responseCode is 0 and there is no stream.
		super(PP_ERROR_CODE_REQUEST, additionalMessage + ", " + cause.getMessage(), cause);
		this.mResponseCode = 0;
        this.mErrorStream = null;
	}

	@Override
	public JsonObject getErrorValue() {
		JsonObject result = super.getErrorValue();

        // Reading consumes the stream, so a second call finds it already read. A read failure is
        // printed, and the result is returned without response_message.
        if (mErrorStream != null) {
            try {
                result.addProperty("response_message",
                        PPStreamUtil.readStreamToString(mErrorStream));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		return result;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public InputStream getErrorStream() {
		return mErrorStream;
	}
}
