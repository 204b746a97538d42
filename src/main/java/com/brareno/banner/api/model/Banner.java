/*
 * Banner entry as returned by the banner endpoints and read back through Gson. Its fields are
 * non-final and have getters but no setters, so their values only come from deserialization.
 */
package com.brareno.banner.api.model;

import com.brareno.network.api.model.YN;

import java.util.Date;
import java.util.List;

public class Banner {
    /**
     * Primitive fields such as this one, appBannerId and hideDays read as 0 when absent from the
     * JSON.
     */
    private long appId;
    /**
     * YN flag; it stays null when the key is missing.
     */
    private YN singleYn;
    private List<String> keywords;
    private String title;
    private Date endDt;
    private String htmlUrl;
    private String imgUrl;
    private String linkUrl;
    private long appBannerId;
    private String appBannerCd;
    private Date startDt;
    private Date updDt;
    private Date crtDt;
    private YN innerWebYn;    // 인앱 브라우저 적용 유/무    Y,  N
    private int hideDays;

    public long getAppId() {
        return appId;
    }

    public YN getSingleYn() {
        return singleYn;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getTitle() {
        return title;
    }

    public Date getEndDt() {
        return endDt;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public long getAppBannerId() {
        return appBannerId;
    }

    public String getAppBannerCd() {
        return appBannerCd;
    }

    public Date getStartDt() {
        return startDt;
    }

    public Date getUpdDt() {
        return updDt;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    /**
     * The getter name differs from the field innerWebYn; reflection-based mapping goes by the
     * field name, so renaming the field changes which JSON key fills it.
     */
    public YN getInnerWebViewYn() {
        return innerWebYn;
    }

    public int getHideDays() {
        return hideDays;
    }

    @Override
    public String toString() {
        // The label says AppBanner and innerWebViewYn even though the class and field names
        // differ.
        return "AppBanner ( appId = " + appId + "    singleYn = " + singleYn + "    keywords = " + keywords + "    title = " + title
                + "    endDt = " + endDt + "    htmlUrl = " + htmlUrl + "    imgUrl = " + imgUrl + "    linkUrl = " + linkUrl
                + "    appBannerId = " + appBannerId + "    appBannerCd = " + appBannerCd + "    startDt = " + startDt + "    updDt = " + updDt
                + "    crtDt = " + crtDt + "    innerWebViewYn =" + innerWebYn + "    hideDays =" + hideDays + "     )";
    }
}
