/*
 * Shows the screen after a coupon payment. It reads the coupon count and result type from the
 * intent that toHere builds. It shows the success icon and message only for COUPON_PAY_FINISH, and
 * in every case it formats a usage-count line. When the inherited finishWhenNeedReturnResult flag
 * is set, each finish, including the Done button, hands the caller RESULT_OK with "success" set to
 * true.
 */
package com.dordetia.myflight.Coupond;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;

import java.util.Locale;

public class CouponPayFinishActivity extends _AbstractActivity {
	public static final int VOID_PAY_FINISH = 1;
	public static final int COUPON_PAY_FINISH = 2;

	private AppCompatImageView ivSuccess;
	private CustomTextView tvStatus;
	private CustomTextView tvUsageCouponCount;
	private AppCompatButton btnDone;

	/**
	 * The "number" and "type" extra keys must match the ones onCreate reads. The caller receives
	 * the result under req.
	 */
	public static void toHere(int couponNumber, int type, Activity ac,int req) {
		Intent mIntent = new Intent(ac, CouponPayFinishActivity.class);
		mIntent.putExtra("number", couponNumber);
		mIntent.putExtra("type", type);
		ac.startActivityForResult(mIntent, req);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coupon_pay_success);

		ivSuccess = (AppCompatImageView) findViewById(R.id.iv_coupon_success);
		tvStatus = (CustomTextView) findViewById(R.id.tv_coupon_pay_status);
		tvUsageCouponCount = (CustomTextView) findViewById(R.id
				.tv_coupon_usage_count);
		btnDone = (AppCompatButton) findViewById(R.id.btn_coupon_done);

		// When extras are missing, the screen falls back to VOID_PAY_FINISH, which keeps the
		// default icon and status, and to a count of 1.
		int type = getIntent().getIntExtra("type", VOID_PAY_FINISH);
		int couponNumber = getIntent().getIntExtra("number", 1);
		if (type == COUPON_PAY_FINISH) {
			ivSuccess.setVisibility(View.VISIBLE);
			tvStatus.setText(getResources().getString(R.string
					.coupon_shop_successful));
		}
		String originalText = getResources().getString(R.string
				.coupon_shop_you_used_conpons);
		String showText = String.format(Locale.getDefault(), originalText,
				String.valueOf(couponNumber));
		// Every lowercase "coupon" in the formatted text gets pluralised. For example, a count of
		// 3 turns "coupon" into "coupons", while a count of 1 leaves the text as formatted.
		if (couponNumber > 1) {
			showText = showText.replace("coupon", "coupons");
		}
		tvUsageCouponCount.setText(showText);
		btnDone.setOnClickListener(c -> finish());

		HeaderWrapper mWrapper = new HeaderWrapper(this, R.string
				.coupon_my_coupon, HeaderWrapper.SHOW_TITLE);
		initNotificationBar();
	}



	@Override
	public void finish() {
		// The "success" result is attached only when the inherited flag asks for one. Otherwise
		// the caller gets whatever result was set earlier, if any.
		if (finishWhenNeedReturnResult) {
			Intent intent=new Intent();
			intent.putExtra("success",true);
			setResult(RESULT_OK,intent);
		}
		super.finish();
	}
}
