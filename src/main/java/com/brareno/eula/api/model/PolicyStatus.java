/*
 * Data holder for the consent state returned by PPEulaApi.requestEulaState, with one getter and
 * setter per field and a toString that prints every field. PPEulaImpl reads the YN flags and the
 * advertising date to refresh its local cache. It uses showEulaBanner to decide whether the policy
 * screen must be shown again.
 */
package com.brareno.eula.api.model;

import com.brareno.network.api.model.YN;

import java.util.Date;

/**
 * 정책 업데이트 이력.
 */
public class PolicyStatus {
  String publisher;

  /**
   * PPEulaImpl compares each flag with YN.Y, so a null flag counts the same as not agreed.
   */
  YN mobileServiceEulaYn;
  YN privacyEulaYn;
  YN pmangEulaYn;
  YN thirdPrivacyEulaYn;
  /**
   * Date fields may be null; PPEulaImpl checks adTermsAgreeDt for null before converting it to
   * milliseconds.
   */
  Date thirdPrivacyEulaDt;
  YN marketingEulaYn;
  YN adTermsAgreeYn;
  YN adNightAgreeYn;
  Date adTermsAgreeDt;
  Date adNightAgreeDt;
  /**
   * When this is YN.Y, PPEulaImpl skips caching the other flags and reopens the publisher policy
   * screen.
   */
  YN showEulaBanner;

  public String getPublisher() {
    return publisher;
  }

  public void setPublisher(String publisher) {
    this.publisher = publisher;
  }

  public YN getPmangEulaYn() {
    return pmangEulaYn;
  }

  public void setPmangEulaYn(YN pmangEulaYn) {
    this.pmangEulaYn = pmangEulaYn;
  }

  public YN getMobileServiceEulaYn() {
    return mobileServiceEulaYn;
  }

  public void setMobileServiceEulaYn(YN mobileServiceEulaYn) {
    this.mobileServiceEulaYn = mobileServiceEulaYn;
  }

  public YN getPrivacyEulaYn() {
    return privacyEulaYn;
  }

  public void setPrivacyEulaYn(YN privacyEulaYn) {
    this.privacyEulaYn = privacyEulaYn;
  }

  public YN getThirdPrivacyEulaYn() {
    return thirdPrivacyEulaYn;
  }

  public void setThirdPrivacyEulaYn(YN thirdPrivacyEulaYn) {
    this.thirdPrivacyEulaYn = thirdPrivacyEulaYn;
  }

  public Date getThirdPrivacyEulaDt() {
    return thirdPrivacyEulaDt;
  }

  public void setThirdPrivacyEulaDt(Date thirdPrivacyEulaDt) {
    this.thirdPrivacyEulaDt = thirdPrivacyEulaDt;
  }

  public YN getMarketingEulaYn() {
    return marketingEulaYn;
  }

  public void setMarketingEulaYn(YN marketingEulaYn) {
    this.marketingEulaYn = marketingEulaYn;
  }

  public YN getAdTermsAgreeYn() {
    return adTermsAgreeYn;
  }

  public void setAdTermsAgreeYn(YN adTermsAgreeYn) {
    this.adTermsAgreeYn = adTermsAgreeYn;
  }

  public YN getAdNightAgreeYn() {
    return adNightAgreeYn;
  }

  public void setAdNightAgreeYn(YN adNightAgreeYn) {
    this.adNightAgreeYn = adNightAgreeYn;
  }

  public Date getAdTermsAgreeDt() {
    return adTermsAgreeDt;
  }

  public void setAdTermsAgreeDt(Date adTermsAgreeDt) {
    this.adTermsAgreeDt = adTermsAgreeDt;
  }

  public Date getAdNightAgreeDt() {
    return adNightAgreeDt;
  }

  public void setAdNightAgreeDt(Date adNightAgreeDt) {
    this.adNightAgreeDt = adNightAgreeDt;
  }

  public YN getShowEulaBanner() {
    return showEulaBanner;
  }

  public void setShowEulaBanner(YN showEulaBanner) {
    this.showEulaBanner = showEulaBanner;
  }

  @Override
  public String toString() {
    return "PolicyStatus{" +
        "publisher='" + publisher + '\'' +
        ", mobileServiceEulaYn=" + mobileServiceEulaYn +
        ", privacyEulaYn=" + privacyEulaYn +
        ", pmangEulaYn=" + pmangEulaYn +
        ", thirdPrivacyEulaYn=" + thirdPrivacyEulaYn +
        ", thirdPrivacyEulaDt=" + thirdPrivacyEulaDt +
        ", marketingEulaYn=" + marketingEulaYn +
        ", adTermsAgreeYn=" + adTermsAgreeYn +
        ", adNightAgreeYn=" + adNightAgreeYn +
        ", adTermsAgreeDt=" + adTermsAgreeDt +
        ", adNightAgreeDt=" + adNightAgreeDt +
        ", showEulaBanner=" + showEulaBanner +
        '}';
  }
}
