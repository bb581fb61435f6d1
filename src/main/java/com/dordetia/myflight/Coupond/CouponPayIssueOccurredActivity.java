/*
 * Handles a coupon payment in which some or all coupons failed. It compares the order's coupon
 * ids, passed in the intent, with its comma-separated error ids, checked against a copy of the
 * shared selection MyCouponsFragment.sChoosingCouponList. For a partial failure it marks each
 * coupon or grouped copy as usable or not, and it totals the usable count and face value. It then
 * offers a button that writes the usable set back to the shared list and returns "rechoice". The
 * other button and the back key return "restart".
 */
package com.dordetia.myflight.Coupond;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.Coupond.adapter.PayConponIssueOccurredAdapter;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.CouponListEntity;
import com.dordetia.myflight.Utils.object.CouponOrderEntity;

import java.util.ArrayList;
import java.util.Locale;

public class CouponPayIssueOccurredActivity extends _AbstractActivity {
	public static final   int PARTIALLY_FAILLED       = 1;//部分支付失败
	public static final   int ALL_FAILLED             = 2;//全部支付失败
	/**
	 * When a result comes back under this code with RESULT_OK and data, it is passed on as
	 * "success", along with the size of canUseNewList.
	 */
	private final         int COUPON_PAY_PART_REQUEST_CODE=3;
	private RecyclerView                             recyCouponList;
	/**
	 * coupons holds the selection being checked. canUseList holds the beans whose own asset id
	 * matched an order id; only these appear in the list. canUseNewList collects the usable beans
	 * and copies that become the new selection.
	 */
	private ArrayList<CouponListEntity.OffersBean>   coupons;
	private ArrayList<CouponListEntity.OffersBean>   canUseList   = new ArrayList<>();
	private ArrayList<CouponListEntity.OffersBean>   canUseNewList= new ArrayList<>();
	private PayConponIssueOccurredAdapter<CouponListEntity.OffersBean> mAdapter;
	private AppCompatButton                          btnSelectOther;
	private AppCompatButton                          btnSelectCanUsage;
	private CouponOrderEntity.OrderBean              order;

	public static void toHere(Activity ac, CouponOrderEntity.OrderBean orderBean, int req) {
		Intent intent = new Intent(ac, CouponPayIssueOccurredActivity.class);
		intent.putExtra("order", orderBean);
		ac.startActivityForResult(intent,req);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_pay_issue_occurred);
		HeaderWrapper mWrapper = new HeaderWrapper(this, R.string
				.coupon_my_coupon, HeaderWrapper.SHOW_TITLE);
		btnSelectOther = (AppCompatButton) findViewById(R.id
				.btn_coupon_select_other);
		btnSelectCanUsage = (AppCompatButton) findViewById(R.id
				.btn_coupon_can_usage);
		recyCouponList = (RecyclerView) findViewById(R.id.recy_coupon_issue_occured);
		// Only the list is copied; the beans are the same objects. So setSelectUsed and
		// setSelectCount below also change the beans that the shared list holds.
		coupons = new ArrayList<>(MyCouponsFragment.sChoosingCouponList);
		order = getIntent().getParcelableExtra("order");
		// type stays 0 when the order, its ids or its error ids are missing. In that case no
		// adapter is set, neither branch below runs, and only the restart button acts.
		int type = 0;
		double couponValue = 0;
		int useNumber = 0;
		if(order != null&&order.getCouponIds() != null&&!TextUtils.isEmpty(order.getErrorCouponIds())){
			String[] errorCouponIds = order.getErrorCouponIds().split(",");
			// The failure type depends only on the counts. For example, three order ids with the
			// error string "a,b" give PARTIALLY_FAILLED, while "a,b,c" gives ALL_FAILLED.
			if(errorCouponIds.length == order.getCouponIds().size()){
				type = ALL_FAILLED;
			}else {
				type = PARTIALLY_FAILLED;
			}

			for(String coupId : order.getCouponIds()){
				if(!TextUtils.isEmpty(coupId)){
					// An order id may be the bean's own asset id, or that of one of its grouped
					// copies.
					for(CouponListEntity.OffersBean offersBean : coupons){
						if(TextUtils.equals(offersBean.getAssetId(),coupId)){
							boolean normal = true;
							//找出支付失败的coupon,order.getErrorCouponIds()
							for(int i = 0;i < errorCouponIds.length;i++){
								if(TextUtils.equals(coupId,errorCouponIds[i])){
									normal = false;
									break;
								}
							}
							if(normal){//如果不是支付失败的coupon，则可用，置为已选中，并提示用户可用数量和总面值
								// Face values add up as doubles and are cast to int only for
								// display. For example, 10.5 plus 20 shows as 30.
								couponValue += offersBean.getOffer().getFaceValue();
								useNumber ++;
								canUseNewList.add(offersBean);
							}
							// When all coupons failed, the selection flags are left unchanged.
							if(type == PARTIALLY_FAILLED) {
								offersBean.setSelectUsed(normal);
							}
							canUseList.add(offersBean);
						}else {
							if(offersBean.getSameCouponList() != null&&!offersBean.getSameCouponList().isEmpty()){

								// Grouped copies are searched only while the bean still has a
								// positive select count.
								if(offersBean.getSelectCount() >0){
									for(int i = 0;i < offersBean.getSameCouponList().size();i++) {
										CouponListEntity.OffersBean sameBean =  offersBean.getSameCouponList().get(i);
										if (sameBean != null && TextUtils.equals(sameBean.getAssetId(),
												coupId)) {
											// In this branch the flag becomes true when the copy's
											// id is among the error ids. Such a failed copy lowers
											// the parent's select count by one, for example from 3
											// to 2, and it is marked unselected.
											boolean normal = false;
											for (int j = 0; j < errorCouponIds.length; j++) {
												if (TextUtils.equals(coupId, errorCouponIds[j])) {
													normal = true;
													int selectCount = offersBean.getSelectCount() - 1;
													offersBean.setSelectCount(selectCount);
													break;
												}
											}

											if(type == PARTIALLY_FAILLED) {
												sameBean.setSelectUsed(normal ? false : true);
											}
											if(!normal) {
												couponValue += sameBean.getOffer().getFaceValue();
												useNumber ++;
												// A usable bean already carries its copies; a failed bean's usable copy is
												// chosen again on its own.
												if(!canUseNewList.contains(offersBean)) canUseNewList.add(sameBean);
											}
											// Once a copy matches this id, the scan of the
											// remaining copies stops.
											break;
										}
									}
								}

							}
						}
					}
				}
			}

			// The adapter shows only the beans matched by their own id, not the grouped copies.
			mAdapter = new PayConponIssueOccurredAdapter<>(this,
					R.layout
							.item_coupon_issue_occurred, canUseList,
					LocaleManger.getCurrentLanguage(this, 0));
			// Tapping an item opens its detail dialog. Any exception from building the dialog is
			// printed rather than raised.
			mAdapter.setCallback(offersBean -> {
				try {
					showCouponDetail(offersBean, R.layout.dialog_coupon_issue_detail);
				} catch (Exception e) {
					e.printStackTrace();
				}

			});
			recyCouponList.setLayoutManager(new LinearLayoutManager(this));
			recyCouponList.setAdapter(mAdapter);
		}
		if(type == PARTIALLY_FAILLED){
			btnSelectOther.setText(getResources().getString(R.string
					.coupon_shop_select_again));
			btnSelectCanUsage.setVisibility(View.VISIBLE);
			btnSelectOther.setBackgroundResource(R.drawable
					.coupon_select_again);
			btnSelectCanUsage.setBackgroundColor(getResources().getColor(R
					.color.coupon_blue));
			btnSelectOther.setTextColor(getResources().getColor(R.color
					.coupon_blue));
			String originalText = getResources().getString(R.string
					.coupon_shop_use_coupon_count);
			// The format receives the usable count and the integer total as strings, for example
			// "2" and "30". "Coupon" becomes "Coupons" when the count is above one.
			String showText = String.format(Locale.getDefault(), originalText,
					String.valueOf(useNumber),
					String.valueOf((int) couponValue));
			if (useNumber > 1) showText = showText.replace("Coupon",
					"Coupons");
			btnSelectCanUsage.setText(showText);
			btnSelectCanUsage.setOnClickListener(v -> {
				Intent mIntent=new Intent();
				// Replaces the shared selection with only the usable coupons and copies,
				// then tells the caller to pay again via "rechoice".
				MyCouponsFragment.sChoosingCouponList = new ArrayList<>(canUseNewList);
				mIntent.putExtra("rechoice",true);
				CouponPayIssueOccurredActivity.this.setResult(RESULT_OK,mIntent);
				CouponPayIssueOccurredActivity.this.finish();
			});
		}else if(type == ALL_FAILLED){
			btnSelectOther.setText(getResources().getString(R.string
					.coupon_shop_select_again));
			btnSelectCanUsage.setVisibility(View.GONE);
		}
		// In both failure cases, and when type stays 0, this button returns "restart" to the
		// caller.
		btnSelectOther.setOnClickListener(v -> {
			Intent mIntent = new Intent();
			mIntent.putExtra("restart",true);
			CouponPayIssueOccurredActivity.this.setResult(RESULT_OK,mIntent);
			CouponPayIssueOccurredActivity.this.finish();

		});


		initNotificationBar();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the same "restart" result as the select-other button and finishes. The key
		// event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			mIntent.putExtra("restart",true);
			CouponPayIssueOccurredActivity.this.setResult(RESULT_OK,mIntent);
			CouponPayIssueOccurredActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other code or status, or without data, leave this screen open.
		if(resultCode == RESULT_OK){
			if(data!=null&&requestCode==COUPON_PAY_PART_REQUEST_CODE){
				Intent mIntent=new Intent();
				mIntent.putExtra("success",true);
				mIntent.putExtra("number",canUseNewList.size());
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	}
}
