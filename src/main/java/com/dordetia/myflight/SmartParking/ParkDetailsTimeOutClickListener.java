package com.dordetia.myflight.SmartParking;

import android.view.View;

class ParkDetailsTimeOutClickListener implements View.OnClickListener {
   final ParkDetailsInfoActivity activity;

   ParkDetailsTimeOutClickListener(ParkDetailsInfoActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      // A button click and a dismiss (ParkDetailsTimeOutDismissListener) both run the same timeout handling.
      this.activity.timeOutHandle();
   }
}
