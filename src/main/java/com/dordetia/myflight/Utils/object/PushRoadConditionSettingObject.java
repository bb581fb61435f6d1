/*
 * Carries the same device registration values as PushSettingObject plus a setting string, all
 * filled by one constructor.
 */
package com.dordetia.myflight.Utils.object;

public class PushRoadConditionSettingObject {

    public String baiduUserId;
    public String token;
    public String dt;
    public String os;
    public String lang;
    public String gcmToken;
    public String setting;
    public String externalUserId;
    public String deviceId;

    /**
     * All nine parameters are Strings taken by position, with setting between gcmToken and
     * externalUserId, so swapped arguments still compile and land in the wrong fields.
     */
    public PushRoadConditionSettingObject(String baiduUserId, String token, String dt, String os, String lang,
                                          String gcmToken, String setting, String externalUserId, String deviceId) {
        this.baiduUserId = baiduUserId;
        this.token = token;
        this.dt = dt;
        this.os = os;
        this.lang = lang;
        this.gcmToken = gcmToken;
        this.setting = setting;
        this.externalUserId = externalUserId;
        this.deviceId = deviceId;
    }
}
