package com.brareno.network;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.network.model.PPApiServer;
import com.brareno.network.request.PPRequest;
import com.brareno.network.task.PPNetworkTask;

public final class PPNetwork {
    private PPNetwork() {
    }

    private static final String RUNTIME_API_SERVER = "api_server";

    /**
     * The server is read once here, so a later setApiServer call affects only requests started
     * after it. The request may be typed by its answer's envelope (JsonResult&lt;R&gt;) or by the
     * value itself: handleResponse unwraps the envelope, so the callback gets the value either way.
     */
    @SuppressWarnings("unchecked")
    public static <R> PPNetworkTask<R> requestCallback(final PPRequest<?> request, final PPCallback<R> callback) {
        final PPApiServer mApiServer = getApiServer();

        return new PPNetworkTask<R>(mApiServer, callback).call((PPRequest<R>) request);
    }

    /**
     * Defaults to QA when nothing is stored; a stored name matching no PPApiServer constant makes
     * valueOf throw IllegalArgumentException.
     */
    public static PPApiServer getApiServer() {
        return PPApiServer.valueOf(PPDataCacheManager.getString(RUNTIME_API_SERVER, PPApiServer.QA.name()));
    }

    public static void setApiServer(final PPApiServer apiMode) {
        PPDataCacheManager.putString(RUNTIME_API_SERVER, apiMode.name());
    }
}
