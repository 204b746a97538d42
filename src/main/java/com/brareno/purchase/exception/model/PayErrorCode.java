/*
 * Enum pairing each payment error name with a fixed numeric string code, which callers read
 * through the public code field when building purchase exceptions.
 */
package com.brareno.purchase.exception.model;

public enum PayErrorCode {
    API_ERR_PAY_NOT_FIRST("20023"),
    API_ERR_PAY_LIMIT_EXCEED("20015"),
    API_ERR_PAY_INVALID_ACCOUNT("20009"),
    API_ERR_PAY_ITEM_NOT_CONSUME("20018"),
    API_ERR_PAY_ITEM_NOT_EFFECT("20019"),
    API_ERR_PAY_ITEM_ALREADY_OWNED("20020"),
    API_ERR_PAY_VERIFY_TIMEOUT("20050"),
    API_ERR_PAY_VERIFY("20013"),
    API_ERR_PAY_WRONG_MEMBER("20016"),
    API_ERR_PAY_INVALID_PAY_ID("20002"),
    ;

    public final String code;
    PayErrorCode(String code) {
        this.code = code;
    }
}
