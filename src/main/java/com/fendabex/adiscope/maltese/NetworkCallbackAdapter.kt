/*
 * Forwards success and failure calls unchanged to the wrapped NativeLib.RewardCallback, passing
 * both error arguments through.
 */
package com.fendabex.adiscope.maltese

class NetworkCallbackAdapter(private val rewardCallback: NativeLib.RewardCallback) {
    fun onSuccess() {
        rewardCallback.onSuccess()
    }

    fun onFailure(errorCode: Int, errorMessage: String) {
        rewardCallback.onFailure(errorCode, errorMessage)
    }
}
