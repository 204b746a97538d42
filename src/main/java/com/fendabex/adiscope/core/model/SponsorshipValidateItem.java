/*
 * Holds the outcome of validating a sponsorship item: a valid flag, an error code that callers can
 * compare against the constants declared here, and a reason text.
 */
package com.fendabex.adiscope.core.model;

public class SponsorshipValidateItem {

    public SponsorshipValidateItem() {
    }

    public static final int ERROR_ITEM_NOT_FOUND = 1001;
    public static final int ERROR_ITEM_NOT_ACTIVE = 1002;
    public static final int ERROR_NOT_VALID_PERIOD = 1003;
    public static final int ERROR_TOTAL_ITEMS_EXHAUSTED = 1004;
    public static final int ERROR_TODAY_ITEMS_EXHAUSTED = 1005;
    public static final int ERROR_ALREADY_PARTICIPATED = 1006;
    public static final int ERROR_CREATE_PAYLOAD = 1008;
    public static final int ERROR_LANDING_URL = 1009;
    public static final int ERROR_INTERNAL_ERROR = 1010;

    /**
     * The fields are package-private with no setters, so only code in this package can fill them.
     * An instance nobody filled reads as not valid, with error code 0 and a null reason.
     */
    boolean valid;
    int errorCode;
    String errorReason;

    public boolean isValid() {
        return valid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    @Override
    public String toString() {
        return "SponsorshipValidateItem{" +
                "valid=" + valid +
                ", errorCode=" + errorCode +
                ", errorReason='" + errorReason + '\'' +
                '}';
    }
}
