package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to unregistering a tag, with the number of tags left on this device.
 */
public class BaggageUnregisterObject {

    private ResultEntity result;
    private int status;

    public ResultEntity getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public class ResultEntity {
        private int tag_list_count;

        public int getTag_list_count() {
            return tag_list_count;
        }
    }
}
