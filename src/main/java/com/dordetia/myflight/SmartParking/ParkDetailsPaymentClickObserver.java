/*
 * Handles a click on the parking payment button. It builds or updates a booking from the host
 * ParkDetailsInfoActivity's form, picked times, mInfo, mReverse and mPosition, then hands it to
 * the activity's storeApi. Nothing is sent until the user confirms a dialog. A new booking gets a
 * fresh SmartParkInfoEntity, a first change edits mInfo itself, and a booking already changed once
 * only gets a notice.
 */
package com.dordetia.myflight.SmartParking;

import android.view.View;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class ParkDetailsPaymentClickObserver implements Observer<Object> {
   /**
    * The host whose fields both confirm listeners read and write when the user confirms.
    */
   final ParkDetailsInfoActivity activity;

   ParkDetailsPaymentClickObserver(ParkDetailsInfoActivity activity) {
      this.activity = activity;
   }

   /**
    * The end of the stream and its errors are both ignored; after onError, RxJava sends no more
    * clicks to this observer.
    */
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
                  ParkDetailsPaymentClickObserver.this.activity.closeDialog();
                  SmartParkInfoEntity entity = new SmartParkInfoEntity();
                  // The booking reference, entry and exit times and payment reference come from
                  // mReverse; the parking name, map, location, fee and currency come from
                  // mPosition.
                  entity.setBookRefNo(ParkDetailsPaymentClickObserver.this.activity.mReverse.getBookRefNo());
                  entity.setParkingName(ParkDetailsPaymentClickObserver.this.activity.mPosition.getParkingName());
                  entity.setParkingMap(ParkDetailsPaymentClickObserver.this.activity.mPosition.getParkingMap());
                  entity.setParkingLocation(ParkDetailsPaymentClickObserver.this.activity.mPosition.getParkingLocation());
                  entity.setAmt(ParkDetailsPaymentClickObserver.this.activity.mPosition.getParkingFee());
                  entity.setCurrency(ParkDetailsPaymentClickObserver.this.activity.mPosition.getCurrency());
                  entity.setEmailAddress(ParkDetailsPaymentClickObserver.this.activity.etEmail.getText().toString());
                  String carPlateNo;
                  // drop a trailing space from the plate number
                  if(ParkDetailsPaymentClickObserver.this.activity.etVehicleLicenseNumber.getText().toString().endsWith(" ")) {
                     // Only one character is removed: "AB1234 " becomes "AB1234", but "AB1234  "
                     // keeps one trailing space, and a leading space stays.
                     carPlateNo = ParkDetailsPaymentClickObserver.this.activity.etVehicleLicenseNumber.getText().toString().substring(0, ParkDetailsPaymentClickObserver.this.activity.etVehicleLicenseNumber.getText().toString().length() - 1);
                  } else {
                     carPlateNo = ParkDetailsPaymentClickObserver.this.activity.etVehicleLicenseNumber.getText().toString();
                  }

                  entity.setCarPlateNo(carPlateNo);
                  entity.setDepartureFlightNo(ParkDetailsPaymentClickObserver.this.activity.etDepartureFlight.getText().toString());
                  entity.setArrivalFlightNo(ParkDetailsPaymentClickObserver.this.activity.etArrivalFlightNumber.getText().toString());
                  // The entry method and the card number source both follow cbClassicPay, so they
                  // always agree.
                  entity.setEntryMethod(ParkDetailsPaymentClickObserver.this.activity.cbClassicPay.isChecked()?"CREDIT_CARD":"OCTOPUS");
                  String cardNo;
                  if(ParkDetailsPaymentClickObserver.this.activity.cbClassicPay.isChecked()) {
                     cardNo = ParkDetailsPaymentClickObserver.this.activity.creditCardNumber();
                  } else {
                     cardNo = ParkDetailsPaymentClickObserver.this.activity.etOctopusNumber.getText().toString();
                  }

                  entity.setCardNo(cardNo);
                  entity.setEntryDateTime(ParkDetailsPaymentClickObserver.this.activity.mReverse.getEntryDateTime());
                  entity.setExitDateTime(ParkDetailsPaymentClickObserver.this.activity.mReverse.getExitDateTime());
                  entity.setPaymentRefNo(ParkDetailsPaymentClickObserver.this.activity.mReverse.getRefNoForPay());
                  entity.setContactNo(ParkDetailsPaymentClickObserver.this.activity.etPhoneNumber.getText().toString());
                  String date;
                  // A picked departure time takes priority; without one, the departure date is
                  // taken from mReverse's entry time.
                  if(ParkDetailsPaymentClickObserver.this.activity.departureTimeDate != null) {
                     date = ParkDetailsPaymentClickObserver.this.activity.getTime(ParkDetailsPaymentClickObserver.this.activity.departureTimeDate);
                  } else {
                     // With no picked time, everything except the last four characters is kept. A 12-character
                     // value keeps indices 0 to 7. The value needs at least four characters.
                     date = ParkDetailsPaymentClickObserver.this.activity.mReverse.getEntryDateTime().substring(0, ParkDetailsPaymentClickObserver.this.activity.mReverse.getEntryDateTime().length() - 4);
                  }

                  entity.setDepartureDate(date);
                  // The arrival date pairs with the exit time the same way: the picked
                  // arrivalTimeDate first, otherwise mReverse's exit time without its last four
                  // characters.
                  if(ParkDetailsPaymentClickObserver.this.activity.arrivalTimeDate != null) {
                     date = ParkDetailsPaymentClickObserver.this.activity.getTime(ParkDetailsPaymentClickObserver.this.activity.arrivalTimeDate);
                  } else {
                     date = ParkDetailsPaymentClickObserver.this.activity.mReverse.getExitDateTime().substring(0, ParkDetailsPaymentClickObserver.this.activity.mReverse.getExitDateTime().length() - 4);
                  }

                  entity.setArrivalDate(date);
                  // false marks this as a new booking, unlike the change path below.
                  ParkDetailsPaymentClickObserver.this.activity.storeApi(entity, false);
               }
            };
            // storeApi runs only from this layout dialog's confirm button; a click on the payment
            // button sends nothing by itself.
            host.showTwoBtnLayoutDialog(R.layout.sparking_confirm_payment_dialog, host.getString(R.string.smart_parking_back), this.activity.getString(R.string.smart_parking_confirm), confirmListener);
         } else if(this.activity.mInfo.getChange() == 0) {
            ParkDetailsInfoActivity host = this.activity;
            String message = this.activity.getString(R.string.smart_parking_booking_can_only_be_changed_once);
            View.OnClickListener confirmListener = new View.OnClickListener() {
               public void onClick(View view) {
                  ParkDetailsPaymentClickObserver.this.activity.closeDialog();
                  // Edits mInfo in place, so the stored booking itself holds the changed values.
                  ParkDetailsPaymentClickObserver.this.activity.mInfo.setDepartureFlightNo(ParkDetailsPaymentClickObserver.this.activity.etDepartureFlight.getText().toString());
                  ParkDetailsPaymentClickObserver.this.activity.mInfo.setArrivalFlightNo(ParkDetailsPaymentClickObserver.this.activity.etArrivalFlightNumber.getText().toString());
                  // The entry method and card number are rewritten even when the user left the
                  // payment fields as they were.
                  ParkDetailsPaymentClickObserver.this.activity.mInfo.setEntryMethod(ParkDetailsPaymentClickObserver.this.activity.cbClassicPay.isChecked()?"CREDIT_CARD":"OCTOPUS");
                  SmartParkInfoEntity info = ParkDetailsPaymentClickObserver.this.activity.mInfo;
                  String cardNo;
                  if(ParkDetailsPaymentClickObserver.this.activity.cbClassicPay.isChecked()) {
                     cardNo = ParkDetailsPaymentClickObserver.this.activity.creditCardNumber();
                  } else {
                     cardNo = ParkDetailsPaymentClickObserver.this.activity.etOctopusNumber.getText().toString();
                  }

                  info.setCardNo(cardNo);
                  // Entry and exit must be copied from mReverse before the date fallbacks below,
                  // because those read mInfo.
                  ParkDetailsPaymentClickObserver.this.activity.mInfo.setEntryDateTime(ParkDetailsPaymentClickObserver.this.activity.mReverse.getEntryDateTime());
                  ParkDetailsPaymentClickObserver.this.activity.mInfo.setExitDateTime(ParkDetailsPaymentClickObserver.this.activity.mReverse.getExitDateTime());
                  ParkDetailsPaymentClickObserver.this.activity.mInfo.setContactNo(ParkDetailsPaymentClickObserver.this.activity.etPhoneNumber.getText().toString());
                  // Unlike the new-booking path, the location here comes from mReverse, while the
                  // map and name still come from mPosition.
                  ParkDetailsPaymentClickObserver.this.activity.mInfo.setParkingLocation(ParkDetailsPaymentClickObserver.this.activity.mReverse.getParkingLocation());
                  ParkDetailsPaymentClickObserver.this.activity.mInfo.setParkingMap(ParkDetailsPaymentClickObserver.this.activity.mPosition.getParkingMap());
                  ParkDetailsPaymentClickObserver.this.activity.mInfo.setParkingName(ParkDetailsPaymentClickObserver.this.activity.mPosition.getParkingName());
                  // info and target are only other names for mInfo, so setting a value through
                  // them edits the same booking object.
                  SmartParkInfoEntity target = ParkDetailsPaymentClickObserver.this.activity.mInfo;
                  String date;
                  if(ParkDetailsPaymentClickObserver.this.activity.departureTimeDate != null) {
                     date = ParkDetailsPaymentClickObserver.this.activity.getTime(ParkDetailsPaymentClickObserver.this.activity.departureTimeDate);
                  } else {
                     // As in the new-booking path, this keeps everything except the last four
                     // characters. A 12-character value keeps indices 0 to 7.
                     date = ParkDetailsPaymentClickObserver.this.activity.mInfo.getEntryDateTime().substring(0, ParkDetailsPaymentClickObserver.this.activity.mInfo.getEntryDateTime().length() - 4);
                  }

                  target.setDepartureDate(date);
                  target = ParkDetailsPaymentClickObserver.this.activity.mInfo;
                  if(ParkDetailsPaymentClickObserver.this.activity.arrivalTimeDate != null) {
                     date = ParkDetailsPaymentClickObserver.this.activity.getTime(ParkDetailsPaymentClickObserver.this.activity.arrivalTimeDate);
                  } else {
                     date = ParkDetailsPaymentClickObserver.this.activity.mInfo.getExitDateTime().substring(0, ParkDetailsPaymentClickObserver.this.activity.mInfo.getExitDateTime().length() - 4);
                  }

                  target.setArrivalDate(date);
                  ParkDetailsInfoActivity owner = ParkDetailsPaymentClickObserver.this.activity;
                  // true marks this as a change to an existing booking.
                  owner.storeApi(owner.mInfo, true);
               }
            };
            // The edit and the storeApi call happen only if the user confirms this warning.
            host.showNewTwoBtnDialog(message, host.getString(R.string.smart_parking_back), this.activity.getString(R.string.smart_parking_confirm), confirmListener, false, true);
         } else {
            ParkDetailsInfoActivity host = this.activity;
            // No API call here: the only allowed change has already been used.
            host.showNewOneBtnDialog(host.getString(R.string.smart_parking_booking_can_only_be_changed_once), this.activity.getString(R.string.smart_parking_continue), null, true);
         }
      }

   }

   /**
    * The Disposable is not kept, so this observer cannot end its own subscription.
    */
   public void onSubscribe(Disposable disposable) {
   }
}
