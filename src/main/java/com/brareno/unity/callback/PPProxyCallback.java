/*
 * Receives one result as text, either as a success or as an error.
 */
package com.brareno.unity.callback;

public interface PPProxyCallback {
    void success(String msg);
    void error(String msg);
}
