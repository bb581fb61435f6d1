package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to binding tags to a flight or unbinding one: status 0 on success, with a result.
 */
public class BaggageBindObject {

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
