package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to checking a scanned tag code; error_code 600 not a tag, 601 registered, 604 reported
 * lost.
 */
public class BaggageValidCodeResponse {

    private ResultEntity result;
    private int status;

    public ResultEntity getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public class ResultEntity {
        private int error_code;

        public int getError_code() {
            return error_code;
        }
    }
}
