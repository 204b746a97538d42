/*
 * Carries a numeric error code and message through unchecked throws and renders both as JSON.
 * getMessage builds an object with response_code plus a value object from getErrorValue, which
 * subclasses override to add fields, so each override also shows up in the message text. The
 * code-only constructor leaves the message null.
 */
package com.brareno.base.exception;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class PPException extends RuntimeException implements Serializable {

    protected final int mErrorCode;

    protected final String mErrorMsg;

    public PPException(int errorCode) {
        super();
        mErrorCode = errorCode;
        mErrorMsg = null;
    }

    public PPException(int errorCode, Throwable cause) {
        super(cause);
        mErrorCode = errorCode;
        // The stored message is copied from the cause, so getErrorMsg reports the cause's text.
        mErrorMsg = cause.getMessage();
    }

    public PPException(String message, Throwable cause) {
        super(message, cause);
        // Without an explicit code, -1 is recorded; for example ("Load failed", cause) yields
        // response_code -1 with error_message "Load failed".
        mErrorCode = -1;
        mErrorMsg = message;
    }

    public PPException(int errorCode, String errorMsg) {
        super(errorMsg);
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public PPException(int errorCode, String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    /**
     * The Throwable message becomes the JSON text, e.g.
     * {"response_code":100,"value":{"error_message":"Timeout"}} for a timeout.
     */
    @Override
    public String getMessage() {
        JsonObject result = new JsonObject();
        result.addProperty("response_code", mErrorCode);
        result.add("value", getErrorValue());
        return result.toString();
    }

    public JsonObject getErrorValue() {
        JsonObject value = new JsonObject();
        value.addProperty("error_message", mErrorMsg);
        return value;
    }

}
