/*
 * Logging contract: debug and info take printf-style formats, while warn and error accept a
 * throwable, plain text, a format, or combinations of these.
 */
package com.brareno.base.logger;

public interface PPLogger {

    void d(String format, Object... arg);

    void i(String format, Object... arg);

    void w(Throwable t);

    void w(String text);

    void w(String format, Object... arg);

    void w(String text, Throwable t);

    void w(String format, Throwable t, Object... arg);

    void e(Throwable t);

    void e(String text);

    void e(String format, Object... arg);

    void e(String text, Throwable t);

    void e(String format, Throwable t, Object... arg);

}
