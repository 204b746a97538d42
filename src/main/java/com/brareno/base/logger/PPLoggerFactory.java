/*
 * Static factory that builds a new PPLogger on each call, tagged by a string or by a class.
 */
package com.brareno.base.logger;

public class PPLoggerFactory {
    private PPLoggerFactory() {
    }

    public static PPLogger getLogger(String tag) {
        return new PPLoggerImpl(tag);
    }

    public static PPLogger getLogger(Class<?> clazz) {
        return new PPLoggerImpl(clazz);
    }
}
