/*
 * Contract for tagged logging at debug and error levels, taking printf-style format strings and
 * arguments.
 */
package com.fensara.mapsdk.log;

public interface Logger {

    void debug(String tag, String format, Object... args);

    void error(String tag, String format, Object... args);
}
