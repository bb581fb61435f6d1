package com.dordetia.myflight.Utils.object;

import java.util.List;

/**
 * The loyalty gateway's reply to an accepted burn: "Confirm" with the coupons used, or "Invalid".
 */
public class CouponAcceptEntity {
    private String message;
    private DataBean data;

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String status;
        private List<String> couponIds;

        public String getStatus() {
            return status;
        }

        public List<String> getCouponIds() {
            return couponIds;
        }
    }
}
