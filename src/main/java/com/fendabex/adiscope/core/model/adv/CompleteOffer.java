/*
 * Read-only result of completing an offer: a numeric code, a success flag, a message and a
 * title/message pair for the client, with constants for three error codes.
 */
package com.fendabex.adiscope.core.model.adv;

public class CompleteOffer {
    public static final int ERR_DUPLICATE_TRANSACTION = 3100; // 3100 : 중복 트렌젝션 에러
    public static final int ERR_NOT_ATTEND = 4100; // 4100 : 미참여 에러
    public static final int ERR_CAMPAIGN_END = 6100; // 6100 : 캠페인 종료 에러
    /**
     * These fields have only getters here, so they are filled from within this package or by
     * reflection. Compare code with the ERR_ constants to tell the failure cases apart.
     */
    int code;
    boolean result;
    String message;

    String clientTitle;
    String clientMessage;

    public String getClientMessage() {
        return clientMessage;
    }

    public String getClientTitle() {
        return clientTitle;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isResult() {
        return result;
    }

    @Override
    public String toString() {
        return "CompleteOffer{" +
                "code=" + code +
                ", result=" + result +
                ", message='" + message +
                ", clientTitle='" + clientTitle +
                ", clientMessage='" + clientMessage +
                '\'' +
                '}';
    }
}
