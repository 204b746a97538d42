// Stand-in for the Naver login SDK's error codes (com.navercorp.nid:oauth, not on Maven Central).
package com.navercorp.nid.oauth;

public enum NidOAuthErrorCode {
    NONE("none"),
    CLIENT_ERROR_NO_CLIENTID("no_client_id");

    private final String code;

    NidOAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
