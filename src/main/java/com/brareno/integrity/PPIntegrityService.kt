package com.brareno.integrity

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityManager
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.google.gson.reflect.TypeToken
import com.brareno.auth.request.PPRequestAuth
import com.brareno.base.callback.PPCallback
import com.brareno.base.exception.PPException
import com.brareno.base.logger.PPLoggerFactory
import com.brareno.network.PPNetwork
import com.brareno.network.api.model.JsonResult
import com.brareno.network.model.HttpMethod
import com.brareno.network.model.HttpScheme
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Provides with attestation check between client app and BRARENO server using Play Integrity.
 *
 * <br><br>
 * A nonce is requested from the BRARENO server and handed to Google Play Integrity,
 * which returns a signed integrity token for it.
 *
 * For more information about integrity service, refer to following:
 * https://developer.android.com/google/play/integrity
 *
 */
public class PPIntegrityService private constructor() {
    public companion object {
        private val logger = PPLoggerFactory.getLogger(javaClass)

        /**
         * Checks attestation between client app and BRARENO using Google Play Integrity API.<br>
         *
         * @Example<br>
         *          PPIntegrityService.Companion.checkIntegrity(context, cloudProjectNumber, callback)
         *
         * @return [Job] Returns the job running the check asynchronously
         *
         * @param applicationContext Context of the application
         * @param cloudProjectNumber Google Cloud project number used for the integrity token request
         * @param callback REQUIRED - [PPCallback] Callback for result. The callback will be presented through the following:
         *   1. PPCallback#onPrepare
         *   2. on success, PPCallback#onComplete followed by PPCallback#onSuccess with the integrity token
         *   3. on failure, PPCallback#onFail
         */
        public fun checkIntegrity(
            applicationContext: Context,
            cloudProjectNumber: Number,
            callback: PPCallback<String>
        ): Job {
            // Each call starts its own scope, so the check is not tied to any lifecycle and is
            // stopped only by cancelling the returned Job. All callbacks run on an IO worker
            // thread, not the main thread.
            return CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Callbacks fire in a fixed order: onPrepare first, then onComplete and
                    // onSuccess only after both requests succeed. An exception thrown by any of
                    // these callbacks is also caught below and reported through onFail.
                    callback.onPrepare()
                    val integrityToken = checkIntegrity(applicationContext, cloudProjectNumber)
                    callback.onComplete()
                    callback.onSuccess(integrityToken)
                }
                catch (e: Exception) {
                    logger.e("$logPrefix check Integrity failed. cause: ${e.message}")
                    callback.onFail(PPException(e.message, e))
                }
            }
        }

        /**
         * Checks attestation between client app and BRARENO using Google Play Integrity API.<br>
         *
         * @return [String] The integrity token returned by Google Play Integrity
         *
         * @param applicationContext Context of the application
         * @param cloudProjectNumber Google Cloud project number used for the integrity token request
         */
        suspend fun checkIntegrity(applicationContext: Context, cloudProjectNumber: Number) : String = coroutineScope {
            logger.d("$logPrefix requesting nonce to server...")
            // The nonce must be fetched first, because the integrity token is requested for this
            // exact nonce.
            val nonce : String = requestNonce()

            logger.d("$logPrefix requesting signed result to Google Play...")
            val signedResult : String = requestIntegrityToken(applicationContext, nonce, cloudProjectNumber)

            signedResult
        }

        private suspend fun requestNonce() : String = coroutineScope {
            val nonceAuth = PPRequestAuth<String>(
                HttpScheme.HTTPS,
                HttpMethod.GET,
                NONCE_REQEST_API_PATH,
                object : TypeToken<JsonResult<String>>() {}.type
            )

            // Bridges the callback-based network call into a suspend call. Exactly one of
            // onSuccess or onFail resumes the continuation, and the wait is not cancellable.
            suspendCoroutine { continuation ->
                PPNetwork.requestCallback(nonceAuth, object: PPCallback<String>() {
                    override fun onSuccess(data: String?) {
                        // A null nonce becomes a failure, because the integrity request cannot be
                        // built without one.
                        if (data == null) {
                            continuation.resumeWithException(PPException(-1, "$logPrefix error while requesting nonce to server: nonce was null."))
                            return
                        }
                        continuation.resume(data)
                    }

                    override fun onFail(e: PPException?) {
                        // Prints the stack trace when a cause exists and otherwise logs the
                        // message. The failure is propagated either way.
                        e?.printStackTrace() ?: logger.e("$logPrefix error while requesting nonce to server.")
                        continuation.resumeWithException(PPException("$logPrefix error while requesting nonce to server.", e))
                    }
                })
            }
        }

        private suspend fun requestIntegrityToken(applicationContext: Context, encryptedNonce: String, cloudProjectNumber: Number) : String = coroutineScope {
            val integrityManager : IntegrityManager = IntegrityManagerFactory.create(applicationContext)
            val integrityTokenRequestBuilder: IntegrityTokenRequest.Builder = IntegrityTokenRequest.builder().setNonce(encryptedNonce)

            logger.d("$logPrefix cloudProjectNumber: $cloudProjectNumber")
            // toLong() truncates fractional values, so a project number passed as 12.9 is sent as
            // 12.
            integrityTokenRequestBuilder.setCloudProjectNumber(cloudProjectNumber.toLong())

            // The Task fires either the success listener or the failure listener, so the
            // continuation resumes exactly once.
            suspendCoroutine { continuation ->
                val integrityTokenResponse: Task<IntegrityTokenResponse> =
                    integrityManager.requestIntegrityToken(integrityTokenRequestBuilder.build())

                integrityTokenResponse
                    .addOnSuccessListener { response ->
                        val signedResult = response.token()
                        // The token is returned unchanged for the caller to pass on.
                        continuation.resume(signedResult)
                    }
                    .addOnFailureListener { exception ->
                        exception.printStackTrace()
                        continuation.resumeWithException(PPException("$logPrefix error while requesting integrity token to Play Integrity.", exception))
                    }
            }
        }

        /**
         * This is a relative path, sent as an HTTPS GET through PPRequestAuth.
         */
        private const val NONCE_REQEST_API_PATH = "/members/analytics/integrity/nonce"
        private const val logPrefix = "[Integrity Service]"
    }
}
