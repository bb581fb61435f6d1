package com.dordetia.myflight.Utils;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * Fingerprint confirmation for the member screens: whether the device can do it
 * (getmFingerprintManager), listening for a finger, and stopping.
 */
public class FingerPrintUtils {

    private final FingerprintManagerCompat mFingerprintManager;
    private CancellationSignal mCancellationSignal;

    public FingerPrintUtils(Context context) {
        mFingerprintManager = FingerprintManagerCompat.from(context);
    }

    public FingerprintManagerCompat getmFingerprintManager() {
        return mFingerprintManager;
    }

    /**
     * Listens for a finger until it is recognised, fails for good, or stopsFingerPrintListener.
     */
    public void setFingerPrintListener(FingerprintManagerCompat.AuthenticationCallback callback) {
        stopsFingerPrintListener();
        mCancellationSignal = new CancellationSignal();
        mFingerprintManager.authenticate(null, 0, mCancellationSignal, callback, null);
    }

    public void stopsFingerPrintListener() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
