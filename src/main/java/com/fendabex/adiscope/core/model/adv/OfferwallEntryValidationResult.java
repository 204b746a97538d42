package com.fendabex.adiscope.core.model.adv;

/** Whether the user may enter the offerwall, and what to tell when not. */
public class OfferwallEntryValidationResult {
    boolean result;
    int code;
    String message;
    String clientTitle;
    String clientMessage;

    public boolean isResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getClientTitle() {
        return clientTitle;
    }

    public String getClientMessage() {
        return clientMessage;
    }
}
