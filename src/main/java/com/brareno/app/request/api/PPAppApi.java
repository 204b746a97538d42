/*
 * Fetches the crack-app package list over HTTPS from /resource/rooting_app.json and keeps the
 * received response in a static field, so later calls answer from memory without a request.
 */
package com.brareno.app.request.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

import java.util.List;

public class PPAppApi {
  private static List<String> crackApps;

  private PPAppApi() {
  }

  public static void requestCrackApps(final PPCallback<List<String>> callback) {
    // try to get crack apps from cache
    if (crackApps != null) {
      // The cached list reaches the callback synchronously on the caller's thread. Only onSuccess
      // stores the list, so until a non-null one arrives each call makes a new request.
      callback.onSuccess(crackApps);
      return;
    }

    PPRequest request = new PPRequest<>(HttpScheme.HTTPS, HttpMethod.GET,
        "/resource/rooting_app.json", new TypeToken<JsonResult<List<String>>>() {
        }.getType(), true);

    PPNetwork.requestCallback(request, new PPCallback<List<String>>(callback) {
      @Override
      public void onSuccess(List<String> response) {
        crackApps = response;
        super.onSuccess(crackApps);
      }
    });
  }
}
