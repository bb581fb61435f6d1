/*
 * Logger that drops debug messages and writes only error messages to Android's logcat, formatted
 * via BaseLogger.
 */
package com.fensara.mapsdk.log;

import android.util.Log;

final class ErrorOnlyLogger extends BaseLogger {

    /**
     * The empty body means debug calls produce no output.
     */
    @Override
    public void debug(String tag, String format, Object... args) {
    }

    @Override
    public void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }
}
