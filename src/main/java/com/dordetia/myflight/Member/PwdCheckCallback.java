/*
 * Handles the reply to MyProfileEditActivity's password check by reading and calling the
 * activity's package-visible members directly. On status 0 it closes the dialog and picks the next
 * step from mStaffStatus, the staff checkbox and the two photo paths: a direct profile edit, or
 * photo compression first. Both steps carry the confirmed password. Token expiry shows a
 * login-timeout dialog whose button finishes the activity, and other replies show the server's
 * message or a connection-failure dialog. Both callbacks do nothing once the activity is
 * finishing.
 */
package com.dordetia.myflight.Member;

import android.text.TextUtils;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.object.CheckPwdObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PwdCheckCallback implements Callback<CheckPwdObject> {
    final MyProfileEditActivity owner;
    /**
     * The password the user confirmed. It is handed on to postProfileEdit or
     * compressBimapAndGenBase64 so the next request can carry it.
     */
    final String password;

    PwdCheckCallback(MyProfileEditActivity owner, String password) {
        super();

        this.owner = owner;
        this.password = password;
    }

    @Override
    public void onResponse(Call<CheckPwdObject> call, Response<CheckPwdObject> response) {
        // The reply can arrive after the screen has started finishing; then neither dialogs nor
        // requests are touched.
        if(!this.owner.isFinishing()) {
            this.owner.closeLoadingDialog();
            if (response != null) {
                if (response.body() != null && response.body().getStatus().getCode() == 0) {
                    this.owner.closeDialog();

                    // Decision table. NONE with the box unchecked edits without photos. NONE with
                    // the box checked needs both photos. Any other status edits when both paths
                    // are empty and compresses when both are set. For example, a non-NONE status
                    // with only the front photo set gets the upload prompt.
                    if (this.owner.mStaffStatus == MyProfileDetailsActivity.StaffStatus.NONE && !this.owner.cb_staff.isChecked()) {
                        this.owner.postProfileEdit(this.password);
                    } else if (this.owner.mStaffStatus == MyProfileDetailsActivity.StaffStatus.NONE && this.owner.cb_staff.isChecked()) {
                        // A new staff claim needs both the front and back photo paths before
                        // anything is sent.
                        if (!TextUtils.isEmpty(this.owner.mCurrentPhotoPath_Front) && !TextUtils.isEmpty(this.owner.mCurrentPhotoPath_Back)) {
                            this.owner.compressBimapAndGenBase64(this.password);
                        } else {
                            this.owner.showCenterNewOneBtnDialog(this.owner.getString(R.string.registeration_upload_image), this.owner.getString(R.string.ok), true, null);
                        }
                    } else if (this.owner.mStaffStatus != MyProfileDetailsActivity.StaffStatus.NONE) {
                        // For an existing status, sending no new photos is allowed, but sending
                        // exactly one photo is not.
                        if (TextUtils.isEmpty(this.owner.mCurrentPhotoPath_Front) && TextUtils.isEmpty(this.owner.mCurrentPhotoPath_Back)) {
                            this.owner.postProfileEdit(this.password);
                        } else if (!TextUtils.isEmpty(this.owner.mCurrentPhotoPath_Front) && !TextUtils.isEmpty(this.owner.mCurrentPhotoPath_Back)) {
                            this.owner.compressBimapAndGenBase64(this.password);
                        } else {
                            this.owner.showCenterNewOneBtnDialog(this.owner.getString(R.string.registeration_upload_image), this.owner.getString(R.string.ok), true, null);
                        }
                    }
                } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                    this.owner.closeDialog();
                    // Writes a literal into a static field of the base activity class, which every
                    // activity instance shares.
                    _AbstractActivity.sCouponLoginText = "Please login again";
                    this.owner.showCenterNewOneBtnDialog(this.owner.getResources().getString(R.string.registration_login_time_out), this.owner.getResources().getString(R.string.ok), true, new View.OnClickListener() {
                                @Override

                                public void onClick(View v) {
                                    // The dialog closes before finish, so the user leaves the edit
                                    // screen after acknowledging the timeout.
                                    PwdCheckCallback.this.owner.closeDialog();
                                    PwdCheckCallback.this.owner.finish();
                                }
                            });
                } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                    this.owner.showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), this.owner.mContext.getResources().getString(R.string.ok), true, null);
                } else {
                    // With no body or no message, this shows the connection-failure text through a
                    // different dialog helper with a fixed "OK" label.
                    this.owner.showNewOneBtnDialog(this.owner.getString(R.string.smart_parking_conection_fail_tip), "OK", null, true);
                }
            }
        }
    }

    @Override
    public void onFailure(Call<CheckPwdObject> call, Throwable t) {
        // Same finishing guard as onResponse, so a late failure does not touch a closing screen.
        if(!this.owner.isFinishing()) {
            this.owner.closeLoadingDialog();
            this.owner.showNewOneBtnDialog(this.owner.getString(R.string.smart_parking_conection_fail_tip), "OK", null, true);
        }
    }
}
