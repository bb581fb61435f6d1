/*
 * Status values BeaconScanner sends through onStatus, each with a fixed integer code from -1 to 5
 * read via getCode.
 */
package com.fensara.mapsdk.beacon;

public enum BeaconStatus {
    UNKNOWN(-1),
    BLE_NOT_SUPPORTED(0),
    BLE_NOT_FOUND(1),
    BLE_UUID_IS_EMPTY(2),
    BLUETOOTH_POWER_OFF(3),
    BLUETOOTH_POWER_ON(4),
    RANGING_NOT_START(5);

    private final int code;

    BeaconStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
