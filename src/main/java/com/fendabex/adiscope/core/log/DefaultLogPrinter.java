package com.fendabex.adiscope.core.log;

import android.util.Log;

/** Writes to Android's log, tag "AdiscopeSdk" unless one is given. */
public class DefaultLogPrinter implements LogPrinter {
    private static final String TAG = "AdiscopeSdk";

    @Override
    public void verbose(String text) {
        Log.v(TAG, text);
    }

    @Override
    public void verbose(String tag, String text) {
        Log.v(tag, text);
    }

    @Override
    public void debug(String text) {
        Log.d(TAG, text);
    }

    @Override
    public void debug(String tag, String text) {
        Log.d(tag, text);
    }

    @Override
    public void info(String text) {
        Log.i(TAG, text);
    }

    @Override
    public void info(String tag, String text) {
        Log.i(tag, text);
    }

    @Override
    public void error(String text) {
        Log.e(TAG, text);
    }

    @Override
    public void error(String tag, String text) {
        Log.e(tag, text);
    }

    @Override
    public void error(String text, Throwable throwable) {
        Log.e(TAG, text, throwable);
    }
}
