/*
 * Implements PPEula by caching consent flags as strings in PPDataCacheManager and syncing them
 * with the server. checkPublisherPolicy drives the main flow: it resets the cache when the SDK
 * version changes for a logged-in user and succeeds at once if mobile service consent is cached.
 * Otherwise it either opens the policy screen or asks the server and caches the answer. Screens
 * open through PPActivity, using a PPCallbackManager callback id as the request code. Advertising
 * consent goes through setAgreeAdvertise, which also stores the agreement time and may show
 * confirmation toasts.
 */
package com.brareno.eula.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDateUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.eula.PPEula;
import com.brareno.eula.api.PPEulaApi;
import com.brareno.eula.api.model.PolicyStatus;
import com.brareno.eula.fragment.PPPublishPolicyFragment;
import com.brareno.network.api.model.YN;
import com.brareno.network.util.PPUriUtil;
import com.brareno.push.PPPushConfig;
import com.brareno.push.helper.PPLocalPushHelper;

import java.util.Locale;

public class PPEulaImpl implements PPEula {

  private static final PPLogger logger = PPLoggerFactory.getLogger(PPEulaImpl.class);

  /**
   * Cache keys; clearAllPolicy removes all of them except KEY_EULA_VERSION, which records the SDK
   * version the cached flags belong to.
   */
  private static final String KEY_EULA_PUBLISHER_POLICY = "isAgreePublisherPolicy";
  private static final String KEY_EULA_MOBILE_SERVICE_POLICY = "isAgreeMobileServicePolicy";
  private static final String KEY_EULA_ADVERTISE = "isAgreeAdvertisePolicy";
  private static final String KEY_EULA_ADVERTISE_NIGHT = "isAgreeAdvertiseNightPolicy";
  private static final String KEY_EULA_ADVERTISE_DATE = "agreeAdvertisePolicyDt";
  private static final String KEY_EULA_VERSION = "pp_eula_version";

  @Override
  public void checkPublisherPolicy(Activity activity, PPCallback<Void> callback) {
    logger.i("checkPublisherPolicy");
    boolean isLogin = PPAuth.Factory.getInstance().isLogin();
    String version = PPBase.Factory.getInstance().getSdkVersion();
    // The version check runs only when logged in. If the cached version is missing or differs from
    // the current SDK version, the flags are cleared and the new version is stored, so the checks
    // below start from false. A logged-out user keeps any older flags.
    if (isLogin && !version.equals(PPDataCacheManager.getString(KEY_EULA_VERSION, null))) {
      clearAllPolicy();
      PPDataCacheManager.putString(KEY_EULA_VERSION, version);
    }

    // Cached consent returns success before any screen or server request.
    if (isAgreeAllEula()) {
      callback.onSuccess(null);
      return;
    }

    // The status request uses PPRequestAuth, so a logged-out user goes straight to the policy
    // screen.
    if (!isLogin) {
      openPublishPolicy(activity, callback);
      return;
    }
    logger.i("requestEulaState");

    PPCallbackWrapped<Void, PolicyStatus> mapCallback = new PPCallbackWrapped<Void, PolicyStatus>(callback) {
      @Override
      public void onSuccess(PolicyStatus result) {
        // A banner flag of Y caches nothing, and the screen's result decides what the caller
        // receives.
        if (YN.Y == result.getShowEulaBanner()) {
          logger.d("necessary terms disagree");
          openPublishPolicy(activity, this.mOriginal);
          return;
        }
        setPublisherPolicy(YN.Y == result.getPmangEulaYn());
        setMobileServicePolicy(YN.Y == result.getMobileServiceEulaYn());
        // The date becomes epoch milliseconds through Date.getTime; a null date makes
        // setAgreeAdvertise remove the stored date.
        setAgreeAdvertise(YN.Y == result.getAdTermsAgreeYn(), YN.Y == result.getAdNightAgreeYn(),
            result.getAdTermsAgreeDt() == null ? null : result.getAdTermsAgreeDt().getTime());
        this.mOriginal.onSuccess(null);
      }

      @Override
      public void onFail(PPException exception) {
        logger.w("requestEulaState fail");
        // A failed status request falls back to the policy screen instead of failing the caller.
        openPublishPolicy(activity, this.mOriginal);
      }
    };
    PPEulaApi.requestEulaState(mapCallback);
  }

  private void openPublishPolicy(Activity activity, PPCallback<Void> callback) {
    logger.i("openPublishPolicy");
    Intent intent = new Intent(activity, PPActivity.class);
    intent.putExtra("content", PPPublishPolicyFragment.class.getName());
    // The wrapped callback's registration id is passed as the request code of
    // startActivityForResult.
    int callbackId = PPCallbackManager.registerCallback(new PPCallbackWrapped<>(callback));
    activity.startActivityForResult(intent, callbackId);
  }

  /**
   * Only the mobile service flag is checked; the publisher and advertising flags do not change the
   * result.
   */
  public boolean isAgreeAllEula() {
    logger.i("isAgreeAllEula");
    if (!isMobileServicePolicy()) {
      logger.d("necessary terms disagree");
      return false;
    }
    return true;
  }

  @Override
  public boolean isMobileServicePolicy() {
    // Flags are stored as the strings true or false, and a missing key reads as false, so after
    // clearAllPolicy every getter returns false.
    return "true".equals(PPDataCacheManager.getString(KEY_EULA_MOBILE_SERVICE_POLICY, "false"));
  }

  @Override
  public void setMobileServicePolicy(boolean isConfirmed) {
    PPDataCacheManager.putString(KEY_EULA_MOBILE_SERVICE_POLICY, Boolean.toString(isConfirmed));
  }

  @Override
  public boolean isPublisherPolicy() {
    return "true".equals(PPDataCacheManager.getString(KEY_EULA_PUBLISHER_POLICY, "false"));
  }

  @Override
  public void setPublisherPolicy(boolean isConfirmed) {
    PPDataCacheManager.putString(KEY_EULA_PUBLISHER_POLICY, Boolean.toString(isConfirmed));
  }

  /**
   * The version key is kept, and checkPublisherPolicy writes the new version right after calling
   * this.
   */
  public void clearAllPolicy() {
    logger.i("clearAllPolicy");
    PPDataCacheManager.remove(KEY_EULA_PUBLISHER_POLICY);
    PPDataCacheManager.remove(KEY_EULA_MOBILE_SERVICE_POLICY);
    PPDataCacheManager.remove(KEY_EULA_ADVERTISE);
    PPDataCacheManager.remove(KEY_EULA_ADVERTISE_NIGHT);
    PPDataCacheManager.remove(KEY_EULA_ADVERTISE_DATE);
  }

  @Override
  public void openTermsAndPolicy(Activity activity, PPCallback<Void> callback) {
    openTermsAndPolicy(activity, "termsAndPolicy", callback);
  }

  @Override
  public void openTermsAndPolicy(Activity activity, String type, PPCallback<Void> callback) {
    logger.i("openTermsAndPolicy type: " + type);
    String url;
    // Any type besides terms or policy, including termsAndPolicy from the shorter overload, maps
    // to the combined terms page; a null type throws NullPointerException in the string switch.
    switch (type) {
      case "terms":
        url = "/mobile/policies/tos/merge";
        break;
      case "policy":
        url = "/mobile/policies/privacy_summary";
        break;
      default:
        url = "/mobile/policies/terms";
        break;
    }
    // For example, type policy with app id 42 builds /mobile/policies/privacy_summary?app_id=42
    // before makeApiUrl turns it into the full address.
    url = PPUriUtil.makeApiUrl(String.format(Locale.getDefault(), "%s?app_id=%d", url, PPApp.getAppId()));

    String eulaTermsUrl = url;

    Intent intent = new Intent(activity, PPActivity.class);
    intent.putExtra("content", PPWebFragment.class.getName());
    intent.putExtra("bundle", new PPArguBundle().putString("address", eulaTermsUrl).getBundle());
    // closing the terms screen counts as success
    int callbackId = PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Object>(callback) {
      @Override
      public void onFail(PPException exception) {
        super.onOriginalSuccess(null);
      }
    });
    activity.startActivityForResult(intent, callbackId);
  }

  @Override
  public void setAgreeAllPolicy(boolean isConfirmed) {
    logger.i("setAgreeAllPolicy, agree : %b", isConfirmed);
    PPDataCacheManager.putString(KEY_EULA_PUBLISHER_POLICY, Boolean.toString(isConfirmed));
    PPDataCacheManager.putString(KEY_EULA_MOBILE_SERVICE_POLICY, Boolean.toString(isConfirmed));
  }

  @Override
  public void updateAdvertiseAgree(boolean isTermsAgreed, boolean isNightTermsAgreed) {
    logger.i("updateAdvertiseAgree, adTerms : %b, adNightTerms : %b", isTermsAgreed, isNightTermsAgreed);
    // When logged in, the cache changes only after the server reports success, so a failed request
    // keeps the old local values; when logged out it changes at once.
    if (PPAuth.Factory.getInstance().isLogin()) {
      PPEulaApi.registerAdvertisePolicy(isTermsAgreed, isNightTermsAgreed, new PPCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
          setAgreeAdvertise(isTermsAgreed, isNightTermsAgreed, PPDateUtil.getTodayDay());
        }
      });
    } else {
      setAgreeAdvertise(isTermsAgreed, isNightTermsAgreed, PPDateUtil.getTodayDay());
    }

    // Local push info is deleted as soon as ad terms are refused, without waiting for the server
    // response.
    if (!isTermsAgreed) {
      PPLocalPushHelper.deleteLocalPushInfo();
    }
  }

  /**
   * unixtime is epoch milliseconds, and null removes the stored date instead of writing one.
   */
  public void setAgreeAdvertise(boolean isTermsAgreed, boolean isNightTermsAgreed, Long unixtime) {
    logger.i("setAgreeAdvertise, adTerms: %b, adNight: %b, agreeTime: %d", isTermsAgreed, isNightTermsAgreed, unixtime);
    PPDataCacheManager.putString(KEY_EULA_ADVERTISE, Boolean.toString(isTermsAgreed));
    PPDataCacheManager.putString(KEY_EULA_ADVERTISE_NIGHT, Boolean.toString(isNightTermsAgreed));

    if (unixtime == null) {
      PPDataCacheManager.remove(KEY_EULA_ADVERTISE_DATE);
    } else {
      PPDataCacheManager.putLong(KEY_EULA_ADVERTISE_DATE, unixtime);
    }

    // context localized with the app locale for the toast texts
    PPBase base = PPBase.Factory.getInstance();
    Context context = base.getAppContext();
    Configuration configuration = context.getResources().getConfiguration();
    Configuration conf = new Configuration(configuration);
    conf.setLocale(PPDeviceUtil.getAppLocale());
    context = context.createConfigurationContext(conf);

    // The flags are already stored, so this setting only decides whether the confirmation toasts
    // are shown.
    if (PPPushConfig.showPushAllowSettingChangedToast()) {
      showEulaConfirmToast(context, isTermsAgreed, isNightTermsAgreed);
    }
  }

  @Override
  public boolean isAdvertiseTerm() {
    return "true".equals(PPDataCacheManager.getString(KEY_EULA_ADVERTISE, "false"));
  }

  @Override
  public boolean isAdvertiseNightTerm() {
    return "true".equals(PPDataCacheManager.getString(KEY_EULA_ADVERTISE_NIGHT, "false"));
  }

  private void showEulaConfirmToast(Context context, boolean adTermsAgree, boolean adNightAgree) {
    String current = PPDateUtil.getTodayKor(context);

    // On API 30 and above, two plain toasts are shown, one per flag; below that, one custom-view
    // toast states both flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      Toast.makeText(context,
          current + " " + context.getString(R.string.pp_eula_advertise_confirm,
              context.getString(adTermsAgree ? R.string.pp_eula_advertise_agree : R.string.pp_eula_advertise_refuse)),
          Toast.LENGTH_LONG).show();
      Toast.makeText(context,
          current + " " + context.getString(R.string.pp_eula_advertise_night_confirm,
              context.getString(adNightAgree ? R.string.pp_eula_advertise_agree : R.string.pp_eula_advertise_refuse)),
          Toast.LENGTH_LONG).show();
    } else {
      TextView tv = new TextView(context);
      tv.setTextColor(Color.BLACK);
      tv.setBackgroundResource(R.drawable.pp_noti_bg);
      tv.setGravity(Gravity.CENTER);

      // This older-platform text uses the allow string for a granted flag where the newer path
      // uses agree.
      tv.setText(current + " " + context.getString(R.string.pp_eula_advertise_night_confirm_before_30,
          context.getString(adTermsAgree ? R.string.pp_eula_advertise_allow : R.string.pp_eula_advertise_refuse),
          context.getString(adNightAgree ? R.string.pp_eula_advertise_allow : R.string.pp_eula_advertise_refuse)));
      tv.setPadding(40, 30, 40, 50);

      Toast currentToast = new Toast(context);
      currentToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
      currentToast.setDuration(Toast.LENGTH_SHORT);
      currentToast.setView(tv);
      currentToast.show();
    }
  }
}
