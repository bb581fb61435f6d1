/*
 * Receives fingerprint results for MyProfileEditActivity's confirmation step. A match stops the
 * listener, closes the fingerprint dialog and passes the stored third-party token for the
 * logged-in user name to checkThirdToken. An error falls back to a password dialog whose OK calls
 * checkPwd with the typed text. A single failed match only shows a message and does not stop the
 * listener, so the user can try again. Help events only call super.
 */
package com.dordetia.myflight.Member;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.View;

import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

class TouchIdAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
    final MyProfileEditActivity owner;

    TouchIdAuthCallback(MyProfileEditActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        // The listener stops and the fingerprint dialog closes before the password dialog opens,
        // so the two prompts are not active together.
        this.owner.mFingerUtils.stopsFingerPrintListener();
        this.owner.closeTouchIDDialog();
        // The dialog's field is stored in owner.tmpEtPwd so that the OK handler reads the text
        // when it is clicked, not when the dialog is built.
        this.owner.tmpEtPwd = this.owner.showNewTwoBtnEditDialog(this.owner.getString(R.string.registration_enter_pwd_confirm), this.owner.getString(R.string.cancel), this.owner.getString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override

                                    public void onClick(View v) {
                                        // With empty input OK does nothing here, so checkPwd, and
                                        // with it PwdCheckCallback, only runs with non-empty text.
                                        if (TouchIdAuthCallback.this.owner.tmpEtPwd != null && !TouchIdAuthCallback.this.owner.tmpEtPwd.getText().toString().isEmpty() && !TextUtils.isEmpty(TouchIdAuthCallback.this.owner.tmpEtPwd.getText().toString())) {
                                            TouchIdAuthCallback.this.owner.checkPwd(TouchIdAuthCallback.this.owner.tmpEtPwd.getText().toString());
                                        }
                                    }
                                }, false, true);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult mResult) {
        super.onAuthenticationSucceeded(mResult);
        this.owner.mFingerUtils.stopsFingerPrintListener();
        this.owner.closeTouchIDDialog();
        // The token is looked up in FlightBookmarkDB under the login user name that
        // SharedPreferencesUtils holds.
        String mToken = FlightBookmarkDB.getThird_TokenForUserName(this.owner.mContext, SharedPreferencesUtils.getLoginUserName(this.owner.mContext));
        this.owner.checkThirdToken(mToken);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // No call stops mFingerUtils in this method, unlike the error and success paths.
        this.owner.showCenterNewOneBtnDialog(this.owner.getString(R.string.registration_fingerprint_failed),this.owner.getString(R.string.ok), true,null);
    }
}
