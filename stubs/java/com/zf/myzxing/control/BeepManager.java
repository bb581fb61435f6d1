// Stand-in for the private com.zf.myzxing scanner module's BeepManager (not served): a plain stand-in;
// the beep and vibration on a scan are a device's and are not played.
package com.zf.myzxing.control;

import android.app.Activity;

public class BeepManager {
    public BeepManager(Activity activity) {
    }

    public void updatePrefs() {
    }

    public void playBeepSoundAndVibrate() {
    }
}
