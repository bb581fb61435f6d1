package com.google.android.gms.wearable;

/** Stand-in for the Wearable data layer's CapabilityInfo (play-services-wearable): a capability a node declares. */
public interface CapabilityInfo {
}
