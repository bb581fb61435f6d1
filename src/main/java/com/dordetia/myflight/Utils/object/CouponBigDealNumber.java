package com.dordetia.myflight.Utils.object;

/**
 * A loyalty gateway setting: its value, or the message "Please login again" once the member's
 * session has ended.
 */
public class CouponBigDealNumber {
    private String message;
    private String value;

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }
}
