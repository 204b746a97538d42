package com.brareno.unity.callback;

import android.util.Log;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.unity3d.PPFacade;

import java.util.Locale;

/**
 * Sends a result to Unity: through the PPProxyCallback it was made with, or, made with a
 * requestKey, as PPFacade.UnityMessage frames under that key with the tag "success" or "error".
 */
public class PPUnityCallback<R> extends PPCallback<R> {
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ERROR = "error";

    private final PPProxyCallback proxyCallback;
    private final String requestKey;

    public PPUnityCallback(PPProxyCallback proxyCallback) {
        this.proxyCallback = proxyCallback;
        this.requestKey = null;
    }

    public PPUnityCallback(String requestKey) {
        this.proxyCallback = null;
        this.requestKey = requestKey;
    }

    @Override
    public void onSuccess(R r) {
        sendSuccessMessage(PPGsonManager.getInstance().toJson(r));
    }

    /**
     * Sends valueJson as the value of a success answer.
     */
    protected void sendSuccessMessage(String valueJson) {
        // The JSON is inserted as is. For example, a result serialized as {"a":1} is sent as
        // {"response_code":0, "value": {"a":1}}.
        String response = String.format(Locale.getDefault(), "{\"response_code\":%d, \"value\": %s}", 0, valueJson);
        Log.d("[PPUnityCallback]", "Callback Success: " + response);
        if (proxyCallback != null) {
            proxyCallback.success(response);
        } else {
            PPFacade.UnityMessage(requestKey, TAG_SUCCESS, response);
        }
    }

    @Override
    public void onFail(PPException e) {
        // Failures send only the message, without the response_code wrapper.
        if (proxyCallback != null) {
            proxyCallback.error(e.getMessage());
        } else {
            PPFacade.UnityMessage(requestKey, TAG_ERROR, e.getMessage());
        }
    }
}
