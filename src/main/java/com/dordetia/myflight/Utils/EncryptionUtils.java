/*
 * Turns a request object into the encrypted text the servers read. Gson writes the object as JSON
 * and a new Encrypt encrypts that JSON. Each public method only narrows the argument type for one
 * kind of request before handing it to the shared encrypt, and no state is kept between calls.
 */
package com.dordetia.myflight.Utils;

import com.dordetia.myflight.Utils.object.FlightDetailForChatBotRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightRequestObject;
import com.dordetia.myflight.Utils.object.FlightScanSearchRequestObject;
import com.dordetia.myflight.Utils.object.FlightSearchRequestObject;
import com.dordetia.myflight.Utils.object.NotificationSettingObject;
import com.dordetia.myflight.Utils.object.PushRoadConditionSettingObject;
import com.dordetia.myflight.Utils.object.PushSettingObject;
import com.dordetia.myflight.Utils.object.SubscriptFlightObject;
import com.evnevo.encrypt.Encrypt;

/**
 * The flight and push servers read their request as "params=" followed by the request object's
 * JSON, encrypted by com.evnevo.encrypt.Encrypt (Base64 text). Each method here makes that text
 * for one kind of request; "" when it cannot be made.
 */
public class EncryptionUtils {

    /**
     * Package-private, so only this package can encrypt an arbitrary object. It catches Exception,
     * not just checked ones, so a runtime failure inside Gson or Encrypt is logged and gives the
     * empty result instead of reaching the caller.
     */
    static String encrypt(Object request) {
        try {
            return new Encrypt().exeEncrypt(GsonUtil.objectToJson(request));
        } catch (Exception e) {
            LogUtils.error("EncryptionUtils", "encrypt failed: " + e);
            return "";
        }
    }

    /**
     * Each typed wrapper takes the same JSON-then-encrypt path; the parameter type only limits
     * what a caller may pass.
     */
    public static String encryptFlight(FlightRequestObject request) {
        return encrypt(request);
    }

    public static String encryptFlightSearch(FlightSearchRequestObject request) {
        return encrypt(request);
    }

    public static String encryptFlightScan(FlightScanSearchRequestObject request) {
        return encrypt(request);
    }

    public static String encryptFlightDetail(FlightDetailRequestObject request) {
        return encrypt(request);
    }

    public static String encryptFlightDetailForChatbot(FlightDetailForChatBotRequestObject request) {
        return encrypt(request);
    }

    public static String encryptFlightBookmark(SubscriptFlightObject request) {
        return encrypt(request);
    }

    public static String encryptPushSetting(PushSettingObject request) {
        return encrypt(request);
    }

    public static String encryptPushRoadConditionSetting(PushRoadConditionSettingObject request) {
        return encrypt(request);
    }

    public static String encryNotificationSetting(NotificationSettingObject request) {
        return encrypt(request);
    }
}
