package com.fendabex.adiscope.core.device;

/**
 * Logs an exception the SDK caught. As the default uncaught exception handler it logs, then hands
 * the exception on to the handler it wraps.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler wrapped;

    private ExceptionReporter(Thread.UncaughtExceptionHandler wrapped) {
        this.wrapped = wrapped;
    }

    public static ExceptionReporter wrap(Thread.UncaughtExceptionHandler handler) {
        return new ExceptionReporter(handler);
    }

    public static ExceptionReporter of(Thread.UncaughtExceptionHandler handler) {
        return wrap(handler);
    }

    public static ExceptionReporter getInstance(Thread.UncaughtExceptionHandler handler) {
        return wrap(handler);
    }

    public void report(Thread thread, Throwable throwable) {
        Logger2.logException("exception in " + (thread == null ? "?" : thread.getName()), throwable);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        report(thread, throwable);
        if (wrapped != null) {
            wrapped.uncaughtException(thread, throwable);
        }
    }
}
