/*
 * Holds the envelope of an API answer: a result code and message, error details, and the typed
 * payload in value. PPApiException copies these fields when a call fails, and the raw response
 * text can be attached afterwards with setRespBody.
 */
package com.brareno.network.api.model;

import java.util.Map;

public class JsonResult<T> {
    private String resultCode;
    private String resultMsg;
    private Map<String, Object> errorParams;
    /**
     * No constructor or setter here assigns value; the error-detail constructor leaves it null.
     */
    private T value;
    /**
     * Neither constructor sets this; only setRespBody fills it.
     */
    private String respBody;

    private String errorHost;
    private String errorTimestamp;
    private String errorMessage;
    private String errorMessageDetail;
    private String errorEnv;

    public JsonResult() {

    }

    public JsonResult(String resultCode, String resultMsg, Map<String, Object> errorParams,
                      String errorHost, String errorTimestamp, String errorMessage, String errorMessageDetail, String errorEnv) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.errorParams = errorParams;

        this.errorHost = errorHost;
        this.errorTimestamp = errorTimestamp;
        this.errorMessage = errorMessage;
        this.errorMessageDetail = errorMessageDetail;
        this.errorEnv = errorEnv;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public Map<String, Object> getErrorParams() {
        return errorParams;
    }

    public T getValue() {
        return value;
    }

    public String getRespBody() {
        return respBody;
    }

    public void setRespBody(String respBody) {
        this.respBody = respBody;
    }

    public String getErrorHost() {
        return errorHost;
    }

    public String getErrorTimestamp() {
        return errorTimestamp;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }

    public String getErrorEnv() {
        return errorEnv;
    }

    @Override
    public String toString() {
        // Prints only the raw body, so the output reads "JsonResult : null" until setRespBody is
        // called.
        return "JsonResult : " + this.respBody;
    }
}
