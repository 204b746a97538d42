package com.fendabex.adiscope.maltese

class NativeLib {

    companion object {
        /**
         * Runs once when NativeLib is first initialized, so the library is loaded before any
         * external call. A missing library throws UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("adiscopemaltese")
        }
    }

    interface RewardCallback {
        fun onSuccess()
        fun onFailure(errorCode: Int, errorMessage: String)
    }

    // Implemented in the native library; the result is reported through the callback.
    external fun a000000(
        uid: String,
        nw: String,
        ins: String,
        vt: String,
        ui: String,
        ud: String,
        tm: String,
        at: String,
        st: String,
        r: Boolean? = false,
        f: Int,
        callback: RewardCallback
    )
}
