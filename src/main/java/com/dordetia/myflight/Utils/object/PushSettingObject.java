/*
 * Gathers push registration values as eight public strings, set once by the constructor.
 */
package com.dordetia.myflight.Utils.object;

public class PushSettingObject {

    public String baiduUserId;
    public String token;
    public String dt;
    public String os;
    public String lang;
    public String gcmToken;
    public String externalUserId;
    public String deviceId;

    /**
     * Parameters are taken by position in field order, and all eight are Strings, so a misplaced
     * argument compiles without error.
     */
    public PushSettingObject(String baiduUserId, String token, String dt, String os, String lang,
                             String gcmToken, String externalUserId, String deviceId) {
        this.baiduUserId = baiduUserId;
        this.token = token;
        this.dt = dt;
        this.os = os;
        this.lang = lang;
        this.gcmToken = gcmToken;
        this.externalUserId = externalUserId;
        this.deviceId = deviceId;
    }
}
