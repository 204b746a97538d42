package com.fendabex.adiscope.core.mediation;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

/**
 * A {@link Callback} that clears the cached unit information and fetches it again
 * once the request succeeds. Failures are ignored.
 **/
class PreloadCallback implements Callback<Void> {
    final RewardedVideoManager manager;
    final String unitId;

    PreloadCallback(RewardedVideoManager manager, String unitId) {
        this.manager = manager;
        this.unitId = unitId;
    }

    @Override
    public void onResponse(Executor<Void> call, Response<Void> response) {
        // Clear previous unit info and request new one
        manager.unitInfo = null;
        // This is recomputed from CoreController before the refetch, not carried over. Like every
        // delivered response, it runs regardless of status code.
        manager.isUserIdValid =
                !CoreController.getInstance().isUserIdEmpty();
        // Chaining NextPreloadCallback makes prepareLoad and loadNextInstances wait until this
        // second fetch responds.
        RewardedVideoManager.requestUnitInfo(manager, unitId, new NextPreloadCallback(this));
    }

    @Override
    public void onFailure(Executor<Void> call, Throwable t) {
    }
}
