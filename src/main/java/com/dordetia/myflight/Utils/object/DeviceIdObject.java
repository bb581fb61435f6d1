/*
 * Wraps one device id string in a public field set by the constructor.
 */
package com.dordetia.myflight.Utils.object;

public class DeviceIdObject {
    public String deviceId;

    public DeviceIdObject(String deviceId) {
        this.deviceId = deviceId;
    }
}
