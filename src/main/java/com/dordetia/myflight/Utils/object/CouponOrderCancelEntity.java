package com.dordetia.myflight.Utils.object;

/**
 * The loyalty gateway's reply to a cancelled burn: the transaction's status ("Cancel").
 */
public class CouponOrderCancelEntity {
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

        public String getStatus() {
            return status;
        }
    }
}
