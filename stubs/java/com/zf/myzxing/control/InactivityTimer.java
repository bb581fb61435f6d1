// Stand-in for the private com.zf.myzxing scanner module's InactivityTimer (not served): a plain stand-in;
// the power-saving timer that would close an idle scanner is not rebuilt.
package com.zf.myzxing.control;

import android.app.Activity;

public class InactivityTimer {
    public InactivityTimer(Activity activity) {
    }

    public void onActivity() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void shutdown() {
    }
}
