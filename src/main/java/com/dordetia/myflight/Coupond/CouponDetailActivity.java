/*
 * Shows one coupon passed in the launching intent: its name, usage area, a date line chosen by
 * status, and HTML terms in a web view, each picked by the current language. onCreate reads the
 * "coupon" parcelable and the "can Use" flag, fills the views, and decides whether the select
 * button shows. Pressing it returns the coupon to the caller as RESULT_OK under the same "coupon"
 * key. setText does the three-way language pick for the two text fields.
 */
package com.dordetia.myflight.Coupond;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.CouponListEntity;

import java.util.Date;
import java.util.Locale;

public class CouponDetailActivity extends _AbstractActivity {

    private IconFontTextView tvClose;
    private AppCompatButton btnSelect;

    private CustomTextView tvDenomination;
    private CustomTextView tvUsageAea;
    private CustomTextView tvCouponPeriodOfValidity;
    private WebView wv;

    /**
     * Defaults to true when the caller omits the "can Use" extra, so only an explicit false hides
     * the button for an active coupon.
     */
    private boolean canUse;

    private CouponListEntity.OffersBean coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        new HeaderWrapper(this, R.string.coupon_shop_coupon_detail, HeaderWrapper.SHOW_BACK_TITLE);
        tvClose = findViewById(R.id.iftv_smart_parking_header_back);
        tvClose.setText(getResources().getString(R.string.icon_cross));
        // Finishing here without setResult leaves the caller with RESULT_CANCELED and no coupon.
        tvClose.setOnClickListener(view -> finish());
        coupon = getIntent().getParcelableExtra("coupon");
        canUse = getIntent().getBooleanExtra("can Use", true);
        btnSelect = findViewById(R.id.btn_coupon_select);
        tvDenomination = findViewById(R.id.tv_coupon_denomination);
        tvUsageAea = findViewById(R.id.tv_coupon_detail_usage_area);
        tvCouponPeriodOfValidity = findViewById(R.id.tv_coupon_period_of_validity);
        wv = findViewById(R.id.wv_coupon_detail);
        String language = LocaleManger.getCurrentLanguage(this, 0);
        if (coupon != null) {
            setText(tvDenomination, coupon.getOffer().getName_tc(), coupon.getOffer().getName_sc(), coupon.getOffer().getName(), language);
            setText(tvUsageAea, coupon.getOffer().getDescription_tc(), coupon.getOffer().getDescription_sc(), coupon.getOffer().getDescription(), language);
            // Any status other than exactly "Active" or "Expired", including null, is treated as
            // used and shows the redeemed date instead of the expiry date.
            if (!TextUtils.equals(coupon.getStatus(), "Active") && !TextUtils.equals(coupon.getStatus(), "Expired")) {
                Date dateValid = new Date(coupon.getRedeemedDate());
                String used_format = getResources().getString(R.string.coupon_shop_used_on_date);
                // The used line uses the detail date format, while the active and expired lines
                // below use the shorter booking date format.
                String usedOnDate = String.format(Locale.getDefault(), used_format, DateUtils.converToBookParkingDetailDate(dateValid, this));
                tvCouponPeriodOfValidity.setText(TextUtils.isEmpty(usedOnDate) ? "" : usedOnDate);
            } else {
                Date dateValid = new Date(coupon.getExpireDate());
                String valid_format;
                // Both remaining cases format the expiry date; only the wording differs, "valid
                // till" for Active and "expired on" for Expired.
                if (TextUtils.equals(coupon.getStatus(), "Active")) {
                    valid_format = getResources().getString(R.string.coupon_shop_valie_till_date);
                } else {
                    valid_format = getResources().getString(R.string.coupon_shop_expired_on_date);
                }
                String valid_date = String.format(Locale.getDefault(), valid_format, DateUtils.converToBookParkingDate(dateValid, this));
                tvCouponPeriodOfValidity.setText(TextUtils.isEmpty(valid_date) ? "" : valid_date);
            }
        }
        // The button stays visible only when a coupon exists, its status is exactly "Active" and
        // canUse is true.
        if (coupon == null || !TextUtils.equals(coupon.getStatus(), "Active")) {
            btnSelect.setVisibility(View.GONE);
        } else {
            if (!canUse) {
                btnSelect.setVisibility(View.GONE);
            }
        }

        btnSelect.setOnClickListener(view -> {
            // The listener is attached even when the button is hidden, so this null check is what
            // guards a missing coupon.
            if (coupon != null) {
                // The coupon is flagged as checked before it goes into the result, so the caller
                // receives the flagged copy.
                coupon.setChecked(true);
                Intent intent = new Intent();
                intent.putExtra("coupon", coupon);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        wv.getSettings().setDefaultTextEncodingName("UTF-8");
        String defaultLanguage = LocaleManger.getCurrentLanguage(this, 0);
        // Show the terms and conditions in the current language, if any
        if (coupon != null) {
            // Languages other than sc and tc fall through to the English terms, and an empty text
            // for the chosen language leaves the web view's visibility unchanged instead of
            // falling back to another language.
            if (TextUtils.equals(defaultLanguage, "sc")) {
                if (!TextUtils.isEmpty(coupon.getOffer().getTc_sc())) {
                    wv.setVisibility(View.VISIBLE);
                    // The HTML string is loaded directly with no base URL, so it has no origin
                    // against which relative links could resolve.
                    wv.loadDataWithBaseURL(null, coupon.getOffer().getTc_sc(), "text/html", "utf-8", null);
                }
            } else if (TextUtils.equals(defaultLanguage, "tc")) {
                if (!TextUtils.isEmpty(coupon.getOffer().getTc_tc())) {
                    wv.setVisibility(View.VISIBLE);
                    wv.loadDataWithBaseURL(null, coupon.getOffer().getTc_tc(), "text/html", "utf-8", null);
                }
            } else {
                if (!TextUtils.isEmpty(coupon.getOffer().getTc_en())) {
                    wv.setVisibility(View.VISIBLE);
                    wv.loadDataWithBaseURL(null, coupon.getOffer().getTc_en(), "text/html", "utf-8", null);
                }
            }
        }

        initNotificationBar();
    }

    /**
     * Picks tc, sc or, for any other language, en; a null or empty choice clears the view to ""
     * rather than showing another language, and a null view is ignored.
     */
    private void setText(CustomTextView textView, String tc, String sc, String en, String language) {
        if (textView != null) {
            if (TextUtils.equals(language, "tc")) {
                textView.setText(TextUtils.isEmpty(tc) ? "" : tc);
            } else if (TextUtils.equals(language, "sc")) {
                textView.setText(TextUtils.isEmpty(sc) ? "" : sc);
            } else {
                textView.setText(TextUtils.isEmpty(en) ? "" : en);
            }
        }
    }
}
