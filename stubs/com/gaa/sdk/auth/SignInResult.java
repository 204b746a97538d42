// Stand-in for the ONE store IAP SDK v21 (com.gaa.sdk), which Maven Central does not serve.
package com.gaa.sdk.auth;

public class SignInResult {
    private final boolean successful;
    private final String message;

    public SignInResult(boolean successful, String message) {
        this.successful = successful;
        this.message = message;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getMessage() {
        return message;
    }
}
