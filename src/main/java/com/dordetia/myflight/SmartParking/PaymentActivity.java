/*
 * Lets the user choose classic payment for a smart-parking order or an instant payment while a
 * confirmation countdown runs. Callers start it through a toHere overload, which packs the payment
 * info, type and remaining time into the intent. onCreate reads these back, starts the
 * RemainTimeOutTextView countdown, and opens ClassicPayActivity with request code 203 on a
 * throttled card tap. The countdown is paused while that screen is open and continued if it comes
 * back without a result. The caller receives "success" with "info", "timeout" when a non-instant
 * countdown ends, or "remain" when an instant payment is left by back.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.InstantPaymentEntity;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.lcodecore.extextview.RemainTimeOutTextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * func : Payment Method Activity
 */

public class PaymentActivity extends _AbstractActivity {

    /**
     * These values are read from the "type" extra. INSTANT_PAYMENT_TYPE selects
     * InstantPaymentEntity info and its own back and timeout handling, while the other two types
     * take the same paths here.
     */
    public static final int NEW_ORDER_TYPE = 1;
    public static final int CHARGE_TYPE = 2;
    public static final int INSTANT_PAYMENT_TYPE = 3;

    private int mType;
    private boolean isTimeOut = false;
    private CardView cvClassicPay;
    private RemainTimeOutTextView tvRemainConfirmTime;
    /**
     * Only one of these two fields is filled, and mType chooses which.
     */
    private SmartParkInfoEntity mPayInfo;
    private InstantPaymentEntity mInsantPayInfo;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setContentView(R.layout.activity_payment_method);

        cvClassicPay = (CardView) findViewById(R.id.cv_classic_pay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        new HeaderWrapper(this, R.string.smart_parking_payment_method, HeaderWrapper.SHOW_BACK_TITLE);

        cvClassicPay = (CardView) findViewById(R.id.cv_classic_pay);
        tvRemainConfirmTime = (RemainTimeOutTextView) findViewById(R.id.tv_remain_confirm_time);

        // A missing "type" extra defaults to NEW_ORDER_TYPE.
        mType = getIntent().getIntExtra("type", PaymentActivity.NEW_ORDER_TYPE);

        if (mType == INSTANT_PAYMENT_TYPE) {
            mInsantPayInfo = getIntent().getParcelableExtra("info");
            tvRemainConfirmTime.setOtherText();
            // This replaces the listener HeaderWrapper put on the back icon, so it has to run
            // after the header is created, or that listener would overwrite this one.
            findViewById(R.id.iftv_smart_parking_header_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // is Instant Payment
                    if (mType == INSTANT_PAYMENT_TYPE) {
                        returnRemainTime();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            mPayInfo = getIntent().getParcelableExtra("info");
        }

        // A missing "remain" extra gives -1. The flag passed along is true only for values above
        // 1, so 0 or -1 give false.
        long r = getIntent().getLongExtra("remain", -1L);
        tvRemainConfirmTime.setPassTime(r, r > 1L);
        tvRemainConfirmTime.setCallback(new RemainTimeOutTextView.RemainTimeCallback() {
            @Override
            public void onTimeOut() {
                isTimeOut = true;
                if (mType == INSTANT_PAYMENT_TYPE) {
                    closeLoadingDialog();
                    showNewOneBtnDialog(
                            getString(R.string.smart_parking_the_booking_reservation_time_is_over_new),
                            getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeDialog();
                                    Intent intent = new Intent();
                                    intent.putExtra("info", mInsantPayInfo);
                                    intent.putExtra("success", false);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }, true
                    );
                    // The OK tap and the dismiss run the same result code, so the caller gets a
                    // result however the dialog is closed.
                    setDialogDissmissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            closeDialog();
                            Intent intent = new Intent();
                            intent.putExtra("info", mInsantPayInfo);
                            intent.putExtra("success", false);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    showNewOneBtnDialog(
                            getString(R.string.smart_parking_the_booking_reservation_time_is_over),
                            getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timeOutHandle();
                                }
                            },
                            true
                    );
                    setDialogDissmissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            timeOutHandle();
                        }
                    });
                }
            }
        });

        // throttleFirst ignores taps within one second of an accepted tap, so a double tap cannot
        // open ClassicPayActivity twice.
        RxView.clicks(cvClassicPay).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object object) {
                // STOP TIME COUNT DOWN
                tvRemainConfirmTime.pauseRecord();
                // The countdown is paused above so it cannot time out while the payment screen is
                // open; onActivityResult continues it when that screen is left without a result.
                if (mType == INSTANT_PAYMENT_TYPE) {
                    // An instant payment passes its entity and ClassicPayActivity's own instant
                    // type. The amount, url and charge extras are not forwarded.
                    Intent classic = new Intent(PaymentActivity.this, ClassicPayActivity.class);
                    classic.putExtra("info", mInsantPayInfo);
                    classic.putExtra("type", ClassicPayActivity.INSTANTPAYMENT_TYPE);
                    startActivityForResult(classic, 203);
                } else {
                    Intent classic = new Intent(PaymentActivity.this, ClassicPayActivity.class);
                    classic.putExtra("info", mPayInfo);
                    // Non-instant callers must supply the "info" extra, because its payment
                    // reference number is read here.
                    classic.putExtra("payNo", mPayInfo.getPaymentRefNo());
                    // amt, url and charge are forwarded unchanged from this activity's intent, as
                    // set by the first toHere overload.
                    classic.putExtra("amt", getIntent().getStringExtra("amt"));
                    classic.putExtra("url", getIntent().getStringExtra("url"));
                    classic.putExtra("charge", getIntent().getBooleanExtra("charge", false));
                    startActivityForResult(classic, 203);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_CHOOSE_PAYMENT);

        initNotificationBar();
    }

    /**
     * Used when an instant payment is left by back: the caller gets RESULT_OK with the remaining
     * countdown time instead of a success or timeout flag.
     */
    private void returnRemainTime() {
        // return remaining time to the caller
        Intent intent = new Intent();
        intent.putExtra("remain", tvRemainConfirmTime.getRemainTime());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The dialog is closed first so it is not left open while the activity finishes.
     */
    private void timeOutHandle() {
        closeDialog();

        //set timeout flag and return to the caller.
        Intent intent = new Intent();
        intent.putExtra("timeout", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static void toHere(Activity context, @NonNull SmartParkInfoEntity payInfo, int type, long remain, String amt, String url, boolean charge, int requestCode){
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("info", payInfo);
        intent.putExtra("type", type);
        intent.putExtra("remain", remain);
        intent.putExtra("amt", amt);
        intent.putExtra("url", url);
        intent.putExtra("charge", charge);
        context.startActivityForResult(intent, requestCode);
    }

    public static void toHere(Activity context, @NonNull InstantPaymentEntity payInfo, int type, long remain, int requestCode){
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("info", payInfo);
        intent.putExtra("type", type);
        intent.putExtra("remain", remain);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment form of the instant payment call; the email entered there goes with the payment.
     */
    public static void toHere(Fragment fragment, @NonNull InstantPaymentEntity payInfo, String email, int type, long remain, int requestCode){
        // The email is stored under both setters before the entity is put into the intent.
        payInfo.setEmail(email);
        payInfo.setEmailAddress(email);
        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra("info", payInfo);
        intent.putExtra("type", type);
        intent.putExtra("remain", remain);
        // The activity is started from the fragment so that the fragment's own onActivityResult
        // receives the result.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, an instant payment reports its remaining time, while other types finish
        // without setting a result here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Instant payment ? return remaining time : header back operation;
            if (mType == INSTANT_PAYMENT_TYPE) {
                returnRemainTime();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // classic payment left without a result: continue the countdown from the time remaining
        if (requestCode == 203 && (null == intent || resultCode != Activity.RESULT_OK)) {
            long r = tvRemainConfirmTime.getRemainTime();
            tvRemainConfirmTime.setPassTime(r, r > 1L);
        }

        if (null != intent) {
            // returned from classic payment
            if (resultCode == Activity.RESULT_OK && requestCode == 203) {
                boolean success = intent.getBooleanExtra("success", false);
                Intent result = new Intent();
                // Instant payment ?
                if (mType == INSTANT_PAYMENT_TYPE) {
                    result.putExtra("info", mInsantPayInfo);
                    result.putExtra("success", success);
                } else {
                    result.putExtra("success", success);
                    result.putExtra("info", (SmartParkInfoEntity) intent.getParcelableExtra("info"));
                }
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown and removing its callback keeps onTimeOut from firing after the
        // activity is destroyed.
        if (null != tvRemainConfirmTime) {
            tvRemainConfirmTime.stop();
            tvRemainConfirmTime.setCallback(null);
        }
        super.onDestroy();
    }
}
