/*
 * Google sign-in that needs two results before it can finish: a Google ID token credential and an
 * AuthorizationResult carrying a server auth code. handleLogin checks which one is still missing
 * and starts the async request for it. Each request's callback stores its result in a field and
 * calls handleLogin again, until onAuthorizationSuccess serializes both into the success string.
 * Authorization may need user consent, which goes through the startForResult launcher and
 * re-enters the same loop. Cancel, failure or a bad credential type ends the flow through the base
 * class callbacks.
 */
package com.brareno.sns.fragment.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.CancellationSignal;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.task.PPWorkThread;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.model.SnsLoginInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 구글 로그인 처리
 */
public class PPGoogleLoginFragment extends PPGoogleFragment {

    /**
     * This logger hides the one in PPGoogleFragment, so messages here log under
     * PPGoogleLoginFragment.
     */
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPGoogleLoginFragment.class);
    /**
     * This field and authorizationResult are the two pieces handleLogin waits for. Callbacks set
     * them, and nothing in this class clears them.
     */
    private GoogleIdTokenCredential idTokenCredential;
    private AuthorizationResult authorizationResult;


    /**
     * Registered during field initialization, which meets the AndroidX rule that launchers be
     * registered before the fragment is created.
     */
    private final ActivityResultLauncher<IntentSenderRequest> startForResult =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> {
                        // On RESULT_OK, the consent screen's outcome is turned into an
                        // AuthorizationResult, and handleLogin now finds it set. Any other code,
                        // including the user backing out, is reported as a failure rather than a
                        // cancel.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            try {
                                authorizationResult = Identity.getAuthorizationClient(requireActivity())
                                    .getAuthorizationResultFromIntent(result.getData());
                                handleLogin();
                            } catch (ApiException e) {
                                String message = String.format(Locale.getDefault(), "Google authCode request failed : %s", e.getMessage());
                                onFail(new PPSnsException(getSnsProvider(), message));
                            }
                        } else {
                            onFail(new PPSnsException(getSnsProvider(), "Google handleLoginResult  Message : result is not OK"));
                        }
                    });

    @Override
    protected boolean run() {
        // Validation runs before any request is made; mSnsAppId is non-null here because the base
        // onCreate has already checked it.
        String errorMessage = validateAppId();
        if (errorMessage != null) {
            onFail(new PPInitException(errorMessage));
            return false;
        }
        // On the first pass both fields are null, so this starts with requestCredential.
        handleLogin();
        return true;
    }

    private void requestCredential() {

        // mSnsAppId is given to the Builder as the server client ID.
        GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption
                .Builder(mSnsAppId)
                .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();

        CancellationSignal cancellationSignal = new CancellationSignal();
        // A new CredentialManager is created on each call, so this path does not use the inherited
        // field.
        CredentialManager credentialManager = CredentialManager.create(requireActivity());

        // The callbacks run on PPWorkThread's executor, so handleLogin and the base result methods
        // are reached from that executor.
        credentialManager.getCredentialAsync(
                requireContext(),
                request,
                cancellationSignal,
                PPWorkThread.getExecutor(),
                new CredentialManagerCallback<>() {
                    @Override
                    public void onResult(@NonNull GetCredentialResponse result) {
                        Credential credential = result.getCredential();
                        // Only a Google ID token credential is accepted; any other credential type
                        // ends the flow with PPSnsException.
                        if (!GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                            logger.e("PPGoogleLoginFragment.this.onResult Invalid credential type, " + credential.getType());
                            onFail(new PPSnsException(getSnsProvider(), "Google Invalid credential type, " + credential.getType()));
                            return;
                        }
                        idTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                        handleLogin();
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        logger.e("PPGoogleLoginFragment.this.onError", e);
                        // The user dismissing the picker maps to onCancel, not onFail.
                        if (e instanceof GetCredentialCancellationException) {
                            onCancel();
                            return;
                        }
                        // With no saved credential, authorization runs instead, once. If the
                        // ID token is still missing after it, the flow ends with a failure.
                        if (e instanceof NoCredentialException && authorizationResult == null) {
                            // Trace: the first NoCredentialException leads here, authorization
                            // stores its result, and handleLogin calls requestCredential again. If
                            // that call also fails, authorizationResult is now set, so the code
                            // falls through to onFail.
                            requestIdentity();
                            return;
                        }
                        String message = String.format(Locale.getDefault(), "Google credential request failed: %s", e.getMessage());
                        onFail(new PPSnsException(getSnsProvider(), message));
                    }
                });

    }


    private void requestIdentity() {
        // Requests the email, openid and profile scopes.
        List<Scope> requestedScopes = Arrays.asList(
                new Scope(Scopes.EMAIL),
                new Scope(Scopes.OPEN_ID),
                new Scope(Scopes.PROFILE));
        // requestOfflineAccess(mSnsAppId) makes the result carry a server auth code for that
        // client ID, which onAuthorizationSuccess reads.
        AuthorizationRequest authorizationRequest = AuthorizationRequest.builder()
                .requestOfflineAccess(mSnsAppId)
                .setRequestedScopes(requestedScopes)
                .build();

        Identity.getAuthorizationClient(requireActivity())
                .authorize(authorizationRequest)
                .addOnSuccessListener(
                        authorizationResult -> {
                            // hasResolution means the user must grant consent first. The pending
                            // intent is launched through startForResult, whose callback resumes
                            // the flow.
                            if (authorizationResult.hasResolution()) {
                                PendingIntent pendingIntent = authorizationResult.getPendingIntent();
                                if (pendingIntent == null) {
                                    onFail(new PPSnsException(getSnsProvider(), "Google handleLoginResult  Message : PendingIntent is null"));
                                    return;
                                }
                                startForResult.launch(new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build());
                            } else {
                                // The lambda parameter shadows the field, so "this." is needed to
                                // store the result.
                                this.authorizationResult = authorizationResult;
                                handleLogin();
                            }
                        })
                .addOnFailureListener(e -> {
                    onFail(new PPSnsException(getSnsProvider(), String.format(Locale.getDefault(), "Google authCode request failed: %s", e.getMessage())));
                });
    }

    /**
     * The ID token comes first, then authorization. Each missing piece starts its async request
     * and returns, and that request's callback calls this method again.
     */
    private void handleLogin() {
        if (idTokenCredential == null) {
            requestCredential();
            return;
        }
        if (authorizationResult == null) {
            requestIdentity();
            return;
        }
        onAuthorizationSuccess();
    }


    /**
     * The accessToken slot carries the Google ID token, and authCode carries the server auth code.
     * The info is turned into JSON through PPGsonManager and passed to onSuccess.
     */
    private void onAuthorizationSuccess() {
        SnsLoginInfo loginInfo = new SnsLoginInfo(getSnsProvider(), mSnsAppId);
        loginInfo.setId(idTokenCredential.getId());
        loginInfo.setAuthCode(authorizationResult.getServerAuthCode());
        loginInfo.setAccessToken(idTokenCredential.getIdToken());
        String result = PPGsonManager.getInstance().toJson(loginInfo);
        onSuccess(result);
    }

    // region private method

    private String validateAppId() {
        // The trim applies only to this check; the stored ID is left unchanged. For example,
        // "123-abc.apps.googleusercontent.com" passes, while "123-abc" fails.
        if (!mSnsAppId.trim().endsWith(".apps.googleusercontent.com")) {
            return String.format("Invalid google App ID in AndroidMenifest.xml, must end with %s", ".apps.googleusercontent.com");
        }
        return null;
    }

    // endregion

}
