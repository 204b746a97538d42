/*
 * Keeps the app's identity as static state. App id, key and secret come from PPDataCacheManager
 * first; when missing there, PPAppUtil.getString is asked for the same key on the app context and
 * a found value is written back to the cache, so later reads skip that fallback. PPAppConfig.apply
 * stores configured values through the package-private setters. The cloud project number, app name
 * and version name live only in static fields, and checkCrackApp ends the process when a package
 * listed by PPAppApi is installed.
 */
package com.brareno.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.brareno.app.request.api.PPAppApi;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPDialogUtil;

import java.util.List;

public class PPApp {

  private static final String KEY_STRING_APP_ID = "pp_app_id";
  private static final String KEY_STRING_APP_KEY = "pp_app_key";
  private static final String KEY_STRING_APP_SECRET = "pp_app_secret";
  private static final PPLogger logger = PPLoggerFactory.getLogger(PPApp.class);

  private static final PPBase Base = PPBase.Factory.getInstance();

  private static Long cloudProjectNumber;
  private static String appName;
  private static String appVerName;

  private PPApp() {
  }

  /**
   * Runs when the list arrives, or at once when PPAppApi already holds it; a null list does
   * nothing. A package counts as installed when the package manager returns a launch intent for
   * it.
   */
  public static void checkCrackApp(final Context context) {
    PPAppApi.requestCrackApps(new PPCallback<List<String>>() {
      @Override
      public void onSuccess(List<String> rooting_apps) {
        if (rooting_apps == null)
          return;

        PackageManager pm = context.getPackageManager();
        for (String app : rooting_apps) {
          if (pm.getLaunchIntentForPackage(app) != null) {
            // With an Activity the first match shows a dialog whose confirm button kills the
            // process, and the loop stops; any other context gets a toast per match and a kill
            // posted 5000 ms later on the main looper.
            if (context instanceof Activity) {
              PPDialogUtil.makeConfirmDialog(context,
                  context.getString(com.brareno.R.string.pp_error_crack_app, app), (dialog, which) -> {
                    logger.d("SampleApp was killed because of 'crackApp'");
                    android.os.Process.killProcess(android.os.Process.myPid());
                  });

              break;
            } else {
              Toast.makeText(context,
                  context.getString(com.brareno.R.string.pp_error_crack_app, app),
                  Toast.LENGTH_LONG).show();

              new Handler(Looper.getMainLooper()).postDelayed(() -> {
                logger.d("SampleApp was killed because of 'crackApp'");
                android.os.Process.killProcess(android.os.Process.myPid());
              }, 5000);
            }
          }
        }
      }
    });

  }

  public static long getAppId() {
    long appId = PPDataCacheManager.getLong(KEY_STRING_APP_ID, 0L);
    // 0 means unset, both as the cache default and in this check; a non-numeric fallback string
    // makes Long.parseLong throw NumberFormatException.
    if (appId == 0) {
      String id = PPAppUtil.getString(Base.getAppContext(), KEY_STRING_APP_ID);

      if (id != null && !TextUtils.isEmpty(id)) {
        appId = Long.parseLong(id);
        setAppId(Long.parseLong(id));
      }
    }
    return appId;
  }

  static void setAppId(long appId) {
    PPDataCacheManager.putLong(KEY_STRING_APP_ID, appId);
  }

  public static String getAppKey() {
    String appKey = PPDataCacheManager.getString(KEY_STRING_APP_KEY, null);
    // An empty cached key also takes the fallback; null comes back when neither source has a
    // value.
    if (TextUtils.isEmpty(appKey)) {
      appKey = PPAppUtil.getString(Base.getAppContext(), KEY_STRING_APP_KEY);

      if (appKey != null && !TextUtils.isEmpty(appKey)) {
        setAppKey(appKey);
      }
    }

    return appKey;
  }

  static void setAppKey(String appKey) {
    PPDataCacheManager.putString(KEY_STRING_APP_KEY, appKey);

  }

  public static String getAppSecret() {
    String appSecret = PPDataCacheManager.getString(KEY_STRING_APP_SECRET, null);
    if (TextUtils.isEmpty(appSecret)) {
      appSecret = PPAppUtil.getString(Base.getAppContext(), KEY_STRING_APP_SECRET);
      if (appSecret != null && !TextUtils.isEmpty(appSecret)) {
        setAppSecret(appSecret);
      }
    }

    return appSecret;
  }

  static void setAppSecret(String appSecret) {
    PPDataCacheManager.putString(KEY_STRING_APP_SECRET, appSecret);

  }

  /**
   * Null until PPAppConfig.apply supplies one, and kept in memory only, never in
   * PPDataCacheManager.
   */
  public static Long getCloudProjectNumber() {
    return cloudProjectNumber;
  }

  static void setCloudProjectNumber(Long cloudProjectNumber) {
    PPApp.cloudProjectNumber = cloudProjectNumber;
  }

  public static String getAppName() {
    // A null lookup result is not kept, so the lookup runs again on the next call.
    if (appName == null) {
      appName = PPAppUtil.getAppName(Base.getAppContext());
    }

    return appName;
  }

  public static String getAppVersionName() {
    if (appVerName == null) {
      appVerName = PPAppUtil.getAppVerName(Base.getAppContext());
    }
    return appVerName;
  }
}
