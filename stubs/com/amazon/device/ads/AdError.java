/*
 * Stand-in for Amazon Publisher Services (APS), which Maven Central does not serve: only what the
 * ad SDK's MAX adapter calls. A bid request answers a bid for a slot unless its id starts with
 * "nofill", then a failure.
 */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{" + message + "}";
    }
}
