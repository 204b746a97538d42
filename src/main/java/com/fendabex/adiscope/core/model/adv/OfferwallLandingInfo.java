/*
 * Read-only response for landing on an offerwall campaign: a result code, a success flag,
 * messages, the network and the URL to open, plus an optional replacement campaign.
 * campaignRemove, refreshCampaign and refreshActionUrl carry the replacement data. The error
 * constants repeat CompleteOffer's values 3100, 4100 and 6100.
 */
package com.fendabex.adiscope.core.model.adv;

public class OfferwallLandingInfo {
    public static final int ERR_DUPLICATE_TRANSACTION = 3100; // 3100 : 중복 트렌젝션 에러
    public static final int ERR_NOT_ATTEND = 4100; // 4100 : 미참여 에러
    public static final int ERR_CAMPAIGN_END = 6100; // 6100 : 캠페인 종료 에러
    int code;
    boolean result;
    String message;
    String clientTitle;
    String clientMessage;
    String network;
    String actionUrl;
    /**
     * Nothing here ties this flag to refreshCampaign or refreshActionUrl being set. Callers should
     * null-check both before use.
     */
    boolean campaignRemove;
    OfferwallItem refreshCampaign;
    String refreshActionUrl;

    public String getActionUrl() {
        return actionUrl;
    }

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

    public String getNetwork() {
        return network;
    }

    public String getRefreshActionUrl() {
        return refreshActionUrl;
    }

    public OfferwallItem getRefreshCampaign() {
        return refreshCampaign;
    }

    public boolean isCampaignRemove() {
        return campaignRemove;
    }

    public boolean isResult() {
        return result;
    }

    @Override
    public String toString() {
        return "OfferwallLandingInfo{" +
                "code=" + code +
                ", result=" + result +
                ", message='" + message + '\'' +
                ", network='" + network + '\'' +
                ", clientTitle='" + clientTitle + '\'' +
                ", clientMessage='" + clientMessage + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", campaignRemove=" + campaignRemove +
                ", refreshCampaign=" + refreshCampaign +
                ", refreshActionUrl='" + refreshActionUrl + '\'' +
                '}';
    }
}
