package com.brareno.purchase.google.model;

/**
 * Error code for Google Play
 */
public enum GoogleErrorCode {
    /**
     * Google Inapp API Version is not supported for the type of requested item
     */
    API_ERR_PAY_GOOGLE_NOT_SUPPORTED("20010"),

    /**
     * Google Play Billing : Item Unavailable
     */
    API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE("20001"),


    /**
     * Google Play Billing : Developer Error
     */
    API_ERR_PAY_GOOGLE_DEVELOPER("20011"),

    /**
     * Google Play Billing : Error
     */
    API_ERR_PAY_GOOGLE_ERROR("20017"),

    /**
     * Google Play Billing : Item not owned
     */
    API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED("20012"),

    /**
     * Google Play Billing : Unknown exception
     */
    API_ERR_PAY_GOOGLE_UNKNOWN("20021"),

    /**
     * Google Play Billing : Async Operation is in Progress
     */
    API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS("20025");

    /**
     * Kept as a string so it is compared with equals, the same way result codes are compared
     * elsewhere.
     */
    public final String code;

    GoogleErrorCode(String code) {
        this.code = code;
    }
}
