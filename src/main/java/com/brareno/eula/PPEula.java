/*
 * Public contract for policy consent: showing the publisher policy screen when needed, opening
 * terms web pages, and reading or setting cached consent flags for mobile service, publisher and
 * advertising terms. Callers get the one shared PPEulaImpl through Factory.getInstance.
 */
package com.brareno.eula;

import android.app.Activity;

import com.brareno.base.callback.PPCallback;
import com.brareno.eula.internal.PPEulaImpl;

public interface PPEula {

  /**
   * 상품 정책 동의 창이 필요한 경우 PPPublishPolicyFragment 화면을 노출한다.
   */
  void checkPublisherPolicy(Activity activity, PPCallback<Void> callback);

  /**
   * 약관 및 정책 웹 화면을 노출한다.
   */
  void openTermsAndPolicy(Activity activity, PPCallback<Void> callback);

  void openTermsAndPolicy(Activity activity, String type, PPCallback<Void> callback);

  boolean isMobileServicePolicy();

  void setMobileServicePolicy(boolean isConfirmed);

  boolean isPublisherPolicy();

  void setPublisherPolicy(boolean isConfirmed);

  void setAgreeAllPolicy(boolean agree);

  void updateAdvertiseAgree(boolean adTermsAgree, boolean adNightAgree);

  boolean isAdvertiseTerm();

  boolean isAdvertiseNightTerm();

  class Factory {
    private Factory() {
    }

    public static PPEula getInstance() {
      return PPEula.Factory.InstanceHolder.instance;
    }

    /**
     * The holder class is initialized only when getInstance first reads it, so JVM class
     * initialization creates the instance once, lazily and without explicit locking.
     */
    private static final class InstanceHolder {
      static final PPEula instance = new PPEulaImpl();
    }
  }
}
