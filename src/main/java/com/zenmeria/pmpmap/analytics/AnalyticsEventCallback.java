package com.zenmeria.pmpmap.analytics;

import java.util.Map;

/**
 * Set by the host app to receive the SDK's analytics events.
 */
public interface AnalyticsEventCallback {
    void onEvent(String eventName, Map<String, ?> params);
}
