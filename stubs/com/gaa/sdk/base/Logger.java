// Stand-in for the ONE store IAP SDK v21 (com.gaa.sdk), which Maven Central does not serve.
package com.gaa.sdk.base;

public class Logger {
    public static void setLogLevel(int level) {
    }
}
