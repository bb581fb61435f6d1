// Stand-in for New Relic's OkHttp3Instrumentation (analytics agent, not served): builds the request.
package com.newrelic.agent.android.instrumentation.okhttp3;

import okhttp3.Request;

public class OkHttp3Instrumentation {
    public static Request build(Request.Builder builder) {
        return builder.build();
    }
}
