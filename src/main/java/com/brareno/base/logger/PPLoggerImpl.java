/*
 * Writes messages to Android Log under a fixed tag and drops any message below a process-wide
 * minimum level, unless a debug marker file forces every level through. Each method checks
 * isLoggableLevel before formatting, so filtered calls skip the formatting work. Format arguments
 * that are JSONObject are pretty-printed with a two-space indent before String.format runs. A
 * formatting failure logs an error and falls back to the raw format string.
 */
package com.brareno.base.logger;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public final class PPLoggerImpl implements PPLogger {
    /**
     * Three states: null means the marker file has not been checked yet. After the first check the
     * result is kept for the life of the process.
     */
    private static Boolean forceDebug;
    /**
     * Shared by all instances. The default INFO drops debug messages.
     */
    private static int logLevel = Log.INFO;

    public static void setLogLevel(final int logLevel) {
        PPLoggerImpl.logLevel = logLevel;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static boolean isLoggableLevel(final int logLevel) {
        // Android levels rise from VERBOSE to ERROR. With the default INFO (4), a DEBUG call (3)
        // fails 4 <= 3, while a WARN call (5) passes.
        return isForceDebug() || PPLoggerImpl.logLevel <= logLevel;
    }

    private static boolean isForceDebug() {
        if (forceDebug == null) {
            try {
                // Checks once for a file named pp-debug at the external storage root, and any
                // exception counts as the file being absent.
                forceDebug = new File(Environment.getExternalStorageDirectory().getPath() + "/pp-debug").exists();
            } catch (Exception e) {
                forceDebug = false;
            }
        }
        return forceDebug;
    }

    private final String mTag;

    /* package */ PPLoggerImpl(final String tag) {
        mTag = tag;
    }

    /* package */ PPLoggerImpl(final Class<?> clazz) {
        // For example, PPDataCacheManager gets the tag "[BrareNo]PPDataCacheManager".
        this("[BrareNo]" + clazz.getSimpleName());
    }

    @Override
    public void d(final String format, Object... arg) {
        if (isLoggableLevel(Log.DEBUG)) {
            Log.d(mTag, formatForLogging(format, arg));
        }
    }

    @Override
    public void i(final String format, Object... arg) {
        if (isLoggableLevel(Log.INFO)) {
            Log.i(mTag, formatForLogging(format, arg));
        }
    }

    @Override
    public void w(final Throwable t) {
        if (isLoggableLevel(Log.WARN)) {
            Log.w(mTag, t.toString(), t);
        }
    }

    @Override
    public void w(final String text) {
        if (isLoggableLevel(Log.WARN)) {
            Log.w(mTag, text);
        }
    }

    @Override
    public void w(final String format, Object... arg) {
        if (isLoggableLevel(Log.WARN)) {
            Log.w(mTag, formatForLogging(format, arg));
        }
    }

    @Override
    public void w(final String text, final Throwable t) {
        if (isLoggableLevel(Log.WARN)) {
            Log.w(mTag, text, t);
        }
    }

    @Override
    public void w(final String format, final Throwable t, Object... arg) {
        if (isLoggableLevel(Log.WARN)) {
            Log.w(mTag, formatForLogging(format, arg), t);
        }
    }

    @Override
    public void e(final Throwable t) {
        if (isLoggableLevel(Log.ERROR)) {
            Log.e(mTag, t.toString(), t);
        }
    }

    @Override
    public void e(final String text) {
        if (isLoggableLevel(Log.ERROR)) {
            Log.e(mTag, text);
        }
    }

    @Override
    public void e(final String format, Object... arg) {
        if (isLoggableLevel(Log.ERROR)) {
            Log.e(mTag, formatForLogging(format, arg));
        }
    }

    @Override
    public void e(final String text, final Throwable t) {
        if (isLoggableLevel(Log.ERROR)) {
            Log.e(mTag, text, t);
        }
    }

    @Override
    public void e(final String format, final Throwable t, Object... arg) {
        if (isLoggableLevel(Log.ERROR)) {
            Log.e(mTag, formatForLogging(format, arg), t);
        }
    }

    private String formatForLogging(final String format, Object... arg) {
        // When null is passed explicitly as the argument array, formatting is skipped and the
        // format is returned as it is.
        if (arg != null) {
            try {
                for (int i = 0; i < arg.length; i++) {
                    Object value = arg[i];
                    if (value instanceof JSONObject) {
                        // Replaces the element inside the varargs array itself, so a JSONObject
                        // prints as indented JSON even under a plain %s specifier.
                        arg[i] = ((JSONObject) value).toString(2);
                    }
                }
                return String.format(format, arg);
            } catch (Exception e) {
                // On a bad specifier or an argument mismatch, this logs the error and falls
                // through to return the unformatted text.
                Log.e(mTag, "formatForLogging error", e);
            }
        }
        return format;
    }

}
