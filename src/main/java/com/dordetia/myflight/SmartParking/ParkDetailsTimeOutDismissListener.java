/*
 * Runs the parking details activity's timeout handling when a dialog is dismissed, by calling
 * timeOutHandle on the activity passed in at construction.
 */
package com.dordetia.myflight.SmartParking;

import android.content.DialogInterface;

class ParkDetailsTimeOutDismissListener implements DialogInterface.OnDismissListener {
   final ParkDetailsInfoActivity activity;

   ParkDetailsTimeOutDismissListener(ParkDetailsInfoActivity activity) {
      this.activity = activity;
   }

   public void onDismiss(DialogInterface dialog) {
      this.activity.timeOutHandle();
   }
}
