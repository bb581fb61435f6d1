/*
 * Bundles a push token, a device id and an external user id, set once by the constructor in that
 * order.
 */
package com.dordetia.myflight.Utils.object;

public class NotificationSettingObject {

    public String token;
    public String deviceId;
    public String externalUserId;

    public NotificationSettingObject(String token, String deviceId,String externalUserId){
        this.token = token;
        this.deviceId = deviceId;
        this.externalUserId = externalUserId;
    }
}
