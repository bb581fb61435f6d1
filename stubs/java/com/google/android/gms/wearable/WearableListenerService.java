package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Wearable data layer's WearableListenerService (play-services-wearable): the
 * service that hears the watch's messages on the phone. The stand-in data layer (Wearable) runs
 * in-process, so nothing binds to it: each message is handed to a new instance of the service that
 * the manifest declares, on the application's context.
 */
public abstract class WearableListenerService extends Service {

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void deliver(Context app, String name, MessageEvent event) {
        try {
            WearableListenerService service = (WearableListenerService) Class.forName(name).getDeclaredConstructor().newInstance();
            service.attachBaseContext(app);
            service.onMessageReceived(event);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
