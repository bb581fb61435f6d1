/*
 * Shared base for the logcat-backed loggers that supplies their message formatting.
 */
package com.fensara.mapsdk.log;

abstract class BaseLogger implements Logger {

    protected String format(String format, Object... args) {
        // With no arguments the text is returned unformatted, so a message like "100%" is never
        // parsed as a format string.
        return args.length == 0 ? format : String.format(format, args);
    }
}
