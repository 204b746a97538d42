/*
 * Base for per-network rewarded video adapters: it wraps the caller's listener in an internal one,
 * times every load per placement, and leaves the network-specific loading and showing to
 * subclasses. initialize must run first, because it creates the internal listener and reads the
 * load timeout from the server parameters. loadWithSdkInitialize either starts SDK initialization,
 * with a timer, and then calls loadAd(request, true), or calls loadAd directly. loadAd starts a
 * timer and then either reports an ad that is already loaded or calls loadPlacement. Subclass
 * events pass through the internal listener, which cancels timers and drops stored ads. A timer
 * that fires reports an init failure, a timeout, or a load success that was never reported.
 */
package com.fendabex.adiscope.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.NetworkResponseData;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.model.request.RVLoadRequest;
import com.fendabex.adiscope.core.util.AdapterVersionReader;
import com.fendabex.adiscope.core.registry.AdapterRegistry;
import com.fendabex.adiscope.core.registry.MediationAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

/**
 * Mediation 리워드 비디오 광고 어댑터 추상 클래스입니다.
 *
 * 모든 네트워크별 어댑터가 상속하는 베이스 클래스로,
 * 다음 기능을 공통으로 제공합니다:
 * - SDK 초기화 상태 관리
 * - 광고 로드 타임아웃 처리
 * - 리스너 전달 (MediationRewardedVideoAdListener)
 * - 버전 정보 추출
 *
 * 서브클래스에서 구현할 추상 메서드:
 * - sdkInitialize(): SDK 초기화
 * - isSDKInitialized(): SDK 초기화 상태 확인
 * - loadPlacement(): 실제 광고 로드
 * - showPlacement(): 실제 광고 표시
 * - isLoaded(): 광고 로드 상태 확인
 */
public abstract class AbsMediationRewardedVideoAdAdapter<RV> implements IMediationRewardedVideoAdAdapter
{
    /**
     * Keys for the Bundles passed to listener callbacks; PARAM_KEY_NETWORK_TIMEOUT is also the key
     * read from the server parameters in initialize.
     */
    public static final String PARAM_KEY_NETWORK = "network";
    public static final String PARAM_KEY_NETWORK_ERROR_CODE = "network_error_code";
    public static final String PARAM_KEY_NETWORK_VERSION = "networkVersion";
    public static final String PARAM_KEY_BID_NETWORK_ERROR_CODE = "bid_network_error_code";
    public static final String PARAM_KEY_PLACEMENT_ID = "placement_id";
    public static final String PARAM_KEY_DESC = "desc";
    public static final String PARAM_KEY_NETWORK_DESC = "network_desc";
    public static final String PARAM_KEY_RESULT = "result";
    public static final String PARAM_KEY_TRACE_ID = "adiscopeTraceId";
    public static final String PARAM_KEY_NETWORK_TIMEOUT = "networkTimeout";
    public static final String PARAM_KEY_BID_NETWORK_ERROR_MESSAGE = "bid_network_error_message";

    /**
     * Pending timeout per placementId. loadAd treats a key in this map as a load still in
     * progress, so each path that ends a load removes it through cancelTimeout.
     */
    private final ConcurrentHashMap<String, Runnable> timeoutRunnables = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so every timeout runnable runs on the main thread, whichever
     * thread started the load.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    protected String mAdiscopeTraceId = "";

    /**
     * Pairs an ad object of type RV with its listener, per placementId. This class only reads and
     * removes entries: showVideo needs an entry to show, and ad opened, show failure and loadFail
     * remove it.
     */
    public HashMap<String, Pair<RV, IMediationRewardedVideoAdListener>> mRewardVideoMap = new HashMap<>();


    /** 현재 사용 중인 Activity (컨텍스트용) */
    protected Activity mActivity;

    /** 어댑터 초기화 완료 여부 */
    protected boolean adapterInitialized;

    /** 초기화 서버 파라미터 */
    protected Bundle mInitServerParameters;

    /** 미디에이션 레이어에서 받은 광고 리스너 */
    private IMediationRewardedVideoAdListener adListener;

    /** 내부 미디에이션 리스너 (이벤트 전달용 래퍼) */
    protected IMediationRewardedVideoAdListener mMediationRewardedVideoAdListener;

    /** 네트워크 타임아웃 (밀리초) */
    private int mNetworkTimeout;

    /** SDK 초기화 진행 중 여부 */
    private boolean initializing = false;

    /** 타임아웃 타이머 취소 */
    private void cancelTimeout(String placementId)
    {
        // The entry is removed before removeCallbacks, so a second call for the same placement
        // finds nothing and does nothing.
        Runnable timeoutRunnable = timeoutRunnables.remove(placementId);
        if (timeoutRunnable != null)
        {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            Logger2.log("Timer canceled for: " + getName() + "'s " + placementId);
        }
    }

    /**
     * 미디에이션 이벤트 리스너를 생성합니다.
     *
     * 네트워크별 어댑터의 이벤트를 기존 adListener로 전달하면서
     * 타임아웃 타이머 관리를 추가합니다.
     *
     * 이벤트 라우팅:
     * - onAdLoaded: 타이머 취소 후 placement 유효성 검증
     * - onAdFailedToLoad: 타이머 취소 후 리스너 전달
     * - onAdOpened/onAdFailedToShow: 로드된 광고 제거 후 리스너 전달
     * - 그 외: 리스너 전달
     */
    private IMediationRewardedVideoAdListener createMediationListener()
    {
        // Each callback forwards to adListener only when it is non-null, so events are dropped if
        // initialize was given a null listener.
        IMediationRewardedVideoAdListener listener = new IMediationRewardedVideoAdListener()
        {
            @Override
            public void onInitializationSucceeded(Bundle endpointInfo)
            {
                if(adListener != null)
                {
                    adListener.onInitializationSucceeded(endpointInfo);
                }
            }

            @Override
            public void onAdLoaded(final NetworkResponseData networkData)
            {
                // The timer is cancelled before anything is reported, so the timeout cannot also
                // fire for this load.
                cancelTimeout(networkData.getPlacementId());
                // Success is checked again with isLoaded. A callback for a placement that is not
                // loaded turns into onAdFailedToLoad with LOAD_FAILED and RESULT_COMMON_FAIL.
                if(isLoaded(networkData.getPlacementId()))
                {
                    if(adListener != null)
                    {
                        adListener.onAdLoaded(networkData);
                    }
                } else
                {
                    Bundle ext = new Bundle();
                    ext.putString(PARAM_KEY_DESC, AdiscopeDescription.LOAD_FAILED);
                    ext.putInt(PARAM_KEY_RESULT, AdiscopeNetworkResult.RESULT_COMMON_FAIL);
                    if(adListener != null)
                    {
                        adListener.onAdFailedToLoad(networkData, AdiscopeError.MEDIATION_ERROR,ext);
                    }
                }
            }

            @Override
            public void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter adapter, NetworkResponseData networkData)
            {
                if(adListener != null)
                {
                    adListener.onInitializationSucceeded(adapter, networkData);
                }
            }

            @Override
            public void onInitializationFailed(AbsMediationRewardedVideoAdAdapter adapter, AdiscopeError error, NetworkResponseData networkData)
            {
                if(adListener != null)
                {
                    adListener.onInitializationFailed(adapter, error, networkData);
                }
            }

            @Override
            public void onInitNetworkInitialized(MediaInfo.NetworkMeta mediaNetworkMeta)
            {

                if(adListener != null)
                {
                    adListener.onInitNetworkInitialized(mediaNetworkMeta);
                }


            }

            @Override
            public void onInitNetworkInitializedFail(AdiscopeError error, Bundle errorBundle, MediaInfo.NetworkMeta mediaNetworkMeta)
            {
                if(adListener != null)
                {
                    adListener.onInitNetworkInitializedFail(error, errorBundle, mediaNetworkMeta);
                }
            }

            @Override
            public void onAdOpened(final NetworkResponseData networkData)
            {
                // Once the ad opens, its entry is gone, so a later showVideo for the same
                // placement will not call showPlacement until a new load stores an entry.
                mRewardVideoMap.remove(networkData.getPlacementId());
                if(adListener != null)
                {
                    adListener.onAdOpened(networkData);
                }
            }

            @Override
            public void onAdClosed(final NetworkResponseData networkData)
            {
                if(adListener != null)
                {
                    adListener.onAdClosed(networkData);
                }
            }

            @Override
            public void onAdFailedToShow(final NetworkResponseData networkData, final AdiscopeError error, final Bundle errorBundle)
            {
                // A failed show also drops the stored entry, so the placement has to be loaded
                // again before it can be shown.
                mRewardVideoMap.remove(networkData.getPlacementId());
                if(adListener != null)
                {
                    adListener.onAdFailedToShow(networkData, error, errorBundle);
                }
            }


            // This Bundle-only variant carries no placement, so it touches no timer and is only
            // forwarded.
            @Override
            public void onAdLoaded(Bundle extraBundle)
            {
                if(adListener != null)
                {
                    adListener.onAdLoaded(extraBundle);
                }
            }

            @Override
            public void onAdFailedToLoad(NetworkResponseData networkData, AdiscopeError error, Bundle extraBundle)
            {
                // The failure ends the load, so the pending timer is removed and the placement can
                // be loaded again.
                cancelTimeout(networkData.getPlacementId());
                if(adListener != null)
                {
                    adListener.onAdFailedToLoad(networkData, error, extraBundle);
                }
            }

            @Override
            public void onClicked(final NetworkResponseData networkData)
            {
                if(adListener != null)
                {
                    adListener.onClicked(networkData);
                }
            }

            @Override
            public void onRewarded(final NetworkResponseData networkData, final RewardItem reward)
            {
                if(adListener != null)
                {
                    adListener.onRewarded(networkData, reward);
                }
            }
        };

        return listener;
    }

    /**
     * 로드 타임아웃 Runnable을 생성하고 placementId별로 등록합니다.
     *
     * 네트워크 응답이 mNetworkTimeout 시간 내에 오지 않으면
     * 3가지 시나리오로 처리합니다:
     *
     * 1. SDK 미초기화 → onInitializationFailed 호출 후 loadFail 호출
     * 2. 광고는 로드됨 (콜백만 누락) → onAdLoaded 호출하여 보정
     * 3. 광고 로드 완전 실패 → loadFail 호출
     */
    private Runnable createTimeoutRunnable(final RVLoadRequest request)
    {

        // Runs once on the main looper mNetworkTimeout milliseconds after startTimeout posts it.
        Runnable timeoutRunnable = () -> {
            // Removes this runnable's own entry, so loadAd stops treating the placement as
            // loading; removeCallbacks here changes nothing, since the runnable is already
            // running.
            cancelTimeout(request.getPlacementId());

            if(isSDKInitialized())
            {
                // The SDK is ready but nothing loaded in time: report a timeout failure carrying
                // the timeout value.
                if(!isLoaded(request.getPlacementId()))
                {
                    Bundle errorBundle = new Bundle();
                    errorBundle.putInt(PARAM_KEY_NETWORK_TIMEOUT, mNetworkTimeout);
                    errorBundle.putString(PARAM_KEY_DESC, AdiscopeDescription.NETWORK_TIME_OUT);
                    errorBundle.putInt(PARAM_KEY_RESULT, AdiscopeNetworkResult.RESULT_TIME_OUT);

                    loadFail(request, AdiscopeError.MEDIATION_ERROR, errorBundle);
                } else
                {
                    // The ad is loaded but its callback never came, so success is reported late.
                    // It goes through the internal listener, which checks isLoaded again before
                    // forwarding.
                    NetworkResponseData networkData = new NetworkResponseData(request.getNetworkName(), request.getPlacementId());

                    // Bidding info is merged only for bidding requests, and only when the subclass
                    // returns a non-null Bundle.
                    if(request.isBidding())
                    {
                        Bundle bidInfoMap = getBiddingResponseInfo(request.getPlacementId());
                        if(bidInfoMap != null)
                        {
                            networkData.getBiddingInfo().putAll(bidInfoMap);
                        }
                    }
                    mMediationRewardedVideoAdListener.onAdLoaded(networkData);
                }
            } else
            {
                // Initialization did not finish within the timeout: an init failure and then a
                // timeout load failure are reported. The initializing flag stays set until the
                // init listener itself calls back.
                mMediationRewardedVideoAdListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR, new NetworkResponseData(request.getNetworkName(), request.getPlacementId()));
                Bundle errorBundle = new Bundle();
                errorBundle.putInt(PARAM_KEY_NETWORK_TIMEOUT, mNetworkTimeout);
                errorBundle.putString(PARAM_KEY_DESC, AdiscopeDescription.NETWORK_TIME_OUT);
                errorBundle.putInt(PARAM_KEY_RESULT, AdiscopeNetworkResult.RESULT_TIME_OUT);
                loadFail(request, AdiscopeError.MEDIATION_ERROR, errorBundle);
            }
        };
        // The entry is keyed by placementId, so a later request for the same placement replaces
        // the stored runnable.
        timeoutRunnables.put(request.getPlacementId(), timeoutRunnable);
        return timeoutRunnable;

    }

    /**
     * 타임아웃 타이머를 시작합니다.
     *
     * mNetworkTimeout 후 타임아웃 Runnable이 실행됩니다.
     */
    private void startTimeout(RVLoadRequest request)
    {
        // If the server parameters had no timeout key, getInt gave 0 and the runnable runs on the
        // next pass of the main looper.
        timeoutHandler.postDelayed(createTimeoutRunnable(request), mNetworkTimeout);
    }

    /** AdiscopeTraceId 반환 */
    public String getAdiscopeTraceId()
    {
        return mAdiscopeTraceId;
    }


    @Override
    public void setAdiscopeTraceId(String adiscopeTraceId)
    {
        mAdiscopeTraceId = adiscopeTraceId;
    }

    /**
     * 패키지명에서 모듈명을 추출합니다.
     * 예: "com.fendabex.adiscope.adapter.admob" → "adapter.admob"
     */
    protected String getModuleNameFromPackage() {
        // Example: for "com.fendabex.adiscope.adapter.admob", ".adapter." is found at index 21,
        // and substring(22) gives "adapter.admob".
        String packageName = getClass().getPackage().getName();
        int index = packageName.indexOf(".adapter.");
        if (index >= 0) {
            return packageName.substring(index + 1);
        }
        // With no ".adapter." in the package, the name is built from getName(): a name "Vungle"
        // gives "adapter.vungle".
        return "adapter." + getName().toLowerCase();
    }

    @Override
    public String getVersionName() {
        String moduleName = getModuleNameFromPackage();
        return AdapterVersionReader.INSTANCE.readVersion(moduleName);
    }

    @Override
    public void initialize(final Activity activity, String adUnitId, IMediationRewardedVideoAdListener rewardedListener, Bundle serverParameters)
    {
        // Everything set here is needed later: loads and shows use the internal listener and the
        // timeout, so calling them before initialize fails on the null listener.
        mActivity = activity;
        this.adListener = rewardedListener;
        mMediationRewardedVideoAdListener = createMediationListener();
        mInitServerParameters = serverParameters;
        // Bundle.getInt returns 0 when the key is absent, which makes every load timer fire almost
        // at once.
        mNetworkTimeout = mInitServerParameters.getInt(PARAM_KEY_NETWORK_TIMEOUT);

        adapterInitialized = true;

    }

    @Override
    public boolean isAdapterInitialized()
    {
        return adapterInitialized;
    }


    /**
     * loadWithSdkInitialize()에서 사용하는 초기화 리스너를 생성합니다.
     *
     * SDK 초기화 성공 시:
     * 1. onInitializationSucceeded 콜백 호출
     * 2. loadAd() 호출하여 실제 광고 로드 시작
     *
     * 초기화 실패 시:
     * - onInitializationFailed 콜백 호출
     */
    private MediationEventForwardInterface.onInitListener getInitListener(RVLoadRequest request)
    {

        final AbsMediationRewardedVideoAdAdapter me = this;
        return new MediationEventForwardInterface.onInitListener()
        {
            @Override
            public void onResultInit(boolean isSuccess)
            {
                // The flag is cleared first, so after a failure a later request can start
                // initialization again.
                initializing = false;

                if(isSuccess)
                {
                    NetworkResponseData networkData = new NetworkResponseData(request.getNetworkName(), request.getPlacementId());
                    if(me != null) {
                        mMediationRewardedVideoAdListener.onInitializationSucceeded(me, networkData);
                    }
                    // Passing true stops loadAd from rejecting this request as already loading,
                    // since the timer from loadWithSdkInitialize is already registered. It also
                    // stops loadAd from starting a second timer, so that one timer covers both
                    // init and load.
                    loadAd(request, true);
                } else
                {
                    Bundle errorBundle = new Bundle();
                    errorBundle.putString(PARAM_KEY_DESC, AdiscopeDescription.NETWORK_INITIALIZATION_FAILED);

                    if(me != null)
                    {
                        mMediationRewardedVideoAdListener.onInitializationFailed(me, AdiscopeError.SERVER_SETTING_ERROR, new NetworkResponseData(request.getNetworkName(), request.getPlacementId()));
                    }
                    // loadFail cancels this request's timer, so the timeout runnable does not
                    // report the failure a second time.
                    loadFail(request, AdiscopeError.SERVER_SETTING_ERROR, errorBundle);
                }

            }
        };
    }

    /**
     * Used by networkSdkInitialize for initialization not tied to a load, so there is no timer and
     * no request. The result is reported through onInitNetworkInitialized or
     * onInitNetworkInitializedFail.
     */
    private MediationEventForwardInterface.onInitListener getAutoInitListener(MediaInfo.NetworkMeta mediaNetworkMeta)
    {
        return new MediationEventForwardInterface.onInitListener()
        {
            @Override
            public void onResultInit(boolean isSuccess)
            {
                initializing = false;

                if(isSuccess)
                {
                    mMediationRewardedVideoAdListener.onInitNetworkInitialized(mediaNetworkMeta);


                } else
                {
                    Bundle errorBundle = new Bundle();
                    errorBundle.putString(PARAM_KEY_DESC, AdiscopeDescription.NETWORK_INITIALIZATION_FAILED);

                    mMediationRewardedVideoAdListener.onInitNetworkInitializedFail(AdiscopeError.SERVER_SETTING_ERROR, errorBundle, mediaNetworkMeta);
                }

            }
        };
    }


    @Override
    public void loadAdCancel(UnitInfo.NetworkMeta NetworkMeta)
    {

    }

    /**
     * Order: cancel the timer, report the failure, then drop any stored ad entry for the
     * placement, so the next load starts from nothing.
     */
    protected void loadFail(RVLoadRequest request, AdiscopeError error, Bundle bundle)
    {
        cancelTimeout(request.getPlacementId());
        mMediationRewardedVideoAdListener.onAdFailedToLoad(new NetworkResponseData(request.getNetworkName(), request.getPlacementId()), error, bundle);
        mRewardVideoMap.remove(request.getPlacementId());
    }

    @Override
    public void loadWithSdkInitialize(RVLoadRequest request)
    {
        if(!isSDKInitialized())
        {
            // While initialization is pending, a further request returns with no callback and no
            // timer; only the first request is loaded once init completes.
            if(initializing)
            {
                return;
            }

            initializing = true;
            // The timer starts before sdkInitialize, so the timeout limit covers init time plus
            // load time for this request.
            startTimeout(request);
            sdkInitialize(request, getInitListener(request));

        } else
        {
            // false makes loadAd run its duplicate-load check and start its own timer.
            loadAd(request,false);
        }

    }

    public void networkSdkInitialize(MediaInfo.NetworkMeta mediaNetworkMeta)
    {

        if(!isSDKInitialized())
        {
            // Shares the initializing flag with loadWithSdkInitialize, so whichever starts
            // initialization first makes the other return early.
            if(initializing)
            {
                return;
            }

            initializing = true;
            sdkInitialize(mediaNetworkMeta, getAutoInitListener(mediaNetworkMeta));

        } else
        {
            Logger2.logTagged("haneul", "auto initialize 진입했으나 이미 이닛 완료된 상태 => " + mediaNetworkMeta.getNetworkName());
            // The SDK is already initialized, so success is reported at once through the internal
            // listener.
            mMediationRewardedVideoAdListener.onInitNetworkInitialized(mediaNetworkMeta);
        }
    }


    /**
     * 광고 로드 메서드입니다.
     *
     * placementId가 비어 있으면 실패 처리하고, 이미 로드 중이면 무시합니다.
     * 이미 로드된 광고가 있으면 즉시 onAdLoaded를 호출하고, 없으면 loadPlacement()로 로드합니다.
     *
     * @param request 로드 요청
     * @param isLoadedClicked true면 타임아웃 타이머를 새로 시작하지 않음 (SDK 초기화 직후 호출)
     */
    @Override
    public void loadAd(final RVLoadRequest request, boolean isLoadedClicked)
    {
        // A null or empty placementId fails at once with SERVER_SETTING_ERROR, before any timer is
        // started or checked.
        if(TextUtils.isEmpty(request.getPlacementId()))
        {
            Bundle b = new Bundle();
            b.putString("PLACEMENT_EMPTY_ADAPTER_NAME", getName());
            // Looks up the adapter registered for the request's network name; for a name with no
            // entry the lookup returns null and an empty string is stored.
            MediationAdapter registered = AdapterRegistry.getAdapter(request.getNetworkName());
            b.putString("PLACEMENT_EMPTY_PLACEMENT_ID", registered != null ? registered.getName() : "");
            b.putString(PARAM_KEY_DESC, AdiscopeDescription.NETWORK_LOAD_PLACEMENT_EMPTY);
            loadFail(request, AdiscopeError.SERVER_SETTING_ERROR,b);
            return;
        }

        // A timer still pending for this placement means a load is under way, so the duplicate
        // request is dropped without a callback.
        if(!isLoadedClicked && timeoutRunnables.containsKey(request.getPlacementId()))
        {
            //during loading , ignore load
            Logger2.logTagged("haneul", "already loading this placementId " + request.getNetworkName()+","+request.getPlacementId());

            return;
        }

        if(!isLoadedClicked)
        {
            startTimeout(request);
        }

        // If an ad is already loaded, the timer just started is cancelled and success is reported
        // at once; loadPlacement is not called.
        if(isLoaded(request.getPlacementId()))
        {
            cancelTimeout(request.getPlacementId());
            NetworkResponseData networkData = new NetworkResponseData(request.getNetworkName(), request.getPlacementId());

            if(request.isBidding())
            {
                Bundle bidInfoMap = getBiddingResponseInfo(request.getPlacementId());
                if(bidInfoMap != null)
                {
                    networkData.getBiddingInfo().putAll(bidInfoMap);
                }
            }
            mMediationRewardedVideoAdListener.onAdLoaded(networkData);
            return;
        }

        // The subclass must end the load with onAdLoaded or onAdFailedToLoad on this listener;
        // otherwise the timeout runnable decides the result.
        loadPlacement(request, mMediationRewardedVideoAdListener);
    }

    public void setActivity(Activity activity)
    {
        Logger2.log("setActivity before=" + mActivity + ", after=" + activity);
        mActivity = activity;
    }

    @Override
    public void showVideo(String unitId, UnitInfo.NetworkMeta networkMeta)
    {
        // A show needs both isLoaded and a stored entry. If isLoaded is true but the map has no
        // entry, neither showPlacement nor showFail is called and no callback follows.
        String placementId = networkMeta.getPlacementId();
        if(isLoaded(placementId))
        {
            if(mRewardVideoMap.get(placementId) != null)
            {
                Logger2.logTagged("haneul", unitId + " showVideo " + networkMeta.getPlacementId() + "," + networkMeta.getNetworkName());
                // The request passed to showPlacement carries only the placement id and network
                // name, not the original load request.
                showPlacement(unitId, new RVLoadRequest.Builder(placementId).withNetworkName(networkMeta.getNetworkName()).build());
            }
        } else
        {
            Bundle errorBundle = new Bundle();
            errorBundle.putString(PARAM_KEY_DESC, AdiscopeDescription.NOT_LOADED_ITEM);
            showFail(networkMeta, AdiscopeError.MEDIATION_ERROR, errorBundle);
        }
    }

    /** 노출 실패 정보를 채워 onAdFailedToShow로 전달 */
    private void showFail(UnitInfo.NetworkMeta networkMeta, AdiscopeError error, Bundle bundle)
    {
        // Fills the caller's Bundle in place with version, adapter name, trace id and placement
        // before reporting the show failure.
        bundle.putString(PARAM_KEY_NETWORK_VERSION, getVersionName());
        bundle.putString(PARAM_KEY_NETWORK, getName());
        bundle.putString(PARAM_KEY_TRACE_ID, networkMeta.getAdiscopeTraceId());
        bundle.putString(PARAM_KEY_PLACEMENT_ID, networkMeta.getPlacementId());
        mMediationRewardedVideoAdListener.onAdFailedToShow(new NetworkResponseData(networkMeta.getNetworkName(), networkMeta.getPlacementId()), error, bundle);
    }

    /**
     * Must store the loaded ad in mRewardVideoMap and report through the given listener, since
     * showVideo and the timeout rely on both.
     */
    protected abstract void loadPlacement(RVLoadRequest request, IMediationRewardedVideoAdListener listener);

    /**
     * Called only after showVideo has found the placement loaded and stored; results should go to
     * mMediationRewardedVideoAdListener so the map entry is dropped.
     */
    protected abstract void showPlacement(String unitId, RVLoadRequest request);
}
