/*
 * A mutable holder for one accelerometer magnitude and the wall-clock milliseconds it was taken
 * at.
 */
package com.a.a;

class Sample {
    float value;
    long timestamp;

    public Sample() {
        this.value = 0.0F;
        this.timestamp = 0L;
    }

    public Sample(float value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
