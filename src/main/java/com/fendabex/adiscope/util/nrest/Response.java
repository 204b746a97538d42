package com.fendabex.adiscope.util.nrest;

/**
 * Fields are fixed at creation through create; there are no setters.
 */
public final class Response<T> {
    private int code;
    private T body;
    private String rawBody;
    private String errorBody;
    private String contentType;
    private int contentLength;

    /**
     * errorBody holds the raw text of a failed response, while body holds the converted success
     * payload.
     */
    private Response(int code, T body, String rawBody, String errorBody, String contentType, int contentLength) {
        this.code = code;
        this.body = body;
        this.rawBody = rawBody;
        this.errorBody = errorBody;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    public static <T> Response<T> create(int code, T body, String rawBody, String errorBody, String contentType, int contentLength) {
        return new Response<>(code, body, rawBody, errorBody, contentType, contentLength);
    }

    /** Returns the converted response body. */
    public T body() {
        return body;
    }

    /** Returns the HTTP status code. */
    public int code() {
        return code;
    }

    /** Returns the raw response body of a failed response. */
    public String errorBody() {
        return errorBody;
    }

    /** Returns true if code() is in the range [200..300). */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    /** Returns the HTTP status message; always empty. */
    public String message() {
        return "";
    }

    @Override
    public String toString() {
        return "Response{isSuccessful="+isSuccessful()+", code=" + code +
                ", body=" + body +
                ", rawBody='" + rawBody + '\'' +
                ", errorBody='" + errorBody + '\'' +
                ", contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength + '}';
    }
}
