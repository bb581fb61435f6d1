package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to resetting tags: status 0 on success, 405 when this device holds no registration.
 */
public class BaggageResetObject {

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
