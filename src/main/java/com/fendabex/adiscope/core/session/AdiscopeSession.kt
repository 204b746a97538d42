/*
 * Keeps one process-wide API session. It builds two NRest clients and their service proxies when
 * constructed, then signs and sends a session-init request on a background coroutine and stores
 * the returned bearer key, which the shared connection interceptor adds to requests once it is
 * set. request() gates calls on that state under the object's monitor: it queues them while
 * initialization runs or when no key exists, and otherwise executes them with a wrapper that
 * reopens the session on a 401 and reissues the call. startSession and finishSession share the
 * initializing flag, lastInitSucceeded and callbackQueue; finishSession clears the flag, tells the
 * listener and drains the queue on the main dispatcher. The companion hands out the single
 * instance and resets each client's base URL, honouring a system-property override, whenever a
 * service is read.
 */
package com.fendabex.adiscope.core.session

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.fendabex.adiscope.core.Adiscope
import com.fendabex.adiscope.core.AdapterRegistry
import com.fendabex.adiscope.core.CoreController
import com.fendabex.adiscope.core.analytics.ReportLogQueue
import com.fendabex.adiscope.core.device.AuthChecker
import com.fendabex.adiscope.core.device.ExceptionReporter
import com.fendabex.adiscope.core.device.Logger2
import com.fendabex.adiscope.core.device.PackageChecker
import com.fendabex.adiscope.core.device.SignatureMaker
import com.fendabex.adiscope.core.model.SessionInit
import com.fendabex.adiscope.core.network.AdEventService
import com.fendabex.adiscope.core.network.AdiscopeService
import com.fendabex.adiscope.core.util.DevUtils
import com.fendabex.adiscope.listener.AdiscopeInitializeListener
import com.fendabex.adiscope.util.Utils
import com.fendabex.adiscope.util.nrest.Callback
import com.fendabex.adiscope.util.nrest.Executor
import com.fendabex.adiscope.util.nrest.NRest
import com.fendabex.adiscope.util.nrest.Response
import java.io.PrintWriter
import java.io.StringWriter
import java.net.HttpURLConnection
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages the SDK session (initialization, re-initialization on 401 and the
 * authorization header) and owns the [AdiscopeService] and [AdEventService] clients.
 *
 * Requests made while a session is being initialized, or before one exists,
 * are queued in [callbackQueue] and run once initialization finishes.
 */
class AdiscopeSession(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    /**
     * Two separate clients, so each keeps its own base URL and default headers; the mediaId, udid,
     * adid, userId and offerwallGuid headers are added only to adiscopeRest.
     */
    private val adiscopeRest = NRest()
    private val adEventRest = NRest()

    private lateinit var adiscopeService: AdiscopeService
    private lateinit var adEventService: AdEventService

    /**
     * Stored by initializeSdk so that tryReinitialize and the 401 path can open a new session;
     * until then both are empty and tryReinitialize returns false.
     */
    private var mediaId: String = ""
    private var mediaSecret: String = ""
    private var udid: String = ""
    /**
     * Holds "Bearer " plus the session key after a successful init. While it is null or empty,
     * request() queues calls and starts a session.
     */
    private var authorization: String? = null
    /**
     * Set only through setAdEventAuth; addRequestHeaders does not send this value.
     */
    private var adEventAuth: String? = null
    /**
     * Both are written by startSession on each run and read back through their getters.
     */
    private var timestamp: String? = null
    private var signature: String? = null

    private var initialized = false
    private var useVideo = false
    private var useRi = false
    private var offerwallV2 = false
    private var initializing = false
    /**
     * The result of the last finished run. Listeners queued during a run read it when their
     * Runnable executes, which is after finishSession has stored that run's result.
     */
    private var lastInitSucceeded = false

    private var executor: Executor<SessionInit>? = null
    /**
     * A concurrent queue, because callers add to it under the lock from any thread while
     * finishSession polls it on the main dispatcher.
     */
    private val callbackQueue: ConcurrentLinkedQueue<Runnable> = ConcurrentLinkedQueue()

    /**
     * Assigns both lateinit services. [Companion.adiscopeService] and [Companion.adEventService]
     * depend on this having run.
     */
    init {
        configureRest(adiscopeRest, ServiceType.ADISCOPE)
        configureRest(adEventRest, ServiceType.AD_EVENT)
    }

    fun isInitialized(): Boolean = initialized

    /** The session started for child media, whose ad id is not used (the flag isInitialized reads). */
    fun isAdIdDisabled(): Boolean = initialized

    /** The same as [request]. */
    fun <T> enqueue(executor: Executor<T>, callback: Callback<T>) = request(executor, callback)

    /**
     * Compares the adiscope client's current base URL with the production default. Dev mode, the
     * cloud-front switch or the server property make this false.
     */
    val isDefaultServer: Boolean
        get() = adiscopeRest.baseUrl == "https://api.example"

    val isOfferwallV2: Boolean
        get() = offerwallV2

    val isUseVideo2: Boolean
        get() = useVideo

    /**
     * Returns true once a session start has been requested, not once it has succeeded; if a run is
     * already in progress, startSession just returns and this still reports true.
     */
    fun tryReinitialize(): Boolean {
        if (CoreController.getInstance().context != null &&
            mediaId.isNotEmpty() &&
            mediaSecret.isNotEmpty()
        ) {
            val context = CoreController.getInstance().context
            startSession(context, mediaId, mediaSecret, null)
            return true
        }
        return false
    }

    fun getAuthorization(): String? = authorization

    fun getMediaSecret(): String = mediaSecret

    fun getUdid(): String = udid

    fun getSignature(): String? = signature

    fun getTimestamp(): String? = timestamp

    fun getAdEventAuth(): String? = adEventAuth

    fun setAdEventAuth(authorization: String?) {
        Logger2.debug("setAdEventAuth => $authorization")
        adEventAuth = "Bearer $authorization"
    }

    val baseUrl2: String
        get() = adiscopeRest.baseUrl

    /**
     * Runs once per client from init. It picks the base URL from the dev-mode setting, adds the
     * form content type, JSON body conversion and the header interceptor, then builds the service
     * proxy.
     */
    private fun configureRest(rest: NRest, type: ServiceType) {
        rest.setShowDebugLog(true)
        when (type) {
            ServiceType.ADISCOPE -> {
                if (DevUtils.checkDevServerModeSetting()) {
                    rest.setBaseUrl(serverUrl("https://api-dev.example"))
                } else {
                    rest.setBaseUrl(serverUrl("https://api.example"))
                }
            }
            ServiceType.AD_EVENT -> {
                if (DevUtils.checkDevServerModeSetting()) {
                    rest.setBaseUrl(serverUrl("https://events-dev.example"))
                } else {
                    rest.setBaseUrl(serverUrl("https://events.example"))
                }
            }
        }
        rest.addDefaultHeader("Content-Type", "application/x-www-form-urlencoded")
        rest.setBodyConverter { javaClass, s -> fromJson2(javaClass, s) }
        // The interceptor reads the authorization field each time it runs instead of capturing it
        // here, so a key stored later by startSession is picked up.
        rest.setConnectionInterceptor { connection -> addRequestHeaders(connection) }

        when (type) {
            ServiceType.ADISCOPE -> adiscopeService = rest.create(AdiscopeService::class.java)
            ServiceType.AD_EVENT -> adEventService = adEventRest.create(AdEventService::class.java)
        }
    }

    /**
     * Compares the saved version with the current one and saves the current one when they differ.
     * On a first run the saved value differs from the current version, so the version is stored
     * and the method returns true; later calls return false until the SDK version changes.
     */
    fun checkSdkVersionChanged(context: Context): Boolean {
        val saved = Utils.loadString(context, "checkAdiscopeVersion")
        val current = Adiscope.getSDKVersion()
        if (saved == current) return false
        Utils.saveStringAsync(context, "checkAdiscopeVersion", current)
        return true
    }

    fun setAdid(adid: String) {
        adiscopeRest.addDefaultHeader("adid", adid)
    }

    fun setOfferwallGuid(offerwallGuid: String) {
        adiscopeRest.addDefaultHeader("offerwallGuid", offerwallGuid)
    }

    private fun setUserIdHeader(userId: String) {
        adiscopeRest.addDefaultHeader("userId", userId)
    }

    /**
     * The header gets CoreController's full user id derived from unitId, not unitId itself.
     */
    fun setUserId(unitId: String) {
        val fullUserId = CoreController.getInstance().getFullUserIdWithoutCallbackTag(unitId)
        setUserIdHeader(fullUserId)
    }

    /**
     * Ignored in dev server mode. [Companion.adiscopeService] resets the base URL on every read, so
     * this choice holds only until that is next read.
     */
    fun setCloudFrontServer(isCloudFront: Boolean) {
        if (!DevUtils.checkDevServerModeSetting()) {
            if (isCloudFront) {
                adiscopeRest.setBaseUrl(serverUrl("https://api-cf.example"))
            } else {
                adiscopeRest.setBaseUrl(serverUrl("https://api.example"))
            }
        }
    }

    fun getAllNetworkVersion2(context: Context): String {
        return AdapterRegistry.getAllNetworkVersion(context)
    }

    /**
     * Unlike tryReinitialize and the 401 path, this stores the credentials first, so later
     * re-initializations reuse them.
     */
    fun initializeSdk(
        context: Context,
        mediaId: String,
        mediaSecret: String,
        listener: AdiscopeInitializeListener?,
    ) {
        this.mediaId = mediaId
        this.mediaSecret = mediaSecret
        startSession(context, mediaId, mediaSecret, listener)
    }

    /**
     * Runs [executor] with [callback]. While a session is initializing, or before
     * one exists, the call is queued until initialization finishes. A 401 response
     * triggers re-initialization, after which the call is executed again.
     */
    fun <T> request(executor: Executor<T>, callback: Callback<T>) {
        // Used only on the direct path. Queued calls run with the caller's own callback, so a 401
        // on them is passed straight through without re-initialization.
        val wrapped = object : Callback<T> {
            override fun onFailure(executor: Executor<T>, t: Throwable) {
                callback.onFailure(executor, t)
            }

            override fun onResponse(executor: Executor<T>, response: Response<T>) {
                // On 401 a new session is started, and once it succeeds its listener reissues the
                // same executor with the caller's unwrapped callback. A repeated 401 on that retry
                // therefore does not start yet another session.
                if (response.code() == 401) {
                    try {
                        val context = CoreController.getInstance().context
                        startSession(context, mediaId, mediaSecret, object : AdiscopeInitializeListener {
                            override fun onInitialized(success: Boolean) {
                                if (success) {
                                    maybeRetryRequest(executor, callback, success)
                                } else {
                                    // A failed re-initialization also ends with the caller
                                    // receiving the original 401 response.
                                    callback.onResponse(executor, response)
                                }
                            }
                        })
                        // Returns so the 401 is not delivered again below; the listener decides
                        // what the caller receives.
                        return
                    } catch (e: Exception) {
                        // Ignored: re-initialization is best-effort.
                    }
                }
                // The 401 response is delivered to the caller here only when re-initialization
                // could not be launched.
                callback.onResponse(executor, response)
            }

            private fun maybeRetryRequest(executor: Executor<T>, callback: Callback<T>, success: Boolean) {
                executor.executeAsync(callback)
            }
        }

        // Holding the monitor keeps the initializing check consistent with startSession's claim
        // and finishSession's reset. startSession re-enters the same monitor, which JVM monitors
        // allow.
        synchronized(this) {
            if (initializing) {
                // Deferred: queued callback runs after init completes
                callbackQueue.add(Runnable { runCallback(executor, callback) })
            } else if (TextUtils.isEmpty(authorization)) {
                // With no key, for example before initializeSdk or after a failed init, the call
                // is queued first and then a session starts. finishSession drains the queue
                // whether or not that init succeeded.
                callbackQueue.add(Runnable { runCallbackDeferred(executor, callback) })
                try {
                    val context = CoreController.getInstance().context
                    startSession(context, mediaId, mediaSecret, null)
                } catch (e: Exception) {
                    // Ignored: the queued call runs once a later initialization finishes.
                }
            } else {
                executor.executeAsync(wrapped)
            }
        }
    }

    /**
     * Both helpers run the executor with the caller's own callback, bypassing the 401 wrapper.
     */
    private fun <T> runCallback(executor: Executor<T>, callback: Callback<T>) {
        executor.executeAsync(callback)
    }

    private fun <T> runCallbackDeferred(executor: Executor<T>, callback: Callback<T>) {
        executor.executeAsync(callback)
    }

    /**
     * Called for each connection of both clients. Authorization is sent only when a key exists.
     * The user agent is sent JSON-encoded, and only while CoreController holds an activity.
     */
    private fun addRequestHeaders(connection: HttpURLConnection) {
        if (!TextUtils.isEmpty(authorization)) {
            connection.setRequestProperty("Authorization", authorization)
        }
        if (CoreController.getInstance().activity != null) {
            val userAgent = Utils.getUserAgent(CoreController.getInstance().activity)
            connection.setRequestProperty("user-agent", Utils.getNson().toJson(userAgent))
        }
    }

    /**
     * Initializes the session in the background, then notifies [listener] and runs
     * the queued calls on [mainDispatcher].
     */
    private fun startSession(
        context: Context,
        mediaId: String,
        mediaSecret: String,
        listener: AdiscopeInitializeListener?,
    ) {
        // The claim is made under the monitor so only one run is in flight; a caller arriving
        // during a run returns at once, after queuing its listener if it has one.
        synchronized(this) {
            if (initializing) {
                // A session is already running: the listener hears its result.
                if (listener != null) callbackQueue.add(Runnable { listener.onInitialized(lastInitSucceeded) })
                return
            }
            initializing = true
        }
        // Captured by the coroutine and set to true only after a successful response has been
        // fully processed.
        var initSucceeded = false
        // Runs on scope, which by default is the IO dispatcher under a SupervisorJob, so a failed
        // run does not cancel the scope for later runs.
        scope.launch {
            var udid = ""
            var packageName = ""
            // Context access happens on mainDispatcher. An exception there leaves udid or
            // packageName empty, which ends the run just below.
            withContext(mainDispatcher) {
                try {
                    udid = PackageChecker.getUdid(context)
                    packageName = context.packageName
                } catch (e: Exception) {
                    val sw = StringWriter()
                    e.printStackTrace(PrintWriter(sw))
                    Logger2.warn("context is null\n$sw")
                    ExceptionReporter.of(Thread.getDefaultUncaughtExceptionHandler()).report(Thread.currentThread(), e)
                }
            }
            // Ends through finishSession so that initializing is cleared and queued calls still
            // run, with success reported as false.
            if (TextUtils.isEmpty(udid) || TextUtils.isEmpty(packageName)) {
                finishSession(listener, false)
                return@launch
            }

            // In dev-server-init mode, a non-empty dev package name replaces the real one sent
            // with sessionInit.
            if (DevUtils.checkDevServerInitSetting(context)) {
                val devPackageName = DevUtils.getPackageName()
                if (!TextUtils.isEmpty(devPackageName)) {
                    packageName = devPackageName
                }
            }
            @Suppress("KotlinConstantConditions")
            val googleAd = "00000000-0000-0000-0000-000000000000"
            if (TextUtils.isEmpty(googleAd)) {
                Logger2.warn("google adid is empty")
            }

            // These default headers stay on every later adiscope request, not only on sessionInit.
            adiscopeRest.addDefaultHeader("mediaId", mediaId)
            adiscopeRest.addDefaultHeader("udid", udid)
            adiscopeRest.addDefaultHeader("adid", googleAd)

            CoreController.getInstance().setUserParam(udid)
            CoreController.getInstance().setTrackingId(googleAd)

            val fullUserId = CoreController.getInstance().getFullUserIdWithoutCallbackTag("")
            setUserIdHeader(fullUserId)

            // The timestamp is 14 digits from year to second in the JVM's default zone, with
            // Locale.US digits. The message joins four parts with colons: mediaId m1 and udid u1
            // give m1:u1:<adid>:<timestamp>.
            val df: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            timestamp = df.format(Date())
            val message = String.format("%s:%s:%s:%s", mediaId, udid, googleAd, timestamp)
            this@AdiscopeSession.udid = googleAd

            // A signing error is logged rather than thrown.
            try {
                signature = SignatureMaker.sign(mediaSecret, message)
            } catch (t: Throwable) {
                Logger2.error("generating signature failed: ", t)
            }

            // If no signature was produced, the run skips the request and finishes with success
            // false.
            if (!TextUtils.isEmpty(signature)) {
                val currentExecutor = executor
                // A stored executor, when present, is reused instead of building a new sessionInit
                // call.
                val sessionExecutor = currentExecutor ?: Companion.adiscopeService.sessionInit(
                    mediaId, udid, googleAd, timestamp, signature, packageName,
                )
                try {
                    // execute() blocks, so it runs on the coroutine's background thread rather
                    // than on mainDispatcher.
                    val response = sessionExecutor.execute()

                    // An unsuccessful response, like an exception in the catch below, marks the
                    // session as failed in CoreController and leaves authorization unchanged.
                    if (!response.isSuccessful) {
                        CoreController.getInstance().setSessionInitFailed(true)
                        val errBody = response.errorBody()
                        Logger2.warn("sessionInit is failed: $errBody")
                    } else {
                        // A null body makes the cast throw before authorization is set, so the
                        // catch below records a failure.
                        authorization = "Bearer ${(response.body() as SessionInit).sessionKey}"
                        initialized = true
                        useVideo = (response.body() as SessionInit).isUseVideo
                        useRi = (response.body() as SessionInit).isUseRi
                        offerwallV2 = (response.body() as SessionInit).offerwallVersion == 2

                        // Only child media in a proxy mode other than "NO" keep googleAd. In every
                        // other case the id comes from AuthChecker and initialized is cleared, and
                        // the chosen id replaces the adid header and the tracking id.
                        var resultGoogleAd = "00000000-0000-0000-0000-000000000000"
                        if ((response.body() as SessionInit).isChildMedia) {
                            val proxyMode = CoreController.getInstance().proxyMode
                            if ("NO" == proxyMode) {
                                initialized = false
                                resultGoogleAd = AuthChecker.getAdid(context)
                            }
                        } else {
                            initialized = false
                            resultGoogleAd = AuthChecker.getAdid(context)
                        }
                        adiscopeRest.addDefaultHeader("adid", resultGoogleAd)
                        CoreController.getInstance().setTrackingId(resultGoogleAd)

                        // The bundle carries version fields only when checkSdkVersionChanged
                        // reports a change, which also saves the new version; otherwise
                        // successInit is logged with an empty bundle.
                        val bundle = Bundle()
                        withContext(mainDispatcher) {
                            try {
                                if (checkSdkVersionChanged(context)) {
                                    bundle.putString("checkAdiscopeVersion", Adiscope.getSDKVersion())
                                    bundle.putString("checkNetworkVersions", getAllNetworkVersion2(context))
                                }
                            } catch (e: Exception) {
                                val sw = StringWriter()
                                e.printStackTrace(PrintWriter(sw))
                                Logger2.warn("context is null\n$sw")
                                ExceptionReporter.of(Thread.getDefaultUncaughtExceptionHandler())
                                    .report(Thread.currentThread(), e)
                            }
                        }
                        ReportLogQueue.getInstance().logEvent("successInit", bundle)
                        initSucceeded = true
                        // Clears a failure flag left by an earlier run.
                        if (CoreController.getInstance().isSessionInitFailed) {
                            CoreController.getInstance().setSessionInitFailed(false)
                        }
                    }
                } catch (e: Exception) {
                    CoreController.getInstance().setSessionInitFailed(true)
                    Logger2.error("sessionInit onFailure: ", e)
                }
            }

            // Post results back to the Main dispatcher
            finishSession(listener, initSucceeded)
        }
    }

    /**
     * The order matters. The flag is cleared and the result stored first, so a listener or queued
     * call that starts another session or request sees no run in progress; the listener is told
     * before the queued calls run.
     */
    private suspend fun finishSession(listener: AdiscopeInitializeListener?, success: Boolean) {
        withContext(mainDispatcher) {
            synchronized(this@AdiscopeSession) {
                initializing = false
                lastInitSucceeded = success
            }
            listener?.onInitialized(success)
            // Polls until empty, so each queued call, including ones added during the drain, runs once.
            while (true) {
                val r = callbackQueue.poll() ?: break
                r.run()
            }
        }
    }

    companion object {
        /**
         * The setting that points both services at another server (a local stand-in): the system
         * property adiscope.server, a base URL such as http://127.0.0.1:8080. Unset, the SDK's own
         * servers are used.
         */
        const val SERVER_PROPERTY = "adiscope.server"

        /**
         * A property that is set but empty counts as unset, so the given default URL is returned.
         */
        private fun serverUrl(url: String): String =
            System.getProperty(SERVER_PROPERTY)?.takeIf { it.isNotEmpty() } ?: url

        /**
         * session, instance and settings all return the same holder instance.
         */
        @JvmStatic
        val session: AdiscopeSession
            get() = InstanceHolder.session

        @JvmStatic
        val instance: AdiscopeSession
            get() = InstanceHolder.session

        val settings: AdiscopeSession
            get() = InstanceHolder.session

        /**
         * Each read resets the base URL from the current dev setting and property, so a change to
         * either takes effect on the next read; it then returns the proxy built in configureRest.
         */
        val adiscopeService: AdiscopeService
            get() {
                if (DevUtils.checkDevServerModeSetting()) {
                    session.adiscopeRest.setBaseUrl(serverUrl("https://api-dev.example"))
                } else {
                    session.adiscopeRest.setBaseUrl(serverUrl("https://api.example"))
                }
                return session.adiscopeService
            }

        /**
         * Works the same way for the event client: each read resets its base URL, then returns the
         * proxy built in configureRest.
         */
        val adEventService: AdEventService
            get() {
                if (DevUtils.checkDevServerModeSetting()) {
                    session.adEventRest.setBaseUrl(serverUrl("https://events-dev.example"))
                } else {
                    session.adEventRest.setBaseUrl(serverUrl("https://events.example"))
                }
                return session.adEventService
            }

        @JvmStatic
        fun getAdiscopeServiceInstance(): AdiscopeService = adiscopeService

        @JvmStatic
        fun getAdEventServiceInstance(): AdEventService = adEventService

        /**
         * The body converter given to both clients; it parses the response string into the
         * requested class with the shared Nson instance.
         */
        private fun fromJson2(clazz: Class<*>, s: String): Any? {
            return Utils.getNson().fromJson(s, clazz)
        }
    }

    /**
     * Created on the first read of [Companion.session]. JVM class initialization makes that creation
     * happen once across threads.
     */
    private object InstanceHolder {
        val session: AdiscopeSession = AdiscopeSession()
    }
}
