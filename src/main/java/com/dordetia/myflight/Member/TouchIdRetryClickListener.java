/*
 * Switches from the fingerprint prompt to password entry when clicked. It closes the owner's
 * touchIDDialog, stops the fingerprint listener, and opens the same password-confirm dialog as the
 * error path in TouchIdAuthCallback, whose OK calls checkPwd only with non-empty text. The
 * dialog's field goes into owner.tmpEtPwd so it is read when clicked.
 */
package com.dordetia.myflight.Member;

import android.text.TextUtils;
import android.view.View;

import com.dordetia.myflight.R;

class TouchIdRetryClickListener implements View.OnClickListener {
    final MyProfileEditActivity owner;

    TouchIdRetryClickListener(MyProfileEditActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.touchIDDialog.dismiss();
        // Dialog.cancel also fires any OnCancelListener set on touchIDDialog, which dismiss alone
        // would not.
        this.owner.touchIDDialog.cancel();
        // Stopping the listener keeps a late fingerprint match from confirming while the password
        // dialog is open.
        this.owner.mFingerUtils.stopsFingerPrintListener();
        this.owner.tmpEtPwd = this.owner.showNewTwoBtnEditDialog(this.owner.getString(R.string.registration_enter_pwd_confirm), this.owner.getString(R.string.cancel), this.owner.getString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override

                                    public void onClick(View v) {
                                        // With empty or whitespace-free empty input, OK does
                                        // nothing, so checkPwd never receives an empty password.
                                        if (TouchIdRetryClickListener.this.owner.tmpEtPwd != null && !TouchIdRetryClickListener.this.owner.tmpEtPwd.getText().toString().isEmpty() && !TextUtils.isEmpty(TouchIdRetryClickListener.this.owner.tmpEtPwd.getText().toString())) {
                                            TouchIdRetryClickListener.this.owner.checkPwd(TouchIdRetryClickListener.this.owner.tmpEtPwd.getText().toString());
                                        }
                                    }
                                }, false, true);
    }
}
