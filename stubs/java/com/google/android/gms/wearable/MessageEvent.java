package com.google.android.gms.wearable;

/** Stand-in for the Wearable data layer's MessageEvent (play-services-wearable): a message as received. */
public interface MessageEvent {
    String getPath();

    byte[] getData();
}
