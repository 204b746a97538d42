package com.fendabex.adiscope.core.model.offerwallv2.response;

/** The answer to an inquiry with a screenshot: code 1 when taken, else what to tell the user. */
public class InquiryResult {
    int code;
    String title;
    String message;

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
