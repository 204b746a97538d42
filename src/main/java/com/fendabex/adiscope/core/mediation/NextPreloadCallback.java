package com.fendabex.adiscope.core.mediation;

import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

/**
 * A {@link Callback} that calls {@link RewardedVideoManager#prepareLoad(String)} and
 * {@link RewardedVideoManager#loadNextInstances(String)} once the request succeeds.
 * Failures are ignored.
 */
class NextPreloadCallback implements Callback<Void> {
    final PreloadCallback preloadCallback;

    NextPreloadCallback(PreloadCallback preloadCallback) {
        this.preloadCallback = preloadCallback;
    }

    @Override
    public void onResponse(Executor<Void> call, Response<Void> response) {
        // This runs for every delivered response, whatever its status code. Only transport
        // failures skip the next load step.
        preloadCallback.manager.prepareLoad(preloadCallback.unitId);
        preloadCallback.manager.loadNextInstances(preloadCallback.unitId);
    }

    @Override
    public void onFailure(Executor<Void> call, Throwable t) {
    }
}
