/*
 * Builds the external-account HTTPS POST requests for login, logout, unregister and revoke. Each
 * request goes to PPNetwork.requestCallback, and the method returns the resulting AsyncTask so
 * callers can track or cancel it. Login uses PPRequestLogin and also sends the current EULA
 * advertising consents; the other three use PPRequestAuth and send only the provider. Each request
 * is given a TypeToken of JsonResult wrapping the callback's result type.
 */
package com.brareno.external.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.eula.PPEula;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

public class PPLoginApi {

	@SuppressWarnings("rawtypes")
	public static AsyncTask<?, ?, ?> requestLogin(String provider, String provider_user_srl, String provider_access_token, String ci, String ci_issue_date, PPCallback<LoginResult> callback) {

		// The path keeps a {provider} placeholder, while provider is also added as a parameter
		// below.
		PPRequest request = new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/extern/{provider}/1/login", new TypeToken<JsonResult<LoginResult>>() {});

		request.addParam("provider", provider);
		request.addParam("provider_user_srl", provider_user_srl);
		request.addParam("provider_access_token", provider_access_token);
		request.addParam("ci", ci);
		request.addParam("ci_issue_date", ci_issue_date);

		PPEula eula = PPEula.Factory.getInstance();
		// The consent flags are read at call time from the PPEula instance and sent as "Y" or "N".
		// For example, an accepted advertising term with a declined night term sends
		// ad_terms_agree_yn=Y and ad_night_yn=N.
		request.addParam("ad_terms_agree_yn", eula.isAdvertiseTerm() ? "Y" : "N");
		request.addParam("ad_night_yn", eula.isAdvertiseNightTerm() ? "Y" : "N");

		return PPNetwork.requestCallback(request, callback);
	}

	@SuppressWarnings("rawtypes")
	public static AsyncTask<?, ?, ?> requestLogout(String provider, PPCallback<Boolean> callback) {

		PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/extern/{provider}/1/logout", new TypeToken<JsonResult<Boolean>>() {});

		request.addParam("provider", provider);

		return PPNetwork.requestCallback(request, callback);
	}

	@SuppressWarnings("rawtypes")
	public static AsyncTask<?, ?, ?> requestUnregister(String provider, PPCallback<Boolean> callback) {

		PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/extern/{provider}/1/unregister", new TypeToken<JsonResult<Boolean>>() {});

		request.addParam("provider", provider);

		return PPNetwork.requestCallback(request, callback);
	}

	@SuppressWarnings("rawtypes")
	public static AsyncTask<?, ?, ?> requestRevoke(String provider, PPCallback<Boolean> callback) {

		PPRequest request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/extern/{provider}/1/revoke", new TypeToken<JsonResult<Boolean>>() {});

		request.addParam("provider", provider);

		return PPNetwork.requestCallback(request, callback);
	}
}
