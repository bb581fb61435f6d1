/*
 * Handles a refreshed Firebase registration token. It reads the current token, logs it and stores
 * it in shared preferences. It then posts a Bundle keyed "rxKey_refreshFcmToken" on MainBus so
 * that subscribers learn a new token exists.
 */
package com.dordetia.myflight.Fcm;

import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "Push-Fcm";

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //Log the token
        LogUtils.debug(TAG, "New Token:" + refreshedToken);
        // Stored before the bus post, so a subscriber that reads the preference back on that event
        // gets the new token.
        SharedPreferencesUtils.setFcmToken(getBaseContext(), refreshedToken);

        final Bundle saveFcmTokenBundle = new Bundle();
        saveFcmTokenBundle.putString("key", "rxKey_refreshFcmToken");
        MainBus.getInstance().post(saveFcmTokenBundle);
    }
}
