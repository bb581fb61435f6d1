package com.dordetia.myflight.SmartParking;

import android.view.View;

class ParkDetailsInfoActivity$22 implements View.OnClickListener {
   final ParkDetailsInfoActivity activity;

   ParkDetailsInfoActivity$22(ParkDetailsInfoActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      // A button click and a dismiss (next class) both run the same timeout handling.
      this.activity.timeOutHandle();
   }
}
