package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to renaming a tag: 0 renamed, 603 name taken.
 */
public class BaggageUpdateTagNameObject {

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
