/*
 * Pairs callbacks with request codes. registerCallback stores a callback under a fresh random
 * code, calls its onPrepare and returns the code. onActivityResult later matches that code and
 * removes the entry, so each callback fires at most once. It then calls onComplete on the calling
 * thread and posts to the main thread the step that turns the result code and Intent extras into
 * onSuccess or onFail.
 */
package com.brareno.base.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;

import java.security.SecureRandom;

public class PPCallbackManager {

    /**
     * Intent extra key from which a successful result value is read.
     */
    public static final String DATA_NAME_VALUE = "value";

    private static final SparseArray<PPCallback<Object>> callbacks = new SparseArray<>();

    private PPCallbackManager() {
    }

    public static short registerCallback(PPCallback<Object> callback) {
        if (callback == null) {
            throw new NullPointerException("Argument 'callback' cannot be null");
        }
        short requestCode = generateRequestCode();
        // Redraws until the code is unused, so two pending callbacks never share a code.
        while (callbacks.get(requestCode) != null) {
            requestCode = generateRequestCode();
        }
        callbacks.put(requestCode, callback);
        // onPrepare runs after the callback is stored, on the registering thread.
        callback.onPrepare();
        return requestCode;
    }

    public static boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
        final PPCallback<Object> callback = callbacks.get(requestCode);
        if (callback != null) {
            // Removing before dispatch means a second result with the same code returns false.
            callbacks.remove(requestCode);
            callback.onComplete();
            // Delivery is posted to the main looper, so onSuccess or onFail runs after this method
            // has already returned true.
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean delivered = false;
                try {
                    // With OK and no data, or with neither extra, the callback succeeds with null.
                    // With OK and a value extra, it succeeds with that value even if an exception
                    // extra is also present. Any other result code fails with the exception extra
                    // when present, or otherwise with PPCancelException.
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            delivered = true;
                            callback.onSuccess(null);
                            return;
                        }
                        if (data.hasExtra(DATA_NAME_VALUE)) {
                            Object value = data.getSerializableExtra(DATA_NAME_VALUE);
                            delivered = true;
                            callback.onSuccess(value);
                        } else if (data.hasExtra("exception")) {
                            // The cast expects a PPException. An extra of any other type throws
                            // here and becomes the generic failure below.
                            PPException exception = (PPException) data.getSerializableExtra("exception");
                            delivered = true;
                            callback.onFail(exception);
                        } else {
                            delivered = true;
                            callback.onSuccess(null);
                        }
                    } else {
                        if (data != null && data.hasExtra("exception")) {
                            PPException exception = (PPException) data.getSerializableExtra("exception");
                            delivered = true;
                            callback.onFail(exception);
                        } else {
                            delivered = true;
                            callback.onFail(new PPCancelException());
                        }
                    }
                } catch (Exception exception) {
                    // delivered is set just before each callback call, so an exception thrown
                    // inside onSuccess or onFail is swallowed instead of being followed by a
                    // second onFail.
                    if (!delivered) {
                        callback.onFail(new PPException(-1, exception.getLocalizedMessage()));
                    }
                }
            });
            return true;
        }
        return false;
    }

    private static short generateRequestCode() {
        SecureRandom random = new SecureRandom();
        // nextInt(Short.MAX_VALUE) gives 0 to 32766. Values under 10000 are redrawn, so codes lie
        // in 10000 to 32766 and always fit a positive short.
        int value = random.nextInt(Short.MAX_VALUE);
        if (value < 10000) {
            return generateRequestCode();
        }
        return (short) value;
    }

}
