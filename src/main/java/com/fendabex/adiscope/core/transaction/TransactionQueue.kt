/*
 * Keeps a queue of reward and ad-event requests in a file in the app cache directory and replays
 * them to the server later. enqueue turns a Bundle into a TransactionData and appends it on an IO
 * coroutine, dropping the oldest entries to keep at most 100. After initialize2, a Runnable on the
 * main looper calls checkSchedule every 30 seconds. When the due time has passed and no flush is
 * running, flushQueue takes a snapshot of the queue, sends each entry, then removes that snapshot
 * from the head. A Mutex guards the queue and pendingFlushCount across coroutines, while ready and
 * nextCheckTime are written on the main dispatcher or the main-looper handler.
 */
package com.fendabex.adiscope.core.transaction

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.fendabex.adiscope.core.device.Logger2
import com.fendabex.adiscope.core.queue.ClassConverter
import com.squareup.tape2.ObjectQueue
import com.squareup.tape2.QueueFile
import com.fendabex.adiscope.core.model.AdEventInfo
import com.fendabex.adiscope.core.model.request.AdEventCompleteRequest
import com.fendabex.adiscope.core.model.request.TransactionData
import com.fendabex.adiscope.core.network.AdEventService
import com.fendabex.adiscope.core.session.AdiscopeSession
import com.fendabex.adiscope.maltese.NativeLib
import com.fendabex.adiscope.util.Nson
import com.fendabex.adiscope.util.nrest.Executor
import java.io.File
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The defaults put enqueue and flush work on an IO scope whose SupervisorJob keeps one failed
 * coroutine from cancelling the others, while the shared scheduling flags are updated through the
 * Main dispatcher.
 */
class TransactionQueue private constructor(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main
) {
    companion object {
        /**
         * Static for Java callers; returns the one shared instance.
         */
        @JvmStatic
        fun getInstance() = SingletonHolder.queue
    }

    /**
     * The instance is created the first time getInstance reads this holder, which the JVM
     * initializes once.
     */
    private object SingletonHolder {
        val queue = TransactionQueue()
    }

    /**
     * Null until initialize2 opens the file, and set back to null when the file cannot be
     * recreated after an I/O failure; callers check it or assert it with !!.
     */
    private var queue: ObjectQueue<TransactionData>? = null
    private var queuePath: String? = null

    /**
     * Poll interval for the check Runnable: 30000 ms once initialize2 has run, zero before.
     */
    private var retryDelayMs: Int = 0
    /**
     * Created by initialize2 and asserted non-null by the polling methods, so those must not run
     * before it.
     */
    private var handler: Handler? = null
    private var checkTask: Runnable? = null
    // true while a flush of the queue is running
    private var ready = false

    private val mutex = Mutex()
    // snapshot entries of the running flush that are still at the queue head
    private var pendingFlushCount = 0
    /**
     * Earliest time a flush may start. It begins 10 seconds after the instance is created, moves 3
     * minutes ahead each time a flush is launched, and is reset to now by a successful enqueue
     * while no flush is running.
     */
    private var nextCheckTime: Long = System.currentTimeMillis() + 10 * 1000

    /**
     * Body of checkTask: the finally block reposts it, so an exception from checkSchedule is
     * logged and the 30-second polling loop keeps going.
     */
    private fun runScheduledCheck() {
        try {
            checkSchedule()
        } catch (e: Throwable) {
            Logger2.error("failed to checkSchedule", e)
        } finally {
            handler!!.postDelayed(checkTask!!, retryDelayMs.toLong())
        }
    }

    /**
     * Runs the check once on the caller's thread; later runs come from the handler reposting it.
     */
    private fun runPendingCheck() {
        checkTask!!.run()
    }

    /**
     * Returns false if already initialized or if the file cannot be opened; in that case no
     * polling starts, queue stays null and addToQueue rejects every item.
     */
    fun initialize2(context: Context): Boolean {
        return if (queue != null) {
            Logger2.warn("already initialized")
            false
        } else {
            // The path is kept so that resetQueueFile can delete and recreate the same file.
            val f = File(context.cacheDir, "transaction.queue")
            queuePath = f.path
            if (!openQueueFile(f)) {
                Logger2.warn("transaction queue not initialized")
                return false
            }
            retryDelayMs = 30000
            handler = Handler(context.mainLooper)
            checkTask = Runnable { runScheduledCheck() }
            // A flush starts on this first check only if the initial due time has already passed;
            // otherwise a later 30-second tick starts it.
            runPendingCheck()
            true
        }
    }

    /**
     * Handles a file that failed a read or write by closing it, deleting it and opening an empty
     * one, so every queued entry is lost. It is only called from addToQueue, while the mutex is
     * held.
     */
    private fun resetQueueFile(): Boolean {
        try {
            queue!!.close()
        } catch (e: Exception) {
            Logger2.error("can't close transaction queue", e)
            return false
        }

        val f = File(queuePath)
        if (f.exists()) {
            if (!f.delete()) {
                Logger2.warn("failed to delete queue file: $queuePath")
                return false
            }
        } else {
            // A missing file is only logged; QueueFile creates it again when it is opened below.
            Logger2.warn("queue file not exists: $queuePath")
        }

        // The snapshot entries of a running flush are gone, so that flush must not remove anything
        // from the new file.
        pendingFlushCount = 0
        return openQueueFile(f)
    }

    /**
     * Empty event names are logged and dropped. Otherwise the item is stamped with the current
     * wall-clock time and written on the IO scope, so the caller does not wait for the file write.
     */
    fun enqueue(event: String, bundle: Bundle) {
        if (TextUtils.isEmpty(event)) {
            Logger2.warn("event argument is empty")
        } else {
            val data = TransactionData(
                System.currentTimeMillis(),
                event,
                Nson.getJsonFromBundle(bundle)
            )
            Logger2.debug("queueing the item to transaction queue: $data")

            scope.launch {
                val success = addToQueue(data)
                // Switches to the Main dispatcher because checkSchedule reads these fields on the
                // main looper. Example: an enqueue at time T with no flush running sets
                // nextCheckTime to T, so the next tick after T starts a flush instead of waiting
                // up to 3 minutes.
                withContext(dispatcher) {
                    // bring the next flush forward unless one is already running
                    if (success && !ready) {
                        nextCheckTime = System.currentTimeMillis()
                    }
                }
            }
        }
    }

    /**
     * Appends under the mutex, so it cannot interleave with the flush snapshot or the final head
     * removal; returns true only when the item was written.
     */
    private suspend fun addToQueue(data: TransactionData): Boolean {
        mutex.withLock {
            if (queue == null) {
                Logger2.warn("queue is not initialized. call initialize() first")
                return false
            }

            // Drops the oldest entries until there is room. Example: with 100 queued and a flush
            // holding a 100-entry snapshot, one head is removed, pendingFlushCount falls to 99,
            // the new item makes 100, and the flush later removes 99, leaving only the new item.
            while (queue!!.size() >= 100) {
                try {
                    Logger2.info("transaction queue max size reached, removing the item at queue head")
                    queue!!.remove()
                    // While the count is positive, the head belongs to the running snapshot,
                    // because new items are added at the tail and removals only happen at the
                    // head.
                    if (pendingFlushCount > 0) pendingFlushCount--
                } catch (e: Exception) {
                    Logger2.error("failed to remove transaction queue item from head", e)
                    // A failed remove makes the file be recreated empty, and the loop checks the
                    // size again; if recreation fails, the queue is disabled and the item is not
                    // stored.
                    if (!resetQueueFile()) {
                        Logger2.warn("trying to recreate transaction queue failed")
                        queue = null
                        return false
                    }
                }
            }
            try {
                queue!!.add(data)
            } catch (e: Exception) {
                Logger2.error("failed to add queue item: $data", e)
                // The item is not stored even when the file is recreated, so false is returned
                // either way and enqueue leaves nextCheckTime unchanged.
                if (!resetQueueFile()) {
                    Logger2.warn("trying to recreate transaction queue failed")
                    queue = null
                }
                return false
            }
            Logger2.debug("current transaction queue size: " + queue!!.size())
            return true
        }
    }

    /**
     * Opens or creates the file with tape2 and wraps it so entries are converted to and from
     * TransactionData by ClassConverter. On a build failure, queue keeps its previous value.
     */
    private fun openQueueFile(file: File): Boolean {
        var qf: QueueFile?
        try {
            qf = QueueFile.Builder(file).build()
        } catch (e: Exception) {
            Logger2.error("failed to build queue file", e)
            return false
        }

        queue =
            ObjectQueue.create(qf, ClassConverter(TransactionData::class.java))

        return true
    }

    /**
     * Runs on the main looper from the polling Runnable. With a missing or empty queue it returns
     * early and leaves nextCheckTime unchanged.
     */
    private fun checkSchedule() {
        if (queue == null || queue!!.isEmpty) return

        val currentTimeMillis = System.currentTimeMillis()

        // The due time must be strictly past, and no flush may be marked as running.
        if (currentTimeMillis > nextCheckTime && !ready) {
            scope.launch {
                withContext(dispatcher) {
                    ready = true
                }

                flushQueue()

                withContext(dispatcher) {
                    ready = false
                }
            }
            // Set at once on the main looper, before the launched coroutine sets ready, so the
            // ticks in the next 3 minutes do not launch another flush. Example: a flush launched
            // at T makes T+180000 ms the next due time unless an enqueue resets it.
            nextCheckTime = currentTimeMillis + 1000 * 60 * 3
        }
    }

    /**
     * Holds the mutex only to take the snapshot and to remove it afterwards. The network requests
     * run without the lock, so enqueue can keep appending during a pass.
     */
    private suspend fun flushQueue() {
        val entries: List<TransactionData>
        // A quick check before locking; queue is checked again for null once the mutex is held.
        if (queue == null || queue!!.isEmpty) {
            Logger2.debug("queue is not initialized")
            return
        }

        mutex.withLock {
            if (queue == null) return
            entries = queue!!.toList()
            // Records how many head entries this pass owns. addToQueue lowers it when it trims
            // those heads, and resetQueueFile sets it to zero.
            pendingFlushCount = entries.size
        }
        for (transactionData in entries!!) {

            var executor: Executor<Void>? = null
            var adEventExecutor: Executor<AdEventInfo>? = null

            // An unknown event name sets no executor, so it is only logged and then removed with
            // the rest of the snapshot.
            when (val event = transactionData.event) {
                "requestVideoReward" -> {
                    // Any exception here is caught and leaves both executors null, so no HTTP
                    // request follows for this entry.
                    try {
                        val nativeLib = NativeLib()
                        // Suspends until NativeLib reports through the callback. isResumed lets
                        // only the first callback resume the continuation, because resuming a
                        // continuation twice throws.
                        suspendCancellableCoroutine<Boolean> { continuation ->
                            var isResumed = false
                            val unitId: String = transactionData.getSafeString("unitId")
                            val network: String = transactionData.getSafeString("network")
                            val instanceName: String = transactionData.getSafeString("instanceName")
                            val videoToken: String = transactionData.getSafeString("videoToken")
                            val userId: String = transactionData.getSafeString("userId")
                            val ui: String = transactionData.getSafeString("ui")
                            val timestamp: String = AdiscopeSession.session.getTimestamp() ?: ""
                            val authorization: String =
                                AdiscopeSession.session.getAuthorization() ?: ""
                            val ms: String = transactionData.getSafeString("ms")

                            nativeLib.a000000(
                                unitId,
                                network,
                                instanceName,
                                videoToken,
                                userId,
                                ui,
                                timestamp,
                                authorization,
                                ms,
                                true,
                                transactionData.getSafeInt("f"),
                                object : NativeLib.RewardCallback {
                                    override fun onFailure(errorCode: Int, errorMessage: String) {
                                        if (!isResumed) {
                                            isResumed = true
                                            // An errorCode of -1 or any value from 200 to 299
                                            // resumes with true, and every other code with false;
                                            // in both cases the loop moves on to the next entry.
                                            if (errorCode == -1 || (errorCode in 200..299)) {
                                                Logger2.debug("onFailure native retry clientSideReward => $errorCode:$errorMessage")
                                                continuation.resume(true)
                                            } else {
                                                Logger2.debug("onFailure native retry clientSideReward (server or network error) => $errorCode:$errorMessage")
                                                continuation.resume(false)
                                            }
                                        }
                                    }

                                    override fun onSuccess() {
                                        if (!isResumed) {
                                            isResumed = true
                                            Logger2.debug("send native retry clientSideReward succeeded")
                                            continuation.resume(true)
                                        }
                                    }
                                })
                        }
                    } catch (e: Exception) {
                    }
                }

                "requestAdEventComplete" -> {
                    // Builds the ad-event completion request from the stored rid, rtid and atid;
                    // it is executed below.
                    val adEventService: AdEventService = AdiscopeSession.adEventService
                    val rid = transactionData.getSafeString("rid")
                    val rtid = transactionData.getSafeString("rtid")
                    val atid = transactionData.getSafeString("atid")
                    adEventExecutor = adEventService.postAdEventRVComplete(
                        AdEventCompleteRequest(
                            rid,
                            rtid,
                            atid
                        )
                    )
                }

                "requestRewardedInterstitialReward" -> {
                    // Unlike requestVideoReward, this request is built as an HTTP executor and run
                    // in the shared block below.
                    val adiscopeService =
                        AdiscopeSession.adiscopeService
                    val unitId =
                        transactionData.getSafeString("unitId")
                    val network =
                        transactionData.getSafeString("network")
                    val instanceName =
                        transactionData.getSafeString("instanceName")
                    val videoToken =
                        transactionData.getSafeString("videoToken")
                    val userId =
                        transactionData.getSafeString("userId")
                    executor = adiscopeService.postRequestRewardedInterstitialReward(
                        unitId,
                        network,
                        instanceName,
                        videoToken,
                        userId
                    )
                }

                else -> {
                    Logger2.warn("event is not valid from transaction data: $transactionData")
                }
            }

            // At most one executor is set per entry. execute returns the response directly, so
            // each request finishes before the next entry starts.
            try {
                if (executor != null) {
                    val response = executor.execute()
                    // Success and failure are only logged; neither changes whether the entry is
                    // removed at the end.
                    if (response.isSuccessful) {
                        Logger2.debug("response success: code: " + response.code() + ", body: " + response.body())
                    } else {
                        Logger2.warn("response failure: code: " + response.code())
                        if (transactionData.event == "requestVideoReward") {
                        } else if (transactionData.event == "requestRewardedInterstitialReward") {
                        }
                    }

                } else if (adEventExecutor != null) {
                    val response = adEventExecutor.execute()
                    if (response.isSuccessful) {
                        Logger2.debug("response success: code: " + response.code() + ", body: " + response.body())
                    } else {
                        Logger2.warn("response failure: code: " + response.code())
                        if (transactionData.event == "requestAdEventComplete") {
                        }
                    }
                }

            } catch (exception: Exception) {
                // Network and other exceptions are both only printed, so one failing request does
                // not stop the remaining entries.
                when (exception) {
                    is SocketTimeoutException, is UnknownHostException,
                    is SocketException, is IOException -> {
                        exception.printStackTrace()
                    }

                    else -> {
                        exception.printStackTrace()
                    }
                }
            }
        }

        // drop the entries handled in this pass from the head of the queue
        mutex.withLock {
            try {
                // Removes the snapshot entries still at the head, whatever each send returned.
                // Items added after the snapshot stay queued.
                val size = pendingFlushCount
                pendingFlushCount = 0
                // Example: a 5-entry snapshot with 2 items enqueued during the pass removes 5 and
                // leaves the 2. If the 100-entry cap trimmed 3 snapshot entries meanwhile, only
                // the remaining 2 are removed.
                queue!!.remove(size)
                Logger2.debug("succeed to remove entries " + size + ". queue.size: " + queue!!.size())
            } catch (e: Exception) {
                // If removal fails, the entries stay queued and a later pass sends them again.
                Logger2.warn("failed to remove entries " + e)
            }
        }
    }
}
