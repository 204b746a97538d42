package com.fendabex.adiscope;

/** Results of a network's load as the mediation logs them. */
public final class AdiscopeNetworkResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_COMMON_FAIL = 1;
    public static final int RESULT_NO_FILL = 2;
    public static final int RESULT_TIME_OUT = 3;
    public static final int RESULT_NOT_FOUND_ADAPTER = 4;

    private AdiscopeNetworkResult() {
    }
}
