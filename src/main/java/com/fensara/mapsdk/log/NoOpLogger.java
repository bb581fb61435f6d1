/*
 * Logger whose debug and error methods both discard every message without formatting it.
 */
package com.fensara.mapsdk.log;

final class NoOpLogger implements Logger {

    @Override
    public void debug(String tag, String format, Object... args) {
    }

    @Override
    public void error(String tag, String format, Object... args) {
    }
}
