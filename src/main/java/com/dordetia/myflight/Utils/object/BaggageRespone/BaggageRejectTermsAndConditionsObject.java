package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to accepting (reject false) or rejecting (reject true) the baggage terms.
 */
public class BaggageRejectTermsAndConditionsObject {

    private ResultEntity result;
    private int status;

    public ResultEntity getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public class ResultEntity {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
