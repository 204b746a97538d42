/*
 * Loads the publisher policy web page and turns its navigations into a screen result. A logged-in
 * user gets the page by POST with device id and access token. A logged-out user gets the app id in
 * the path and the parameters in the query string. An agree link stores consent in the shared
 * PPEulaImpl and finishes with success, and any other link opens in a separate inner web view.
 */
package com.brareno.eula.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.PPDevice;
import com.brareno.eula.PPEula;
import com.brareno.eula.internal.PPEulaImpl;
import com.brareno.network.util.PPUriUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Web screen for the publisher policy. It finishes with RESULT_OK and value=true only when the
 * page navigates to a brareno: URL whose link parameter is agree.
 */
public class PPPublishPolicyFragment extends PPWebFragment {

  private final PPAuthImpl auth;

  public PPPublishPolicyFragment() {
    auth = (PPAuthImpl) PPAuth.Factory.getInstance();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    address = PPUriUtil.makeApiUrl("/eula/9/game");

    final Map<String, Object> postMap = new HashMap<>();
    postMap.put("result_scheme_ver", 2);
    postMap.put("platform_cd", "ANDROID");
    postMap.put("use_ad_night", "Y");

    // Only the login branch sets postData, so the token goes in the request body; otherwise the
    // parameters become part of the URL, which is what gets logged.
    if (auth.isLogin()) {
      postMap.put("udid", PPDevice.Factory.getInstance().getUdid());
      postMap.put("access_token", auth.getAccessToken());

      postData = PPUriUtil.appendUrlParam(postMap).getBytes(StandardCharsets.UTF_8);
      // the access token is kept out of the log
      Map<String, Object> logMap = new HashMap<>(postMap);
      logMap.remove("access_token");
      logger.d("publisher policy (game service policy) : %s, postData : %s", address, logMap);
    } else {
      address += "/" + PPApp.getAppId();
      address += "?" + PPUriUtil.appendUrlParam(postMap);
      logger.d("publisher policy (game service policy) : %s", address);
    }
  }

  @Override
  protected boolean shouldOverrideUrlLoading(WebView view, String url) {
    Map<String, String> extra = PPUriUtil.parseUrlParams(url);

    if (url.startsWith("brareno:") && "agree".equals(extra.get("link"))) {
      PPEulaImpl eula = (PPEulaImpl) PPEula.Factory.getInstance();
      eula.setAgreeAllPolicy(true);
      // Advertising flags come from the link parameters ad_terms_agree and isNight; any value
      // other than Y, including a missing one, is stored as not agreed, with today's date as the
      // agreement time.
      eula.setAgreeAdvertise("Y".equals(extra.get("ad_terms_agree")), "Y".equals(extra.get("isNight")), PPDateUtil.getTodayDay());

      setResult(Activity.RESULT_OK, new Intent().putExtra("value", true));
      finish();
    } else {
      String title = extra.get("title");

      if (TextUtils.isEmpty(title)) {
        PPWebUtil.openUrlInnerView(context, url);
      } else {
        PPWebUtil.openUrlInnerTitleView(context, title, url);
      }
    }

    // Returning true keeps the web view from loading any URL itself; every navigation goes through
    // one of the branches above.
    return true;
  }

  @Override
  public boolean isBackPressed() {
    // Both branches return false; only a logged-out user also gets an exit dialog, whose positive
    // button fails the screen through onFail(null).
    if (auth.isLogin()) {
      return false;
    }

    PPDialogUtil.makeConfirmWithCancelDialog(context,
        getString(R.string.pp_app_exit_message),
        R.string.pp_btn_exit,
        (dialog, which) -> {
          if (DialogInterface.BUTTON_POSITIVE == which) {
            this.onFail(null);
          }
        });

    return false;
  }
}
