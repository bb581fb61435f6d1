/*
 * Logger that sends both debug and error messages to Android's logcat, formatting them through the
 * shared BaseLogger helper.
 */
package com.fensara.mapsdk.log;

import android.util.Log;

final class AndroidLogger extends BaseLogger {

    @Override
    public void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    @Override
    public void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }
}
