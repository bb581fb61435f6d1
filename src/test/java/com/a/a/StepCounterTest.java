/*
 * Drives StepCounter with a synthetic accelerometer under Robolectric and checks the count it
 * broadcasts. A receiver on the count-update action records getSteps at each broadcast. The test
 * feeds five seconds of a 2 Hz vertical wave and two still seconds in real time. It then expects
 * the last broadcast count to be near ten and equal to the counter's own value.
 */
package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The step counter on the phone's accelerometer; the detector times samples by the wall clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepCounterTest {

    /** Five seconds of walking at two steps a second, then standing still: the listener reads the count. */
    @Test
    public void listenerReadsTheWalkedSteps() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final StepCounter counter = StepCounter.getInstance(app);
        final List<Integer> counts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                counts.add(counter.getSteps());
            }
        }, new IntentFilter("com.zenmeria.stepcounter.stepCountUpdate"));
        counter.start();
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        long start = System.currentTimeMillis();
        for (long ms = 0; ms < 7000; ms = System.currentTimeMillis() - start) {
            // A 2 Hz sine of amplitude 3 around gravity peaks at 12.81 every 500 ms, first at ms
            // 125, so five seconds give 10 peaks; after that z stays flat.
            float z = ms < 5000 ? 9.81f + 3 * (float) Math.sin(2 * Math.PI * 2 * ms / 1000.0) : 9.81f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).build());
            // Idling the main looper delivers pending broadcasts to the receiver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Each pass sleeps 20 ms, so about fifty samples a second reach the detector over
            // seven real seconds.
            Thread.sleep(20);
        }
        counter.stop();
        int steps = counts.get(counts.size() - 1);
        // One step of slack either way covers timing jitter at the start and end of the wave; if
        // no broadcast arrived, counts.get throws before this check.
        assertTrue(counts.toString(), steps >= 9 && steps <= 11);
        assertEquals(steps, counter.getSteps());
    }
}
