/*
 * Holds one detected beacon's key, major, minor, distance and accuracy, plus an optional one-shot
 * java.util.Timer. With a positive timeout the timer calls the BeaconTimeoutListener with this
 * entry on the Timer's own background thread. restartTimer replaces the timer to push the deadline
 * back and cancelTimer stops it; BeaconScanner cancels an entry's timer before replacing the
 * entry.
 */
package com.fensara.mapsdk.beacon;

import java.util.Timer;
import java.util.TimerTask;

public class BeaconEntry
{
    private String key;
    private int major;
    private int minor;
    private double distance;
    private double accuracy;
    /**
     * Null when timeoutMillis is zero or below, or after cancelTimer.
     */
    private Timer timer;
    private long timeoutMillis;
    private BeaconTimeoutListener listener;

    public BeaconEntry(String key, int major, int minor, double distance, double accuracy,
                       long timeoutMillis, BeaconTimeoutListener listener)
    {
        this.key = key;
        this.major = major;
        this.minor = minor;
        this.distance = distance;
        this.accuracy = accuracy;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;

        // A zero or negative timeout creates no timer, so such an entry never times out.
        if (timeoutMillis > 0)
        {
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (BeaconEntry.this.listener != null) {
                        BeaconEntry.this.listener.onTimeout(BeaconEntry.this);
                    }
                }
            }, this.timeoutMillis);
        }
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Compares minor, major and key; a null key on the other entry gives false, and a null key on
     * this one also gives false through equals.
     */
    public boolean isSameBeacon(BeaconEntry beaconEntry) {
        return (beaconEntry.getMinor() == this.getMinor()
                && beaconEntry.getMajor() == this.getMajor()
                && beaconEntry.getKey() != null && beaconEntry.getKey().equals(this.key));
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public double getDistance() {
        return distance;
    }

    public double getAccuracy() {
        return accuracy;
    }

    /**
     * Cancelling first keeps at most one timer per entry; the new deadline is timeoutMillis from
     * this call.
     */
    public void restartTimer() {
        cancelTimer();

        if (timeoutMillis > 0)
        {
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (BeaconEntry.this.listener != null) {
                        BeaconEntry.this.listener.onTimeout(BeaconEntry.this);
                    }
                }
            }, this.timeoutMillis);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is cleared for restartTimer to build a
     * new one; calling this twice does nothing the second time.
     */
    public void cancelTimer() {
        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }
}
