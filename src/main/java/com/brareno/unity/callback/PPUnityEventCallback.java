/*
 * Forwards results to a PPProxyCallback: success values are serialized to JSON and logged first,
 * and failures pass only the exception message.
 */
package com.brareno.unity.callback;

import android.util.Log;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;

public class PPUnityEventCallback<R> extends PPCallback<R> {
    /**
     * Used without a null check, so it must not be null.
     */
    private final PPProxyCallback proxyCallback;

    public PPUnityEventCallback(PPProxyCallback proxyCallback) {
        this.proxyCallback = proxyCallback;
    }

    @Override
    public void onSuccess(R r) {
        String response = PPGsonManager.getInstance().toJson(r);
        Log.d("[PPUnityEventCallback]", "Callback Success: " + response);
        proxyCallback.success(response);
    }

    @Override
    public void onFail(PPException e) {
        proxyCallback.error(e.getMessage());
    }
}
