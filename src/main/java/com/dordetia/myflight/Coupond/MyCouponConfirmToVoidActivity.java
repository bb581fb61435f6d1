/*
 * Shows the screen for confirming a coupon void. onCreate inflates its layout and binds the select
 * button and the denomination, usage-area and validity text views to fields.
 */
package com.dordetia.myflight.Coupond;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;

public class MyCouponConfirmToVoidActivity extends _AbstractActivity {

	private AppCompatButton btnSelect;
	private AppCompatImageView ivQRCode;
	private CustomTextView tvDenomination;
	private CustomTextView tvUsageAea;
	private CustomTextView tvCouponPeriodOfValidity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_confirm_to_void);
		// Each cast must match the view type declared in the layout. A mismatch throws
		// ClassCastException when the screen is created.
		btnSelect = (AppCompatButton) findViewById(R.id.btn_coupon_select);
		tvDenomination = (CustomTextView) findViewById(R.id
				.tv_coupon_denomination);
		tvUsageAea = (CustomTextView) findViewById(R.id
				.tv_coupon_detail_usage_area);
		tvCouponPeriodOfValidity = (CustomTextView) findViewById(R.id
				.tv_coupon_period_of_validity);
	}
}
