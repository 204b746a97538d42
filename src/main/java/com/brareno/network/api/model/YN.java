/*
 * Converts between boolean and Y/N; getBoolean(null) returns false.
 */
package com.brareno.network.api.model;

public enum YN {
    Y,
    N;

    public static YN getYN(boolean bool) {
        return bool ? Y : N;
    }

    public static boolean getBoolean(YN yn) {
        return yn == Y;
    }
}
