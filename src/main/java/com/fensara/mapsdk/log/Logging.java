/*
 * Static logging facade whose debug and error calls forward to the Logger from LoggerFactory, so
 * debug messages are dropped and errors reach logcat.
 */
package com.fensara.mapsdk.log;

public final class Logging {


    /**
     * Resolved once during class initialization and shared by every static call.
     */
    private static Logger logger = LoggerFactory.getLogger();
    private static boolean enabled = false;

    public static void debug(String tag, String format, Object... args) {
        logger.debug(tag, format, args);
    }

    public static void setEnabled(boolean enabled) {
        Logging.enabled = enabled;
    }

    public static void error(String tag, String format, Object... args) {
        logger.error(tag, format, args);
    }
}
