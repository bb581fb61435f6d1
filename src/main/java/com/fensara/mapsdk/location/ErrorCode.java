/*
 * Error codes for location and Bluetooth ranging failures, each tied to a fixed integer so an
 * error can travel as a plain number and be turned back into a constant.
 */
package com.fensara.mapsdk.location;

public enum ErrorCode {
    UNKNOWN(-1),
    BLE_NOT_SUPPORTED(0),
    BLE_NOT_FOUND(1),
    BLE_UUID_IS_EMPTY(2),
    BLUETOOTH_POWER_OFF(3),
    BLUETOOTH_POWER_ON(4),
    RANGING_NOT_START(5),
    LocationPermissionDenied(6);


    public int getCode() {
        return code;
    }


    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Scans every constant in order; an unmatched value such as 7 gives null, not UNKNOWN, which
     * only -1 maps to.
     */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode state : values()) {
            if (state.getCode() == code) {
                return state;
            }
        }
        return null;
    }
}
