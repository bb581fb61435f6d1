/*
 * Copies each parameter into a Bundle and sends one broadcast under ACTION_LOG_EVENT, with the
 * name as event_name and the Bundle as params; setPackage limits it to the calling app's own
 * package.
 */
package com.zenmeria.arsignagecamerasdk.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Sends the camera's analytics events as the LOGEVENT broadcast that the map SDK logs.
 */
public class AnalyticsTracker {
    public static final String ACTION_LOG_EVENT = "com.zenmeria.arsignagecamerasdk.analytics.LOGEVENT";

    public static void logEvent(String eventName, Map<String, String> params, Context context) {
        // With no context there is nothing to send through, so the event is dropped without error.
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // A null map still sends the event, with an empty params Bundle.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bundle.putString(param.getKey(), param.getValue());
            }
        }
        context.sendBroadcast(new android.content.Intent(ACTION_LOG_EVENT)
                .setPackage(context.getPackageName())
                .putExtra("event_name", eventName)
                .putExtra("params", bundle));
    }
}
