package com.fendabex.adiscope.core.model;

/** The answer to sessionInit. */
public class SessionInit {
    private String sessionKey;
    private boolean useVideo;
    private boolean useRi;
    private int offerwallVersion;
    private boolean childMedia;

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isUseVideo() {
        return useVideo;
    }

    public boolean isUseRi() {
        return useRi;
    }

    public int getOfferwallVersion() {
        return offerwallVersion;
    }

    public boolean isChildMedia() {
        return childMedia;
    }
}
