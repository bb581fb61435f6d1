package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to moving the tags of an email to this device: 0 moved, 301 wrong verification code.
 */
public class BaggageToNewDeviceObject {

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
