package com.brareno.sns.model;

/**
 * What an SNS sign-in hands back: the provider, its app (client) id, the user's id there and the
 * token or auth code to pass on to the PP server.
 */
public class SnsLoginInfo {

    private SnsProvider provider;

    /**
     * The app's id at the provider (its client id).
     */
    private String providerId;

    private String id;

    private String accessToken;

    private String authCode;

    public SnsLoginInfo(SnsProvider provider, String providerId) {
        this.provider = provider;
        this.providerId = providerId;
    }

    public SnsProvider getProvider() {
        return provider;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
