package com.dordetia.myflight.Utils.object;

/**
 * Reply of the baggage server's transfer and clean-up calls: its status code (0 is success).
 */
public class OperatorBaggageData {
    private int status;

    public int getStatus() {
        return status;
    }
}
