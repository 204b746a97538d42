package com.fendabex.adiscope.core.mediation;

import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

/**
 * A {@link Callback} instance that takes charge of initializing
 * components required for media preloading, such as starting the preload timer.
 */
class PreloadStartCallback implements Callback<Void> {
    final RewardedVideoManager manager;

    PreloadStartCallback(RewardedVideoManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(Executor<Void> call, Response<Void> response) {
        // Request states are reset before the preload timer starts and initialization begins.
        manager.initRequestStates();
        manager.preloadTimer.start();
        manager.startInitialize();
    }

    @Override
    public void onFailure(Executor<Void> call, Throwable t) {
        // Failure disables multi-preload, but startInitialize still runs, so initialization
        // proceeds on both paths.
        manager.isPreloading = false;
        manager.mediaInfo.unactiveMultiPreload();
        manager.startInitialize();
    }
}
