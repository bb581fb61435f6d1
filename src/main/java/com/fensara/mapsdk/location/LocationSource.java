package com.fensara.mapsdk.location;

/**
 * Where a location fix came from; the value is passed to the native engine.
 */
public enum LocationSource {
    Positioning(0);

    private final int value;

    LocationSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
