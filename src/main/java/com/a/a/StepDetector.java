/*
 * Turns accelerometer readings into a step count. Each reading's magnitude goes through addSample,
 * which keeps a 0.8 s window of raw samples and a 0.59 s window of values smoothed over the last
 * 0.31 s. The standard deviation of the raw window decides walking and sets the session peak.
 * While walking, detectStep counts one step for each rise of the smoothed value to its window mean
 * and fall back below it. After walking stops, a delayed reset adds the session to the total only
 * if it was long enough. Changes go out as local "stepsensor.*" broadcasts.
 */
package com.a.a;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;

class StepDetector implements SensorEventListener {
    private ArrayList<Sample> stdSamples;
    private ArrayList<Sample> thresholdSamples;
    private ArrayList<Sample> meanSamples;
    private boolean started = false;
    private boolean walking = false;
    private int currentSteps = 0;
    private int totalSteps = 0;
    private float peak = 0.0F;
    /**
     * True while waiting for the smoothed value to reach the threshold, and false while tracking
     * the highest value above it.
     */
    private boolean awaitingRise = true;
    /**
     * Holds the peak of the last counted step, and its starting timestamp of 0 lets the first peak
     * pass the 333 ms gap.
     */
    private Sample lastSample = new Sample(0.0F, 0L);
    private Sample peakSample = null;
    private boolean resetPending = false;
    private Handler handler = null;
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            StepDetector.this.resetSession();
            StepDetector.this.resetPending = false;
        }
    };
    private SensorManager sensorManager;
    private Context context;

    public StepDetector(Context context) {
        this.context = context;
        // The Handler binds to the constructing thread's Looper, so resetRunnable runs on that
        // thread.
        this.handler = new Handler();
        this.stdSamples = new ArrayList();
        this.thresholdSamples = new ArrayList();
        this.meanSamples = new ArrayList();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void addSample(float value, long timestamp) {
        Sample s = new Sample(value, timestamp);
        this.stdSamples.add(s);
        this.trim(this.stdSamples, 0.8F);
        float std = this.standardDeviation(this.stdSamples, 0.8F);
        if (std > this.peak) {
            this.peak = std;
        }

        this.thresholdSamples.add(s);
        this.trim(this.thresholdSamples, 0.31F);
        // The smoothed value averages the raw stdSamples from the last 0.31 s and carries the
        // newest timestamp.
        Sample mean = new Sample(this.mean(this.stdSamples, 0.31F), timestamp);
        this.meanSamples.add(mean);
        this.trim(this.meanSamples, 0.59F);
        // Broadcasts only when the walking state flips, for example when the deviation moves from
        // 0.5 to 0.7, and not on every sample.
        if (this.walking != std >= 0.6F) {
            this.walking = std >= 0.6F;
            Intent intent = new Intent("stepsensor.isWalkingUpdate");
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }

        // Walking cancels any pending reset. Once walking stops with steps counted, a single reset
        // is scheduled 800 ms later.
        if (this.walking) {
            this.resetPending = false;
            this.handler.removeCallbacks(this.resetRunnable);
            this.detectStep();
        } else if (this.currentSteps > 0 && !this.resetPending) {
            this.resetPending = true;
            this.handler.postDelayed(this.resetRunnable, 800L);
        }

    }

    // drops the oldest samples until the list spans at most the given number of seconds
    private void trim(ArrayList<Sample> samples, float time) {
        boolean flag = false;

        while (!flag && samples.size() > 0) {
            // The limit is time in milliseconds. With 0.8 and samples at 0, 500 and 900 ms, 900 -
            // 0 > 800 drops the first, then 900 - 500 = 400 stops the loop. The newest sample is
            // never removed.
            if (samples.get(samples.size() - 1).timestamp - samples.get(0).timestamp > 1000.0F * time) {
                samples.remove(0);
            } else {
                flag = true;
            }
        }

    }

    /**
     * Averages the samples younger than time seconds, measured from the newest one, which always
     * counts, so count is at least 1. An empty list yields standard gravity.
     */
    private float mean(ArrayList<Sample> samples, float time) {
        if (samples.size() > 0) {
            Sample currentSample = samples.get(samples.size() - 1);
            float sum = 0.0F;
            int count = 0;

            for (int i = 0; i < samples.size(); ++i) {
                if (i >= samples.size()) {
                    Log.i("SENSOR", "A MEAN return G");
                    return 9.80665F;
                }

                Sample s = samples.get(i);
                if (currentSample.timestamp - s.timestamp < 1000.0F * time) {
                    sum += s.value;
                    ++count;
                }
            }

            return sum / count;
        } else {
            Log.i("SENSOR", "B MEAN return G");
            return 9.80665F;
        }
    }

    /**
     * Takes the sample standard deviation, with an n - 1 divisor, over the same window as mean.
     * With one sample the divisor is 0 and the result is NaN, which fails both the peak comparison
     * and the walking comparison in addSample.
     */
    private float standardDeviation(ArrayList<Sample> samples, float time) {
        float mean = this.mean(samples, time);
        if (samples.size() > 0) {
            Sample currentSample = samples.get(samples.size() - 1);
            float sum = 0.0F;
            int count = 0;

            for (int i = 0; i < samples.size(); ++i) {
                if (i >= samples.size()) {
                    Log.i("SENSOR", "B SD return 0");
                    return 0.0F;
                }

                Sample s = samples.get(i);
                if (currentSample.timestamp - s.timestamp < 1000.0F * time) {
                    sum = (float) (sum + Math.pow(s.value - mean, 2.0D));
                    ++count;
                }
            }

            --count;
            return (float) Math.sqrt(sum / count);
        } else {
            Log.i("SENSOR", "B SD return 0");
            return 0.0F;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The magnitude includes gravity, so it sits near 9.8 at rest, and the deviation removes
        // that offset.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float m = (float) Math.sqrt(x * x + y * y + z * z);
            this.addSample(m, System.currentTimeMillis());
        }
    }

    private void resetSession() {
        // A session counts only with at least round(peak) + 5 steps: a peak of 2.4 needs 7 steps,
        // so 6 steps are discarded. The broadcast is sent either way, so listeners re-read
        // getSteps.
        if (this.currentSteps >= Math.round(this.peak) + 5) {
            this.totalSteps += this.currentSteps;
        }

        this.currentSteps = 0;
        this.peak = 0.0F;
        Intent intent = new Intent("stepsensor.stepCountUpdate");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    private void registerSensor() {
        Sensor s = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void unregisterSensor() {
        this.sensorManager.unregisterListener(this);
    }

    private void detectStep() {
        // The threshold is the mean of the smoothed values from the last 0.59 s, and sampleD is
        // the newest smoothed value.
        float mean = this.mean(this.meanSamples, 0.59F);
        float threshold = mean + 0.0F;
        Sample sampleD = this.meanSamples.get(this.meanSamples.size() - 1);
        if (this.awaitingRise) {
            if (sampleD.value >= threshold) {
                this.peakSample = sampleD;
                this.awaitingRise = false;
            }
        } else if (sampleD.value >= threshold) {
            if (sampleD.value >= this.peakSample.value) {
                this.peakSample = sampleD;
            }
        } else {
            // A fall below the threshold ends one peak. It counts as a step only if it comes at
            // least 333.3 ms after the last counted peak, which caps steps near three per second,
            // and it always re-arms the wait for a rise.
            if (this.peakSample.timestamp - this.lastSample.timestamp >= 333.3333333333333D) {
                ++this.currentSteps;
                this.lastSample = this.peakSample;
                Intent intent = new Intent("stepsensor.stepCountUpdate");
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            }

            this.awaitingRise = true;
        }

    }

    public boolean isWalking() {
        return this.walking;
    }

    /**
     * The counted sessions' steps and the current session's, which resetSession drops if the
     * session stays too short.
     */
    public int getSteps() {
        return this.totalSteps + this.currentSteps;
    }

    public void start() {
        if (!this.started) {
            this.started = true;
            this.registerSensor();
        }

    }

    public void stop() {
        this.started = false;
        this.unregisterSensor();
    }
}
