/*
 * Holds one shared instance of each Logger implementation and hands the error-only one to callers.
 */
package com.fensara.mapsdk.log;

public final class LoggerFactory {

    private static final Logger noOpLogger = new NoOpLogger();
    private static final Logger androidLogger = new AndroidLogger();
    private static final Logger errorOnlyLogger = new ErrorOnlyLogger();

    /**
     * Every call returns the same ErrorOnlyLogger instance.
     */
    public static Logger getLogger() {
        return errorOnlyLogger;
    }
}
