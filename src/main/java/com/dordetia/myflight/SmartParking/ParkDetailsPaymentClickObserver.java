package com.dordetia.myflight.SmartParking;

import android.view.View;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class ParkDetailsInfoActivity$21 implements Observer<Object> {
   final ParkDetailsInfoActivity activity;

   ParkDetailsInfoActivity$21(ParkDetailsInfoActivity activity) {
      this.activity = activity;
   }

   public void onComplete() {
   }

   public void onError(Throwable e) {
   }

   /**
    * Runs only when validateContent(true) passes. mInfo == null means a new booking. getChange()
    * == 0 means one change is still allowed. Any other value only shows the once-only notice.
    */
   public void onNext(Object o) {
      if(this.activity.validateContent(true)) {
         if(this.activity.mInfo == null) {
            ParkDetailsInfoActivity host = this.activity;
            View.OnClickListener confirmListener = new View.OnClickListener() {
               // Form fields are read when the user confirms in the dialog, not when the button
               // stream fires.
               public void onClick(View view) {
                  ParkDetailsInfoActivity$21.this.activity.closeDialog();
                  SmartParkInfoEntity entity = new SmartParkInfoEntity();
                  entity.setBookRefNo(ParkDetailsInfoActivity$21.this.activity.mReverse.getBookRefNo());
                  entity.setParkingName(ParkDetailsInfoActivity$21.this.activity.mPosition.getParkingName());
                  entity.setParkingMap(ParkDetailsInfoActivity$21.this.activity.mPosition.getParkingMap());
                  entity.setParkingLocation(ParkDetailsInfoActivity$21.this.activity.mPosition.getParkingLocation());
                  entity.setAmt(ParkDetailsInfoActivity$21.this.activity.mPosition.getParkingFee());
                  entity.setCurrency(ParkDetailsInfoActivity$21.this.activity.mPosition.getCurrency());
                  entity.setEmailAddress(ParkDetailsInfoActivity$21.this.activity.etEmail.getText().toString());
                  String carPlateNo;
                  // drop a trailing space from the plate number
                  if(ParkDetailsInfoActivity$21.this.activity.etVehicleLicenseNumber.getText().toString().endsWith(" ")) {
                     carPlateNo = ParkDetailsInfoActivity$21.this.activity.etVehicleLicenseNumber.getText().toString().substring(0, ParkDetailsInfoActivity$21.this.activity.etVehicleLicenseNumber.getText().toString().length() - 1);
                  } else {
                     carPlateNo = ParkDetailsInfoActivity$21.this.activity.etVehicleLicenseNumber.getText().toString();
                  }

                  entity.setCarPlateNo(carPlateNo);
                  entity.setDepartureFlightNo(ParkDetailsInfoActivity$21.this.activity.etDepartureFlight.getText().toString());
                  entity.setArrivalFlightNo(ParkDetailsInfoActivity$21.this.activity.etArrivalFlightNumber.getText().toString());
                  // The entry method and the card number source both follow cbClassicPay, so they
                  // always agree.
                  entity.setEntryMethod(ParkDetailsInfoActivity$21.this.activity.cbClassicPay.isChecked()?"CREDIT_CARD":"OCTOPUS");
                  String cardNo;
                  if(ParkDetailsInfoActivity$21.this.activity.cbClassicPay.isChecked()) {
                     cardNo = ParkDetailsInfoActivity$21.this.activity.creditCardNumber();
                  } else {
                     cardNo = ParkDetailsInfoActivity$21.this.activity.etOctopusNumber.getText().toString();
                  }

                  entity.setCardNo(cardNo);
                  entity.setEntryDateTime(ParkDetailsInfoActivity$21.this.activity.mReverse.getEntryDateTime());
                  entity.setExitDateTime(ParkDetailsInfoActivity$21.this.activity.mReverse.getExitDateTime());
                  entity.setPaymentRefNo(ParkDetailsInfoActivity$21.this.activity.mReverse.getRefNoForPay());
                  entity.setContactNo(ParkDetailsInfoActivity$21.this.activity.etPhoneNumber.getText().toString());
                  String date;
                  if(ParkDetailsInfoActivity$21.this.activity.departureTimeDate != null) {
                     date = ParkDetailsInfoActivity$21.this.activity.getTime(ParkDetailsInfoActivity$21.this.activity.departureTimeDate);
                  } else {
                     // With no picked time, everything except the last four characters is kept. A 12-character
                     // value keeps indices 0 to 7. The value needs at least four characters.
                     date = ParkDetailsInfoActivity$21.this.activity.mReverse.getEntryDateTime().substring(0, ParkDetailsInfoActivity$21.this.activity.mReverse.getEntryDateTime().length() - 4);
                  }

                  entity.setDepartureDate(date);
                  if(ParkDetailsInfoActivity$21.this.activity.arrivalTimeDate != null) {
                     date = ParkDetailsInfoActivity$21.this.activity.getTime(ParkDetailsInfoActivity$21.this.activity.arrivalTimeDate);
                  } else {
                     date = ParkDetailsInfoActivity$21.this.activity.mReverse.getExitDateTime().substring(0, ParkDetailsInfoActivity$21.this.activity.mReverse.getExitDateTime().length() - 4);
                  }

                  entity.setArrivalDate(date);
                  // false marks this as a new booking, unlike the change path below.
                  ParkDetailsInfoActivity$21.this.activity.storeApi(entity, false);
               }
            };
            host.showTwoBtnLayoutDialog(R.layout.sparking_confirm_payment_dialog, host.getString(R.string.smart_parking_back), this.activity.getString(R.string.smart_parking_confirm), confirmListener);
         } else if(this.activity.mInfo.getChange() == 0) {
            ParkDetailsInfoActivity host = this.activity;
            String message = this.activity.getString(R.string.smart_parking_booking_can_only_be_changed_once);
            View.OnClickListener confirmListener = new View.OnClickListener() {
               public void onClick(View view) {
                  ParkDetailsInfoActivity$21.this.activity.closeDialog();
                  // Edits mInfo in place, so the stored booking itself holds the changed values.
                  ParkDetailsInfoActivity$21.this.activity.mInfo.setDepartureFlightNo(ParkDetailsInfoActivity$21.this.activity.etDepartureFlight.getText().toString());
                  ParkDetailsInfoActivity$21.this.activity.mInfo.setArrivalFlightNo(ParkDetailsInfoActivity$21.this.activity.etArrivalFlightNumber.getText().toString());
                  ParkDetailsInfoActivity$21.this.activity.mInfo.setEntryMethod(ParkDetailsInfoActivity$21.this.activity.cbClassicPay.isChecked()?"CREDIT_CARD":"OCTOPUS");
                  SmartParkInfoEntity info = ParkDetailsInfoActivity$21.this.activity.mInfo;
                  String cardNo;
                  if(ParkDetailsInfoActivity$21.this.activity.cbClassicPay.isChecked()) {
                     cardNo = ParkDetailsInfoActivity$21.this.activity.creditCardNumber();
                  } else {
                     cardNo = ParkDetailsInfoActivity$21.this.activity.etOctopusNumber.getText().toString();
                  }

                  info.setCardNo(cardNo);
                  // Entry and exit must be copied from mReverse before the date fallbacks below,
                  // because those read mInfo.
                  ParkDetailsInfoActivity$21.this.activity.mInfo.setEntryDateTime(ParkDetailsInfoActivity$21.this.activity.mReverse.getEntryDateTime());
                  ParkDetailsInfoActivity$21.this.activity.mInfo.setExitDateTime(ParkDetailsInfoActivity$21.this.activity.mReverse.getExitDateTime());
                  ParkDetailsInfoActivity$21.this.activity.mInfo.setContactNo(ParkDetailsInfoActivity$21.this.activity.etPhoneNumber.getText().toString());
                  ParkDetailsInfoActivity$21.this.activity.mInfo.setParkingLocation(ParkDetailsInfoActivity$21.this.activity.mReverse.getParkingLocation());
                  ParkDetailsInfoActivity$21.this.activity.mInfo.setParkingMap(ParkDetailsInfoActivity$21.this.activity.mPosition.getParkingMap());
                  ParkDetailsInfoActivity$21.this.activity.mInfo.setParkingName(ParkDetailsInfoActivity$21.this.activity.mPosition.getParkingName());
                  SmartParkInfoEntity target = ParkDetailsInfoActivity$21.this.activity.mInfo;
                  String date;
                  if(ParkDetailsInfoActivity$21.this.activity.departureTimeDate != null) {
                     date = ParkDetailsInfoActivity$21.this.activity.getTime(ParkDetailsInfoActivity$21.this.activity.departureTimeDate);
                  } else {
                     // As in the new-booking path, this keeps everything except the last four
                     // characters. A 12-character value keeps indices 0 to 7.
                     date = ParkDetailsInfoActivity$21.this.activity.mInfo.getEntryDateTime().substring(0, ParkDetailsInfoActivity$21.this.activity.mInfo.getEntryDateTime().length() - 4);
                  }

                  target.setDepartureDate(date);
                  target = ParkDetailsInfoActivity$21.this.activity.mInfo;
                  if(ParkDetailsInfoActivity$21.this.activity.arrivalTimeDate != null) {
                     date = ParkDetailsInfoActivity$21.this.activity.getTime(ParkDetailsInfoActivity$21.this.activity.arrivalTimeDate);
                  } else {
                     date = ParkDetailsInfoActivity$21.this.activity.mInfo.getExitDateTime().substring(0, ParkDetailsInfoActivity$21.this.activity.mInfo.getExitDateTime().length() - 4);
                  }

                  target.setArrivalDate(date);
                  ParkDetailsInfoActivity owner = ParkDetailsInfoActivity$21.this.activity;
                  // true marks this as a change to an existing booking.
                  owner.storeApi(owner.mInfo, true);
               }
            };
            host.showNewTwoBtnDialog(message, host.getString(R.string.smart_parking_back), this.activity.getString(R.string.smart_parking_confirm), confirmListener, false, true);
         } else {
            ParkDetailsInfoActivity host = this.activity;
            // No API call here: the only allowed change has already been used.
            host.showNewOneBtnDialog(host.getString(R.string.smart_parking_booking_can_only_be_changed_once), this.activity.getString(R.string.smart_parking_continue), null, true);
         }
      }

   }

   public void onSubscribe(Disposable disposable) {
   }
}
