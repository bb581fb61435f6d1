package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * Reply to setting the language of this device's tag notices.
 */
public class BaggageSetTagLangObject {

    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public class ResultEntity {
        private boolean success;

        public boolean getSuccess() {
            return success;
        }
    }
}
