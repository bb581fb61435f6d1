package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Play services' PendingResult (play-services-base), the answer of a GoogleApiClient
 * call. The stand-in data layer (see com.google.android.gms.wearable.Wearable) answers at once, so
 * the result is ready when it is handed out: await returns it and a callback gets it straight away.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    public void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit unit) {
        callback.onResult(result);
    }
}
