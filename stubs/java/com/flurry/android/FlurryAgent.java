// Stand-in for the Flurry analytics SDK (not served): a plain stand-in that sends nothing; with logging
// enabled it writes sessions, page views and events to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Each call only reaches log, which writes to the log at logLevel (WARN until set) once logging is
 * enabled; logEvent also needs setLogEvents(true).
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static boolean logEvents;
    private static int logLevel = Log.WARN;

    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void onStartSession(Context context, String apiKey) {
        log("session start");
    }

    public static void onEndSession(Context context) {
        log("session end");
    }

    public static void onPageView() {
        log("page view");
    }

    public static void logEvent(String eventId) {
        if (logEvents) {
            log("event " + eventId);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.println(logLevel, TAG, message);
        }
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            setLogEnabled(logEnabled);
            init(context, apiKey);
        }
    }
}
