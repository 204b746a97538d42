/*
 * Declares what a per-network rewarded video adapter must provide on top of IMediationAdapter:
 * setup through initialize with a listener, startup of the network SDK, loading from an
 * RVLoadRequest with cancellation per network, bidding data by bid type, readiness checks by
 * placement id, and showing. isAdapterInitialized and isSDKInitialized expose two separate
 * initialization states.
 */
package com.fendabex.adiscope.mediation.reward;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.model.request.RVLoadRequest;
import com.fendabex.adiscope.mediation.IMediationAdapter;
import com.fendabex.adiscope.mediation.MediationEventForwardInterface;

/**
 * 네트워크 별 보상형 광고를 위해 필요한 세부 구현 인터페이스
 * */
public interface IMediationRewardedVideoAdAdapter extends IMediationAdapter {
    void loadAd(RVLoadRequest request, boolean repeat);
    void loadWithSdkInitialize(RVLoadRequest request);
    Bundle getBiddingResponseInfo(String bidType);
    void loadAdCancel(UnitInfo.NetworkMeta network);

    void showVideo(String placementId, UnitInfo.NetworkMeta network);
    boolean isLoaded(String mediationPlacementId);

    void initialize(Activity activity,
                    String placementId,
                    IMediationRewardedVideoAdListener adListener,
                    Bundle extras);

    @Override
    String getVersionName();

    boolean isAdapterInitialized();
    boolean isSDKInitialized();
    
    // 개별 네트워크 초기화 메서드
    void sdkInitialize(RVLoadRequest rvLoadRequest, MediationEventForwardInterface.onInitListener initListener);
    /**
     * This overload starts the network SDK from a MediaInfo.NetworkMeta alone, with no
     * RVLoadRequest, and reports through the same onInitListener type.
     */
    void sdkInitialize(MediaInfo.NetworkMeta networkMeta, MediationEventForwardInterface.onInitListener initListener);
    
    // 필요한 권한 목록
    String[] getRequiredPermissions();
}
