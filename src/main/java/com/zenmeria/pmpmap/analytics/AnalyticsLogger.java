package com.zenmeria.pmpmap.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the SDK's analytics events to the host app's callback; without one they are only logged.
 */
public class AnalyticsLogger {
    private static AnalyticsLogger instance;

    private AnalyticsEventCallback eventCallback;

    public static AnalyticsLogger getInstance() {
        if (instance == null) {
            instance = new AnalyticsLogger();
        }
        return instance;
    }

    public void setEventCallback(AnalyticsEventCallback callback) {
        eventCallback = callback;
    }

    public void logEvent(String eventName) {
        logEvent(eventName, new HashMap<String, String>());
    }

    public void logEvent(String eventName, Map<String, ?> params) {
        Log.d("AnalyticsLogger", eventName + " " + params);
        if (eventCallback != null) {
            eventCallback.onEvent(eventName, params);
        }
    }

    /**
     * Events not caused by the user, such as the device profile at start-up.
     */
    public void logBackgroundEvent(String eventName, Map<String, ?> params) {
        logEvent(eventName, params);
    }
}
