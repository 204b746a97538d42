/*
 * Request type for calls that need the signed-in user's token: each header build adds an
 * access_token header from PPAuthImpl, and an error result carrying the access-token error code
 * logs the user out before the base error handling runs.
 */
package com.brareno.auth.request;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.exception.PPException;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequestBase;

import java.lang.reflect.Type;
import java.util.Map;

public class PPRequestAuth<T> extends PPRequestBase<T> {
    private static final String HEADER_NAME_ACCESS_TOKEN = "access_token";

    private final PPAuthImpl auth;

    public PPRequestAuth(HttpScheme scheme, HttpMethod method, String uri, Type type) {
        super(scheme, method, uri, type);
        // Casts the shared PPAuth instance, so construction throws ClassCastException if that
        // instance is not a PPAuthImpl.
        auth = (PPAuthImpl) PPAuth.Factory.getInstance();
    }

    @Override
    protected PPException handleResponseError(JsonResult<?> jsonResult) {
        if (jsonResult.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
            auth.logout();
        }
        return super.handleResponseError(jsonResult);
    }

    @Override
    public Map<String, Object> getHeaders() {
        // The token is read on each header build rather than at construction, so a token set after
        // the request was created is still sent.
        addHeader(HEADER_NAME_ACCESS_TOKEN, auth.getAccessToken());

        return super.getHeaders();
    }
}
