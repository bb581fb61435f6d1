/*
 * A process-wide facade over one StepDetector. start turns on the detector and registers two local
 * receivers, which relay the detector's internal step and walking broadcasts under public actions;
 * stop undoes both. The relayed intents carry no data, so listeners read the current values back
 * through getSteps and isWalking. The started flag makes a repeated start or stop do nothing.
 */
package com.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class StepCounter {
    private static StepCounter instance = null;
    private StepReceiver stepReceiver = new StepReceiver();
    private WalkingReceiver isWalkingReceiver = new WalkingReceiver();
    private boolean started = false;
    private Context context;
    private StepDetector stepDetector;

    private StepCounter(Context context) {
        // Keeping the application context lets the long-lived singleton register receivers without
        // holding a caller's shorter-lived context.
        this.context = context.getApplicationContext();
        this.stepDetector = new StepDetector(this.context);
    }

    /**
     * Only the first caller's application context is kept, and contexts passed later are ignored.
     */
    public static synchronized StepCounter getInstance(Context context) {
        if (instance == null) {
            instance = new StepCounter(context);
        }

        return instance;
    }

    public boolean isWalking() {
        return this.stepDetector.isWalking();
    }

    public int getSteps() {
        return this.stepDetector.getSteps();
    }

    public void start() {
        // Guards against registering the same receivers twice when start is called again.
        if (!this.started) {
            this.started = true;
            this.stepDetector.start();
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this.stepReceiver, new IntentFilter("stepsensor.stepCountUpdate"));
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this.isWalkingReceiver, new IntentFilter("stepsensor.isWalkingUpdate"));
        }

    }

    public void stop() {
        // Only unregisters what start registered, so a stop before start does nothing.
        if (this.started) {
            this.started = false;
            this.stepDetector.stop();
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.stepReceiver);
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.isWalkingReceiver);
        }

    }

    /**
     * Each receiver is created once per counter, so the object registered in start is the same one
     * unregistered in stop.
     */
    private class WalkingReceiver extends BroadcastReceiver {
        private WalkingReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Relays a walking-state change as a public action with no extras, and listeners call
            // isWalking to get the new state.
            if (intent.getAction().equals("stepsensor.isWalkingUpdate")) {
                Intent newIntent = new Intent("com.zenmeria.stepcounter.isWalkingUpdate");
                LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
            }
        }
    }

    private class StepReceiver extends BroadcastReceiver {
        private StepReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("stepsensor.stepCountUpdate")) {
                // The same bare relay, for step count changes. Read the count with getSteps.
                Intent newIntent = new Intent("com.zenmeria.stepcounter.stepCountUpdate");
                LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
            }
        }
    }
}
