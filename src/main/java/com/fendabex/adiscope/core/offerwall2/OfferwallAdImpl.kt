package com.fendabex.adiscope.core.offerwall2

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.fendabex.adiscope.AdiscopeError
import com.fendabex.adiscope.core.CoreController
import com.fendabex.adiscope.core.device.Logger2
import com.fendabex.adiscope.core.model.offerwallv2.response.OfferwallV2UnitInfo
import com.fendabex.adiscope.core.offerwallv2.ui.main.AdiscopeOfferwallActivity
import com.fendabex.adiscope.core.session.AdiscopeSession
import com.fendabex.adiscope.core.session.InitializeCallback
import com.fendabex.adiscope.offerwall.OfferwallAd
import com.fendabex.adiscope.offerwall.OfferwallAdListener
import com.fendabex.adiscope.util.nrest.Callback
import com.fendabex.adiscope.util.nrest.Executor
import com.fendabex.adiscope.util.nrest.Response

/**
 * The offerwall of units the session marks as version 2: after the unit's setting is checked it
 * opens the V2 offerwall screen, and tells the listener when that screen opens and closes.
 */
class OfferwallAdImpl private constructor() : OfferwallAd {
    private var listener: OfferwallAdListener? = null
    private var activity: Activity? = null
    private var unitId: String = ""
    private var showing = false
    private var callbacksApplication: Application? = null

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            if (activity is AdiscopeOfferwallActivity && activity.isFinishing && showing) {
                showing = false
                Logger2.d("output.onOfferwallAdClosed : $unitId")
                listener?.onOfferwallAdClosed(unitId)
            }
        }
    }

    override fun setOfferwallAdListener(listener: OfferwallAdListener?) {
        this.listener = listener
    }

    override fun show(activity: Activity, unitId: String?, excludeAdTypes: Array<String>?): Boolean =
        open(activity, unitId, -1)

    override fun showDetail(activity: Activity, unitId: String?, excludeAdTypes: Array<String>?, sponsorshipId: Int): Boolean =
        open(activity, unitId, sponsorshipId)

    /** A link /segment/unitId/mask/sponsorshipId opens that unit at that sponsorship. */
    override fun showDetail(activity: Activity, deepLink: String?): Boolean {
        val values = Uri.parse(deepLink ?: "").path?.replaceFirst("/", "")?.split("/") ?: emptyList()
        return open(activity, values.getOrNull(1), values.getOrNull(3)?.toIntOrNull() ?: -1)
    }

    private fun open(activity: Activity, unitId: String?, sponsorshipId: Int): Boolean {
        this.activity = activity
        if (callbacksApplication !== activity.application) {
            activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            callbacksApplication = activity.application
        }
        if (showing) return false
        if (unitId == null || TextUtils.isEmpty(unitId)) {
            listener?.onOfferwallAdFailedToShow(unitId, AdiscopeError.INVALID_REQUEST)
            return false
        }
        showing = true
        CoreController.getInstance().syncTrackingId(InitializeCallback { loadUnitInfo(unitId, sponsorshipId) })
        return true
    }

    private fun loadUnitInfo(unitId: String, sponsorshipId: Int) {
        val controller = CoreController.getInstance()
        val executor = AdiscopeSession.getAdiscopeServiceInstance()
            .getOfferwallV2UnitInfo(unitId, controller.proxyMode, controller.getEncodedFullUserId(unitId))
        AdiscopeSession.instance.request(executor, object : Callback<OfferwallV2UnitInfo> {
            override fun onResponse(executor: Executor<OfferwallV2UnitInfo>, response: Response<OfferwallV2UnitInfo>) {
                val info = response.body()
                when {
                    !response.isSuccessful || info == null -> fail(unitId, AdiscopeError.INTERNAL_ERROR)
                    !info.isUnitActive -> fail(unitId, AdiscopeError.SERVER_SETTING_ERROR)
                    !info.isAllowedFamilyPolicy -> fail(unitId, AdiscopeError.GOOGLE_FAMILY_ERROR)
                    else -> launch(unitId, info, sponsorshipId)
                }
            }

            override fun onFailure(executor: Executor<OfferwallV2UnitInfo>, t: Throwable) {
                fail(unitId, AdiscopeError.NETWORK_ERROR)
            }
        })
    }

    private fun launch(unitId: String, info: OfferwallV2UnitInfo, sponsorshipId: Int) {
        val activity = activity ?: return
        CoreController.getInstance().setCdnDomain(info.guid)
        val intent = Intent(activity, AdiscopeOfferwallActivity::class.java)
            .putExtra("UNIT_ID", unitId)
            .putExtra("SHOW_DETAIL_SPONSORSHIP_ID", sponsorshipId)
            .putExtra("TAB_CUSTOM", info.tabCustom)
            .putExtra("THEME", info.theme)
        activity.startActivity(intent)
        this.unitId = unitId
        Logger2.d("output.onOfferwallAdOpened : $unitId")
        listener?.onOfferwallAdOpened(unitId)
    }

    private fun fail(unitId: String, error: AdiscopeError) {
        showing = false
        Logger2.e("fireOfferwallAdFailedToShow. error:$error")
        listener?.onOfferwallAdFailedToShow(unitId, error)
    }

    companion object {
        private val offerwall: OfferwallAdImpl by lazy { OfferwallAdImpl() }

        fun getInstance(): OfferwallAdImpl = offerwall
    }
}
