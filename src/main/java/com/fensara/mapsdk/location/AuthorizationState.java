/*
 * Enumerates the possible location authorization states, including the case where none has been
 * determined yet.
 */
package com.fensara.mapsdk.location;

public enum AuthorizationState {
    Undetermined,
    Background,
    Foreground;
}
