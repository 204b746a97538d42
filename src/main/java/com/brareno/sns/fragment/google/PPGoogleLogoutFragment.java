/*
 * Google sign-out that clears Credential Manager state through the credentialManager created in
 * PPGoogleFragment.initialize. It reports success with a null result once the clear completes. Any
 * clear error is logged and reported through onFail as a PPCancelException.
 */
package com.brareno.sns.fragment.google;

import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

import com.brareno.base.exception.PPCancelException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.task.PPWorkThread;

/**
 * 구글 로그아웃 처리
 */
public class PPGoogleLogoutFragment extends PPGoogleFragment {

    /**
     * This logger hides the parent's, so messages here log under PPGoogleLogoutFragment.
     */
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPGoogleLogoutFragment.class);

    @Override
    protected boolean run() {
        logger.d("run");
        ClearCredentialStateRequest request = new ClearCredentialStateRequest();
        CancellationSignal cancellationSignal = new CancellationSignal();
        // The clear runs asynchronously on PPWorkThread's executor, and run returns true before it
        // completes; the activity result is set later from the callback.
        credentialManager.clearCredentialStateAsync(request,
                cancellationSignal,
                PPWorkThread.getExecutor(),
                new CredentialManagerCallback<>() {
                    @Override
                    public void onResult(@NonNull Void result) {
                        onSuccess(null);
                    }

                    @Override
                    public void onError(@NonNull ClearCredentialException e) {
                        logger.e("PPGoogleLogoutFragment.this.onError", e);
                        // The error is reported as a PPCancelException instead of a
                        // PPSnsException, so the caller sees it as a cancellation. The original
                        // exception appears only in the log.
                        onFail(new PPCancelException());
                    }
                });
        return true;
    }
}
