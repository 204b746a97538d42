package com.brareno.unity.callback;

import android.util.Log;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;

import java.util.Locale;

public class PPUnityCallback<R> extends PPCallback<R> {
    private final PPProxyCallback proxyCallback;

    public PPUnityCallback(PPProxyCallback proxyCallback) {
        this.proxyCallback = proxyCallback;
    }

    @Override
    public void onSuccess(R r) {
        String jsonResponse = PPGsonManager.getInstance().toJson(r);
        // The JSON is inserted as is. For example, a result serialized as {"a":1} is sent as
        // {"response_code":0, "value": {"a":1}}.
        String response = String.format(Locale.getDefault(), "{\"response_code\":%d, \"value\": %s}", 0, jsonResponse);
        Log.d("[PPUnityCallback]", "Callback Success: " + response);
        proxyCallback.success(response);
    }

    @Override
    public void onFail(PPException e) {
        // Failures send only the message, without the response_code wrapper.
        proxyCallback.error(e.getMessage());
    }
}
