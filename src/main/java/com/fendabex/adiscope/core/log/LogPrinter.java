package com.fendabex.adiscope.core.log;

/** Where Logger2 writes. */
public interface LogPrinter {
    void verbose(String text);

    void verbose(String tag, String text);

    void debug(String text);

    void debug(String tag, String text);

    void info(String text);

    void info(String tag, String text);

    void error(String text);

    void error(String tag, String text);

    void error(String text, Throwable throwable);
}
