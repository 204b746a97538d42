package com.brareno.network.model;

/**
 * 서버 연결을 위한 http method
 */
public enum HttpMethod {
    /**
     * The name is sent verbatim as the HTTP request method.
     */
    GET,
    POST,
    PUT,
    DELETE
}
