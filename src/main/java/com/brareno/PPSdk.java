/*
 * SDK entry point that initializes the base layer, applies the optional config, checks the app id,
 * key and secret and the manifest declarations, and then marks itself initialized. Static
 * accessors return each service's Factory instance. The listener setters cast those instances to
 * implementation classes to register callbacks, so they require the factories to return those
 * classes. Applying a non-null config also schedules a delayed main-thread environment or
 * crack-app check and registers the referrer.
 */
package com.brareno;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brareno.analytics.PPTracking;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.badge.PPBadge;
import com.brareno.banner.PPBanner;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.config.PPOptionConfig;
import com.brareno.base.exception.PPInitException;
import com.brareno.country.PPCountry;
import com.brareno.customercenter.PPCustomerCenter;
import com.brareno.device.PPDevice;
import com.brareno.eula.PPEula;
import com.brareno.eventLogger.NeoEventLogger;
import com.brareno.eventLogger.internal.NeoEventLoggerImpl;
import com.brareno.eventLogger.model.NeoEventResult;
import com.brareno.external.PPExternal;
import com.brareno.member.PPGMember;
import com.brareno.member.PPMember;
import com.brareno.network.PPNetwork;
import com.brareno.network.model.PPApiServer;
import com.brareno.purchase.PPPurchase;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.internal.PPPurchaseImpl;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.PPPushRemote;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.referrer.PPReferrer;

import java.util.List;
import java.util.Map;

/**
 * P+ SDK의 메인 클래스
 * 내부에서 이용되는 각종 서비스의 getInstance메소드를 제공하기 위한 containing 클래스
 * 1.SDK의 초기화
 * 2.SDK 주요 콜백의 제공
 * 3.외부에서 이용되는 각종 서비스의 getInstance제공
 */
public class PPSdk {

    /**
     * Set only after every validation in initialize passes, so a call that throws leaves it false
     * and a later call starts over from the beginning.
     */
    private static boolean initialized = false;

    /**
     * SDK의 초기화를 수행한다
     */
    public static void initialize(Context context) {
        // With a null config, setConfig returns early, so this overload never runs
        // initPostProcess.
        initialize(context, null, null);
    }

    /**
     * SDK의 초기화를 수행한다
     */
    public static void initialize(Context context, PPConfig config) {
        initialize(context, config, null);
    }

    /**
     * Private constructor; the class is used only through its static members.
     */
    private PPSdk() {

    }

    /**
     * SDK의 초기화를 수행한다
     */
    public synchronized static void initialize(Context context, PPConfig config, PPCallback<Void> callback) {
        // A repeat call reports success at once and ignores the new config; use setConfig to apply
        // a config after initialization.
        if (initialized) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        // Checked first because PPBase and the manifest lookups both need the context.
        if (context == null) {
            throw new PPInitException("Argument 'Context' cannot be null");
        }

        PPBase.Factory.getInstance().initialize(context);
        // Config is applied before checkApplicationInfo because the validation messages name
        // PPConfig as a source for the app id, key and secret.
        setConfig(config);
        // Any of these checks throws PPInitException, which leaves initialized false and skips the
        // callback.
        PPValidate.checkApplicationInfo();
        PPValidate.hasPPActivity(context);
        PPValidate.hasPPProvider(context);
        PPValidate.hasPPReceiver(context);

        initialized = true;
        // The callback runs synchronously on the caller's thread, both here and on the early
        // return above.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * PP SDK의 환경설정 정보수정
     */
    public static void setConfig(PPConfig config) {
        // A null config is ignored, and no post-processing is scheduled.
        if (config == null) {
            return;
        }

        // Each non-null call schedules another delayed task and repeats the referrer registration.
        config.apply();
        initPostProcess();
    }

    /**
     * 초기화후에 동작시켜야할 사항들을 모음.
     */
    private static void initPostProcess() {
        // 300ms 후에 서버 환경 표시 및 Crack App 확인을 수행
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Runs on the main looper after 300 ms; without an app context the task does nothing.
            Context context = PPBase.Factory.getInstance().getAppContext();
            if (context == null) {
                return;
            }

            PPApiServer apiServer = PPNetwork.getApiServer();
            // In any environment other than REAL, a toast names it and the crack-app check is
            // skipped, so that check only ever runs against REAL.
            if (apiServer != PPApiServer.REAL) {
                Toast.makeText(context, String.format("P+ SDK Environment : %s", apiServer.name()), Toast.LENGTH_SHORT).show();
                return;
            }

            if (PPOptionConfig.checkCrackApp()) {
                PPApp.checkCrackApp(context);
            }
        }, 300);

        // Runs immediately with the current app context, before the delayed task fires.
        PPReferrer.registerReferrer(PPBase.Factory.getInstance().getAppContext());
    }

    /**
     * Device Service
     */
    public static PPDevice Device() {
        // None of the accessors checks initialized, so a call made before initialize is not
        // blocked here.
        return PPDevice.Factory.getInstance();
    }

    public static PPEula Eula() {
        return PPEula.Factory.getInstance();
    }

    /**
     * Auth Service
     */
    public static PPAuth Auth() {
        return PPAuth.Factory.getInstance();
    }

    /**
     * Banner Service
     */
    public static PPBanner Banner() {
        return PPBanner.Factory.getInstance();
    }

    /**
     * CustomerCenter Service
     */
    public static PPCustomerCenter CustomerCenter() {
        return PPCustomerCenter.Factory.getInstance();
    }

    /**
     * Push Service
     */
    public static PPPush Push() {
        return PPPush.Factory.getInstance();
    }

    /**
     * Badge Service
     */
    public static PPBadge Badge() {
        return PPBadge.Factory.getInstance();
    }

    /**
     * Push Remote Service
     */
    public static PPPushRemote PushRemote() {
        return PPPushRemote.Factory.getInstance();
    }

    /**
     * Push Local Service
     */
    public static PPPushLocal PushLocal() {
        return PPPushLocal.Factory.getInstance();
    }

    /**
     * Purchase Service
     */
    public static PPPurchase Purchase() {
        return PPPurchase.Factory.getInstance();
    }

    /**
     * NEOEventLogger Service
     */
    public static NeoEventLogger EventLogger() {
        return NeoEventLogger.Factory.getInstance();
    }

    /**
     * Tracking Service
     */
    public static PPTracking Tracking() {
        return PPTracking.Factory.getInstance();
    }

    /**
     * Member Service
     */
    public static PPMember Member() {
        return PPMember.Factory.getInstance();
    }

    /**
     * Member Service (For Global)
     */
    public static PPGMember MemberGlobal() {
        return PPGMember.Factory.getInstance();
    }

    /**
     * External (Kakao) Service
     */
    public static PPExternal ExternalKakao() {
        return PPExternal.KakaoFactory.getInstance();
    }

    public static PPCountry Country() {
        return PPCountry.Factory.getInstance();
    }

    /**
     * Push Broadcast가 왔을때 Message를 리턴
     */
    public static void setOnPushReceivedListener(PPCallback<String> callback) {
        ((PPPushImpl) PPSdk.Push()).setOnReceivedListener(callback);
    }

    /**
     * Push Click이벤트
     */
    public static void setOnPushClickedListener(PPCallback<Void> callback) {
        ((PPPushImpl) PPSdk.Push()).setOnClickedListener(callback);
    }

    /**
     * Newbie Broadcast가 왔을때 처리
     */
    public static void setOnNewbieListener(PPCallback<Map<String, Object>> callback) {
        // The newbie callback goes straight to PPReferrer, the same class whose registerReferrer
        // runs in initPostProcess.
        PPReferrer.setOnNewbieListener(callback);
    }

    /**
     * IAP Retry Purchase가 왔을때
     */
    public static void setOnRetryPurchaseListener(PPCallback<List<IAPResult>> callback) {
        ((PPPurchaseImpl) PPSdk.Purchase()).setOnRetryPurchaseListener(callback);
    }

    /**
     * Event Logger 성공/실패 callback
     */
    public static void setOnEventLoggerListener(PPCallback<NeoEventResult> callback) {
        ((NeoEventLoggerImpl) EventLogger()).setOnLoggerListener(callback);
    }

}
