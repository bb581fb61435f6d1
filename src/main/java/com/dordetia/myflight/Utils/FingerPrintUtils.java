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

    /**
     * The same listening through FingerprintListener. It first reports whether the device can
     * listen at all (hardware and an enrolled finger); when it can't, nothing starts.
     */
    public void setFingerPrintListener(final FingerprintListener listener) {
        boolean canListen = mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
        listener.onStartAuthenticateResult(canListen);
        if (!canListen) {
            return;
        }
        setFingerPrintListener(new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                listener.onAuthenticateSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onAuthenticateFail("");
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                listener.onAuthenticateError(errMsgId, errString);
            }
        });
    }

    public interface FingerprintListener {
        void onAuthenticateSuccess();

        /** A finger that isn't the owner's; listening goes on. */
        void onAuthenticateFail(String error);

        /** Listening has ended for good (lockout, cancel, ...). */
        void onAuthenticateError(int errMsgId, CharSequence errString);

        void onStartAuthenticateResult(boolean isSuccess);
    }

    public void stopsFingerPrintListener() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
