package com.google.android.gms.wearable;

/** Stand-in for the Wearable data layer's Node (play-services-wearable): the phone or the watch. */
public interface Node {
    String getId();
}
