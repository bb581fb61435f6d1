/*
 * Shows the check-your-email screen for flows chosen by the static
 * CoreData.verificationByEmailType. For "forgetpassword" it builds a message around the email
 * extra and labels the link as done. Any other value gets a fixed sent-for-email message. Tapping
 * the underlined link opens LoginActivitiy for "register" or "forgetpassword"; otherwise it sets
 * result 17408 and finishes. The back view only finishes.
 */
package com.dordetia.myflight.Member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.CoreData;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

public class VerificationByEmailActivity extends _AbstractActivity {
    public final static int Verify_Email_CODE = 0x180;

    private CustomTextView tv_email_sent;
    private CustomTextView tv_email_url;

    private IconFontTextView iftv_smart_parking_header_close;
    private CustomTextView tv_smart_parking_header_title, iftv_smart_parking_header_back;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        // init must run first, because the branch below writes into tv_email_sent and
        // tv_email_url.
        init();
        // TextUtils.equals handles null, so a type that was never set takes the registration
        // branch.
        if(TextUtils.equals(CoreData.verificationByEmailType, "forgetpassword")) {
            // init has already set a title, and this wrapper is then built with the reset title
            // and the back-and-title mode. It is not kept in a field.
            new HeaderWrapper(this, getString(R.string.registration_password_reset), HeaderWrapper.SHOW_BACK_TITLE);
            String passEmail = this.getIntent().getStringExtra("email");
            // append adds to any text tv_email_sent already has from the layout, while the other
            // branch uses setText and replaces it.
            tv_email_sent.append(getString(R.string.registration_email_verification_first_part));
            tv_email_sent.append("[" + passEmail + "]");
            tv_email_sent.append(getString(R.string.registration_email_verification_second_part));
            tv_email_url.setText(getString(R.string.registration_verification_done_for_email));
        } else {
            new HeaderWrapper(this, getString(R.string.registration_email_verification), HeaderWrapper.SHOW_BACK_TITLE);
            tv_email_sent.setText(R.string.registration_verification_sent_for_email);
        }
        initNotificationBar();
    }

    private void init() {
        this.mContext = this;
        tv_email_sent = findViewById(R.id.tv_email_sent);
        tv_email_url = findViewById(R.id.tv_email_url);

        iftv_smart_parking_header_close = findViewById(R.id.iftv_smart_parking_header_close);
        tv_smart_parking_header_title = findViewById(R.id.tv_smart_parking_header_title);

        iftv_smart_parking_header_back = findViewById(R.id.iftv_smart_parking_header_back);

        iftv_smart_parking_header_close.setVisibility(View.GONE);
        tv_smart_parking_header_title.setText(getString(R.string.registration_Email_Verification));
        iftv_smart_parking_header_back.setText("\ue827");
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be set again afterwards.
        tv_email_url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_email_url.getPaint().setAntiAlias(true);

        // throttleFirst with a 1-second window keeps a double tap from starting two activities.
        RxView.clicks(tv_email_url)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(obj -> {
                    // This screen is not finished when login opens, so it stays on the back stack.
                    if( TextUtils.equals(CoreData.verificationByEmailType, "register") || TextUtils.equals("forgetpassword", CoreData.verificationByEmailType)){
                        Intent intent = new Intent(mContext, LoginActivitiy.class);
                        mContext.startActivity(intent);
                    } else {
                        // For any other type, the starter receives result code 17408 and this
                        // screen closes.
                        setResult(17408);
                        finish();
                    }
                });

        // The back view only finishes. No result is set on this path.
        RxView.clicks(iftv_smart_parking_header_back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(obj -> {
                            finish();
                });
    }
}
