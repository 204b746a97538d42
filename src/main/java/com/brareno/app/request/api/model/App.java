/*
 * Serializable model of one app's listing: ids, title, platform and feature flags as YN values,
 * dates, shop links, descriptions, price, points and title images keyed by size. Most members are
 * plain getters; the two shop-link and two description getters return "" instead of null, and
 * getImageUrl picks an image for a requested size. toString prints every field except publisher.
 */
package com.brareno.app.request.api.model;

import com.brareno.network.api.model.YN;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class App implements Serializable {
  /**
   * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
   */
  private static final long serialVersionUID = -542554398700687959L;

  private long appId;

  private String mobileLaunchInfo;

  private String appTitle;

  /**
   * Start values when nothing assigns these fields: Android and iOS off, adult auth on.
   */
  private YN androidYn = YN.N;
  private YN iosYn = YN.N;
  private YN adultAuthYn = YN.Y;

  private Date releaseDt;

  private YN leaderboardYn;
  private YN achievementYn;

  private long totalMembers;

  private String developerName;

  private Date lastLoginDt;

  private Date loginDt;

  private String shortShopUrl;

  private String shopUrl;

  private String longDesc;

  private String shortDesc;

  private String publisherName;

  /**
   * Keys are sizes written as decimal strings, which getImageUrl parses; values are the image URLs
   * returned for those sizes.
   */
  private Map<String, String> titleImgUrls = new HashMap<String, String>();

  private YN forumYn;

  private String ratingAvg;

  private int appPrice;

  private String appCategoryTitle;

  private int point;

  private YN installAppMissionYn;

  private Date lastUpdated;

  private String publisher;

  public String getDeveloperName() {
    return developerName;
  }

  public long getAppId() {
    return appId;
  }

  public String getMobileLaunchInfo() {
    return mobileLaunchInfo;
  }

  public String getAppTitle() {
    return appTitle;
  }

  public YN getAdultAuthYn() {
    return adultAuthYn;
  }

  public Date getReleaseDt() {
    return releaseDt;
  }

  public YN getLeaderboardYn() {
    return leaderboardYn;
  }

  public YN getAchievementYn() {
    return achievementYn;
  }

  public long getTotalMembers() {
    return totalMembers;
  }

  public Date getLastLoginDt() {
    return lastLoginDt;
  }

  public Date getLoginDt() {
    return loginDt;
  }

  public String getShortShopUrl() {
    return shortShopUrl != null ? shortShopUrl : "";
  }

  public String getShopUrl() {
    return shopUrl != null ? shopUrl : "";
  }

  public String getShortDesc() {
    return shortDesc != null ? shortDesc : "";
  }

  public String getLongDesc() {
    return longDesc != null ? longDesc : "";
  }

  @Override
  public String toString() {
    return "App [appId=" + appId + ", mobileLaunchInfo=" + mobileLaunchInfo
        + ", appTitle=" + appTitle + ", androidYn=" + androidYn + ", iosYn="
        + iosYn + ", adultAuthYn=" + adultAuthYn + ", releaseDt=" + releaseDt
        + ", leaderboardYn=" + leaderboardYn + ", achievementYn="
        + achievementYn + ", totalMembers=" + totalMembers
        + ", developerName=" + developerName + ", lastLoginDt="
        + lastLoginDt + ",loginDt=" + loginDt + ", shortShopUrl=" + shortShopUrl
        + ", shopUrl=" + shopUrl + ", longDesc=" + longDesc + ", shortDesc="
        + shortDesc + ", publisherName=" + publisherName
        + ", titleImgUrls=" + titleImgUrls
        + ", forumYn=" + forumYn + ", ratingAvg=" + ratingAvg
        + ", appPrice=" + appPrice + ", appCategoryTitle=" + appCategoryTitle
        + ", point=" + point + ", installAppMissionYn=" + installAppMissionYn
        + ", lastUpdated=" + lastUpdated
        + "]";
  }

  /**
   * Picks the largest size not above the requested one, else the largest available size; null when
   * there are no images.
   */
  public String getImageUrl(int size) {
    if (titleImgUrls == null || titleImgUrls.isEmpty())
      return null;

    ArrayList<Integer> availableSizes = new ArrayList<>();

    Iterator<String> iter = titleImgUrls.keySet().iterator();
    while (iter.hasNext()) {
      // A non-numeric key throws NumberFormatException.
      availableSizes.add(Integer.parseInt(iter.next()));
    }

    // Descending order makes the first size <= size the largest that fits. With keys "64", "128",
    // "512" and size 200 the order is 512, 128, 64 and 128 is chosen; with size 32 nothing fits,
    // so the 512 image is returned.
    Collections.sort(availableSizes);
    Collections.reverse(availableSizes);

    int selectedImageSize = 0;
    for (Integer s : availableSizes) {
      if (s <= size) {
        selectedImageSize = s;
        break;
      }
    }

    // 0 doubles as "nothing fits", so a key of "0" that fits is treated the same way and yields
    // the largest image.
    if (selectedImageSize == 0) {
      if (!availableSizes.isEmpty())
        return titleImgUrls.get(availableSizes.get(0).toString());
      else
        return null;
    }

    return titleImgUrls.get(Integer.toString(selectedImageSize));
  }

  public YN getAndroidYn() {
    return androidYn;
  }

  public YN getIosYn() {
    return iosYn;
  }

  public String getPublisherName() {
    return publisherName;
  }

  public YN getForumYn() {
    return forumYn;
  }

  public String getRatingAvg() {
    return ratingAvg;
  }

  public int getAppPrice() {
    return appPrice;
  }

  public String getAppCategoryTitle() {
    return appCategoryTitle;
  }

  public int getPoint() {
    return point;
  }

  public YN getInstallAppMissionYn() {
    return installAppMissionYn;
  }

  public Date getLastUpdated() {
    return lastUpdated;
  }

  public String getPublisher() {
    return publisher;
  }
}
