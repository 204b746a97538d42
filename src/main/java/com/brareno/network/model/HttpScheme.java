package com.brareno.network.model;

/**
 * 서버 연결을 위한 http scheme
 */
public enum HttpScheme {
    /**
     * The lower-cased name becomes the URI scheme. The LOCAL server always uses HTTP instead.
     */
    HTTP,
    HTTPS
}
