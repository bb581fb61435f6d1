/*
 * Asks for the fine location permission when it is missing, then reports the outcome through a
 * local broadcast and finishes. The broadcast has action PMP_PERMISSION_DID_CHANGED and a boolean
 * extra under the same name. If the permission is already granted, it sends true at once without
 * showing a dialog. Otherwise the answer arrives in onRequestPermissionsResult, which sends the
 * result. Both paths clear isPermissionPending before finishing.
 */
package com.fensara.mapsdk.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zenmeria.pmpmap.PermissionChecker;

/**
 * Requests the fine location permission and broadcasts whether it is granted.
 */
public class PMPCheckPermissionActivity extends Activity {

    /**
     * This class only ever sets the flag to false, each time it broadcasts a result.
     */
    public static boolean isPermissionPending = false;

    private void requestLocationPermission() {

        boolean result = PermissionChecker.isLocationPermissionGranted(this);

        if (result == false) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Request code 31 must match the case in onRequestPermissionsResult, or no
                // broadcast is sent and the activity stays open.
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        31);

            } else {

                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        31);
            }
        } else {
            Intent intent = new Intent("PMP_PERMISSION_DID_CHANGED");
            intent.putExtra("PMP_PERMISSION_DID_CHANGED", true);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            PMPCheckPermissionActivity.isPermissionPending = false;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestLocationPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 31:{
                // An empty grantResults array, which Android returns when the request is
                // interrupted, counts as denied instead of causing an index error.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                PMPCheckPermissionActivity.isPermissionPending = false;
                Intent intent = new Intent("PMP_PERMISSION_DID_CHANGED");
                intent.putExtra("PMP_PERMISSION_DID_CHANGED", granted);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                finish();
            }
        }
    }
}
