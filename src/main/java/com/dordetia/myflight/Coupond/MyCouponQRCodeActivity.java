/*
 * Shows a QR code and total discount for the coupons picked in MyCouponsFragment, then follows the
 * loyalty SDK's burn of those coupons through to a result. The selection comes from the static
 * MyCouponsFragment.sChoosingCouponList and is copied into mList; init builds a pipe-joined id
 * string from it and renders the QR code. init then starts polling getCouponBurnConfirmations
 * through mHandler. A "New" order is accepted after two 3-second delays, and an "Invalid" one
 * opens CouponPayIssueOccurredActivity. The close icon and the back key both lead to finishing or
 * to cancelCouponBurn, and finish() turns the flags useCouponSuccess and rechoise into the result
 * handed back to the caller.
 */
package com.dordetia.myflight.Coupond;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.Coupond.adapter.PayCouponListAdapter;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.CouponAcceptEntity;
import com.dordetia.myflight.Utils.object.CouponListEntity;
import com.dordetia.myflight.Utils.object.CouponOrderCancelEntity;
import com.dordetia.myflight.Utils.object.CouponOrderEntity;

import hk.com.pelvovio.loyaltysdk.LoyaltyCallbacks;
import hk.com.pelvovio.loyaltysdk.LoyaltyClass;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyCouponQRCodeActivity extends _AbstractActivity {

    /**
     * Loyalty SDK client built in onCreate; it produces the QR image and makes the confirm, accept
     * and cancel calls, all keyed by couponIds.
     */
    private LoyaltyClass coupondSdk;
    private ImageView ivQRCode;
    private RecyclerView recyCouponList;
    private CustomTextView tvAmount;
    private IconFontTextView tvClose;
    private PayCouponListAdapter<CouponListEntity.OffersBean> mAdapter;
    /**
     * Coupons being paid; replaced by a fresh copy of the shared selection when the issue screen
     * returns a new choice.
     */
    ArrayList<CouponListEntity.OffersBean> mList;
    /**
     * Asset ids joined by "|" with no trailing separator, rebuilt on each init and sent unchanged
     * to every SDK call.
     */
    private StringBuilder couponIds = new StringBuilder();
    Handler mHandler;
    /**
     * These three values are message codes for mHandler; CONFIRM_TYPE and COUPON_SUCCESS_CODE are
     * request codes for launched activities, so equal numbers across the two groups do not clash.
     */
    private final int RECONFIRMATION_COUPON_ORDER_CODE = 1;
    private final int COUPON_SUCCESS_CODE = 2;
    private final int CONFIRM_TYPE = 1;
    private final int ACCEPT_TYPE = 3;
    private final int DELAY_TO_DISPLAY_LOADING_TYPE = 4;
    /**
     * Set once the user chooses to close; getConfirmOrder, acceptCouponBurn and the ACCEPT_TYPE
     * message all stop when it is true.
     */
    private boolean isCancel = false;
    /**
     * True once the server has reported a "New" order, meaning closing must cancel the burn on the
     * server instead of just finishing.
     */
    boolean isAfterScanSuccess = false;
    /**
     * Marks that the list was re-chosen on the issue screen, so finish() returns mList when
     * useCouponSuccess is false.
     */
    private boolean rechoise = false;
    /**
     * When true, finish() returns success=true; every login-timeout, cancel and confirm path sets
     * it before finishing.
     */
    boolean useCouponSuccess = false;
    /**
     * The "New" confirmation kept for the delayed accept call; only its transaction id is used.
     */
    CouponOrderEntity mOrder;

    /**
     * Launches this screen for a result so the fragment receives the extras built in finish().
     */
    public static void toHere(Fragment from, int requestCode) {
        Intent in = new Intent(from.getActivity(), MyCouponQRCodeActivity.class);
        from.startActivityForResult(in, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_qrcode);
        ivQRCode = findViewById(R.id.iv_my_qr_code);
        recyCouponList = findViewById(R.id.recy_coupon_list);
        tvAmount = findViewById(R.id.tv_discount_amount);
        new HeaderWrapper(this, R.string.coupon_my_coupon, HeaderWrapper.SHOW_BACK_TITLE);
        tvClose = findViewById(R.id.iftv_smart_parking_header_back);
        tvClose.setText(getResources().getString(R.string.icon_cross));
        // The header's back icon becomes a close cross; confirming the dialog cancels the server
        // order if a scan already happened, otherwise it just closes.
        tvClose.setOnClickListener(view -> {
            showWebNewTwoBtnDialog(getResources().getString(R.string.coupon_shop_close_dialog), getResources().getString(R.string.cancel), getResources().getString(R.string.coupon_shop_close), view1 -> {
                isCancel = true;
                if (isAfterScanSuccess) {
                    cancelConfirmOrder();
                }else {
                    closeDialog();
                    finish();
                }
            }, false);
        });
        coupondSdk = new LoyaltyClass(this);
        // Copies the shared selection so later changes to the static list do not alter this screen
        // until it is re-read in onActivityResult.
        mList = new ArrayList<>(MyCouponsFragment.sChoosingCouponList);
        init();
        initNotificationBar();
    }

    /**
     * Sets up the list, total and QR code and starts polling; it runs again after a re-choice, so
     * it first resets the close and scan flags.
     */
    private void init() {
        isAfterScanSuccess = false;
        isCancel = false;
        if (mList == null || mList.isEmpty()) return;
        // Cleared here so a second run does not append ids to those from the first.
        couponIds = new StringBuilder();
        recyCouponList.setLayoutManager(new LinearLayoutManager(this));
        String language = LocaleManger.getCurrentLanguage(this, 0);
        mAdapter = new PayCouponListAdapter<>(this, R.layout.item_chosen_coupon, mList, language);
        recyCouponList.setAdapter(mAdapter);
        double amount = 0;
        List<String> couponIdList = new ArrayList<>();
        for (CouponListEntity.OffersBean offersBean : mList) {
            // couponIdList drops repeated ids; for assets A, B, A the builder becomes "A|B|".
            if (offersBean != null && !TextUtils.isEmpty(offersBean.getAssetId()) && !couponIdList.contains(offersBean.getAssetId())) {
                couponIds.append(offersBean.getAssetId()).append("|");
                couponIdList.add(offersBean.getAssetId());
            }
            // Grouped copies add the first selectCount ids from sameCouponList, but only when
            // selectCount does not exceed that list's size.
            if (offersBean.getSelectCount() > 0 && offersBean.getSameCouponList() != null && !offersBean.getSameCouponList().isEmpty()) {
                int selectCount = offersBean.getSelectCount();
                if (selectCount <= offersBean.getSameCouponList().size()) {
                    for (int i = 0; i < selectCount; i++) {
                        CouponListEntity.OffersBean offersBean1 = offersBean.getSameCouponList().get(i);
                        if (offersBean1 != null && !TextUtils.isEmpty(offersBean1.getAssetId()) && !couponIdList.contains(offersBean1.getAssetId())) {
                            couponIds.append(offersBean1.getAssetId()).append("|");
                            couponIdList.add(offersBean1.getAssetId());
                        }
                    }
                }
            }

            // Each offer counts once, plus selectCount when it has grouped copies: face value 50
            // with selectCount 2 adds 50 × 3 = 150 to the total.
            if (offersBean.getOffer() != null) {
                double singlAmount = offersBean.getOffer().getFaceValue();
                int count = 1;
                if (offersBean.getSameCouponList() != null && !offersBean.getSameCouponList().isEmpty()) {
                    count += offersBean.getSelectCount();
                }
                amount += singlAmount * count;
            }
        }
        // If StringUtils.isInteger accepts the total it is shown without decimals (150.0 gives
        // "$150"); otherwise it is formatted to two places, as in "$12.50".
        String amountString = StringUtils.isInteger(amount) ? Integer.valueOf((int) amount).toString() : String.format("%.2f", amount);
        tvAmount.setText("$" + amountString);
        // Drops the trailing "|", turning "A|B|" into "A|B".
        couponIds.deleteCharAt(couponIds.length() - 1);
        try {
            // The SDK draws the code for the account id and joined coupon ids and returns the view
            // to use; a failure is only logged and leaves the old view in place.
            ivQRCode = coupondSdk.generateQRCode(CoreData.ACCESS_MagentoId, couponIds.toString(), ivQRCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drives the polling for the burn confirmation and the delayed accept step
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Queued messages can arrive after finish(); they are ignored then.
                if (isFinishing()) {
                    return;
                }
                if (msg.what == RECONFIRMATION_COUPON_ORDER_CODE) {
                    getConfirmOrder();
                } else if (msg.what == ACCEPT_TYPE) {
                    if (!isCancel && mOrder != null) {
                        acceptCouponBurn(mOrder);
                    }
                } else if (msg.what == DELAY_TO_DISPLAY_LOADING_TYPE) {
                    showPleaseWaitLoadingDialog();
                    mHandler.sendEmptyMessageDelayed(ACCEPT_TYPE, 3000);
                }
            }
        };
        // First confirmation poll; later polls are scheduled from its callbacks.
        getConfirmOrder();
    }

    @Override
    protected void onDestroy() {
        // Removes pending polls and delayed accepts so none fire after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            closeLoadingDialog();
            closeDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Asks the server to cancel the burn, then finishes with useCouponSuccess set whenever a reply
     * is parsed; an empty reply or an error finishes without setting it.
     */
    private void cancelConfirmOrder() {
        try {
            if (isFinishing()) {
                closeLoadingDialog();
                finish();
                return;
            }
            closeDialog();
            showLoadingDialog();
            // Stops polling and any queued accept before the cancel request goes out.
            mHandler.removeCallbacksAndMessages(null);
            isCancel = true;
            coupondSdk.cancelCouponBurn(CoreData.ACCESS_TOKEN, couponIds.toString(), new LoyaltyCallbacks() {
                @Override
                public void onSuccess(@NonNull String s) {
                    if (isFinishing()) {
                        return;
                    }
                    if (TextUtils.isEmpty(s)) {
                        finish();
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<CouponOrderCancelEntity>() {
                    }.getType();
                    CouponOrderCancelEntity entity = gson.fromJson(s, type);
                    if (entity != null) {
                        // A login-expiry reply records sCouponLoginText, which is inherited and
                        // not set here, then makes the user acknowledge before closing.
                        if (TextUtils.equals(entity.getMessage(), "Please login again")) {
                            closeLoadingDialog();
                            mHandler.removeCallbacksAndMessages(null);
                            sCouponLoginText = "Please login again";
                            showCenterNewOneBtnDialog(getResources().getString(R.string.registration_login_time_out), getResources().getString(R.string.ok), true, view -> {
                                closeDialog();
                                useCouponSuccess = true;
                                finish();
                            });
                        } else {
                            // A "Cancel" status and any other status show the same cancel-success
                            // dialog and lead to the same finish.
                            if (entity.getData() != null && TextUtils.equals("Cancel", entity.getData().getStatus())) {
                                closeLoadingDialog();
                                showCenterNewOneBtnDialog(getResources().getString(R.string.coupon_shop_cancel_success), getResources().getString(R.string.ok), true, view -> {
                                    closeDialog();
                                    useCouponSuccess = true;
                                    finish();
                                });
                            } else {
                                closeLoadingDialog();
                                showCenterNewOneBtnDialog(getResources().getString(R.string.coupon_shop_cancel_success), getResources().getString(R.string.ok), true, view -> {
                                    closeDialog();
                                    useCouponSuccess = true;
                                    finish();
                                });
                            }
                        }
                    } else {
                        closeLoadingDialog();
                        finish();
                    }
                }

                @Override
                public void onError(@NonNull String s) {
                    if (isFinishing()) {
                        return;
                    }
                    closeLoadingDialog();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the server for the burn status of couponIds; an empty reply, an unparsable reply, a
     * null entity or an error each retry after 100 ms until a status arrives, isCancel is set or
     * the screen finishes.
     */
    private void getConfirmOrder() {
        try {
            if (isFinishing()) return;
            // Blocks a new request after close was chosen, even if a retry message was already
            // queued.
            if (isCancel) return;
            coupondSdk.getCouponBurnConfirmations(CoreData.ACCESS_TOKEN, couponIds.toString(), new LoyaltyCallbacks() {
                @Override
                public void onSuccess(@NonNull String s) {
                    if (isFinishing()) {
                        return;
                    }
                    if (TextUtils.isEmpty(s)) {
                        mHandler.sendEmptyMessageDelayed(RECONFIRMATION_COUPON_ORDER_CODE, 100);
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<CouponOrderEntity>() {
                        }.getType();
                        CouponOrderEntity entity = gson.fromJson(s, type);
                        if (entity != null) {
                            if (TextUtils.equals(entity.getMessage(), "Please login again")) {
                                mHandler.removeCallbacksAndMessages(null);
                                sCouponLoginText = "Please login again";
                                showCenterNewOneBtnDialog(getResources().getString(R.string.registration_login_time_out), getResources().getString(R.string.ok), true, view -> {
                                    closeDialog();
                                    useCouponSuccess = true;
                                    finish();
                                });
                            } else {
                                if (entity.getData() != null) {
                                    // Any reply with data ends polling; only "New" and "Invalid"
                                    // act further, so any other status leaves the screen waiting
                                    // with nothing scheduled.
                                    mHandler.removeCallbacksAndMessages(null);
                                    // "New" means the code was scanned, so the order is stored and
                                    // closing from now on cancels it.
                                    if (TextUtils.equals(entity.getData().getStatus(), "New")) {
                                        isAfterScanSuccess = true;
                                        mOrder = entity;
                                        mHandler.sendEmptyMessageDelayed(DELAY_TO_DISPLAY_LOADING_TYPE, 3000);
                                    } else if (TextUtils.equals(entity.getData().getStatus(), "Invalid")) {
                                        // Writes the current list back to the shared field so the
                                        // issue screen and the later onActivityResult both see it.
                                        MyCouponsFragment.sChoosingCouponList = new ArrayList<>(mList);
                                        CouponPayIssueOccurredActivity.toHere(MyCouponQRCodeActivity.this, entity.getData(), CONFIRM_TYPE);
                                    }
                                }
                            }
                        } else {
                            mHandler.sendEmptyMessageDelayed(RECONFIRMATION_COUPON_ORDER_CODE, 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessageDelayed(RECONFIRMATION_COUPON_ORDER_CODE, 100);
                    }

                }

                @Override
                public void onError(@NonNull String s) {
                    if (isFinishing()) {
                        return;
                    }
                    mHandler.sendEmptyMessageDelayed(RECONFIRMATION_COUPON_ORDER_CODE, 100);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // finishWhenNeedReturnResult is inherited; when it is false, or neither flag is set, no
        // result is set here.
        if (finishWhenNeedReturnResult) {
            if (useCouponSuccess) {
                Intent intent = new Intent();
                intent.putExtra("success", useCouponSuccess);
                setResult(Activity.RESULT_OK, intent);
            } else if (rechoise) {
                Intent intent = new Intent();
                intent.putExtra("success", false);
                intent.putParcelableArrayListExtra("couponIds", mList);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.finish();
    }

    /**
     * Accepts the stored order by its transaction id; "Confirm" opens the finish screen and
     * "Invalid" the issue screen, and the loading dialog closes on any successful reply.
     */
    final void acceptCouponBurn(CouponOrderEntity entity) {
        try {
            if (isFinishing()) return;
            if (isCancel) return;
            // isCancel is checked again here because a close may have happened during the 6-second
            // wait.
            coupondSdk.acceptCouponBurn(CoreData.ACCESS_TOKEN, entity.getData().getTransactionId(), new LoyaltyCallbacks() {
                @Override
                public void onSuccess(@NonNull String s) {
                    if (isFinishing()) {
                        return;
                    }
                    closeLoadingDialog();
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<CouponAcceptEntity>() {
                    }.getType();
                    CouponAcceptEntity acceptEntity = gson.fromJson(s, type);
                    if (acceptEntity != null) {
                        // The re-login check reads the accept reply's message.
                        if (TextUtils.equals(acceptEntity.getMessage(), "Please login again")) {
                            mHandler.removeCallbacksAndMessages(null);
                            sCouponLoginText = "Please login again";
                            showCenterNewOneBtnDialog(getResources().getString(R.string.registration_login_time_out), getResources().getString(R.string.ok), true, view -> {
                                closeDialog();
                                useCouponSuccess = true;
                                finish();
                            });
                        } else {
                            if (acceptEntity.getData() != null && TextUtils.equals(acceptEntity.getData().getStatus(), "Confirm")) {
                                useCouponSuccess = true;
                                // Passes the number of confirmed coupon ids, or 1 if the reply has
                                // none, to the finish screen; its result comes back as
                                // COUPON_SUCCESS_CODE.
                                CouponPayFinishActivity.toHere(acceptEntity.getData().getCouponIds() != null ? acceptEntity.getData().getCouponIds().size() : 1, COUPON_SUCCESS_CODE, MyCouponQRCodeActivity.this, COUPON_SUCCESS_CODE);
                            } else if (acceptEntity.getData() != null && TextUtils.equals(acceptEntity.getData().getStatus(), "Invalid")) {
                                MyCouponsFragment.sChoosingCouponList = new ArrayList<>(mList);
                                CouponPayIssueOccurredActivity.toHere(MyCouponQRCodeActivity.this, entity.getData(), CONFIRM_TYPE);
                            }
                        }
                    }
                }

                @Override
                public void onError(@NonNull String s) {
                    // On error the same order is accepted again at once, without delay, until the
                    // screen finishes or isCancel is set.
                    if (isFinishing()) return;
                    acceptCouponBurn(entity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the same close dialog as the header cross and never reaches
        // super.onKeyDown, so closing happens only through that dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showWebNewTwoBtnDialog(getResources().getString(R.string.coupon_shop_close_dialog), getResources().getString(R.string.cancel), getResources().getString(R.string.coupon_shop_close), view -> {
                isCancel = true;
                if (isAfterScanSuccess) {
                    cancelConfirmOrder();
                }else {
                    closeDialog();
                    finish();
                }
            }, false);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or have no intent are ignored, and polling continues as
        // before.
        if (data == null || resultCode != RESULT_OK) return;
        if (requestCode == CONFIRM_TYPE) {
            // A "restart" extra from the issue screen ends this screen with success.
            if (data.getBooleanExtra("restart", false)) {
                useCouponSuccess = true;
                finish();
            } else {
                // Otherwise the issue screen left a new selection in the shared list; an empty one
                // changes nothing.
                List<CouponListEntity.OffersBean> beans = new ArrayList<>(MyCouponsFragment.sChoosingCouponList);
                if (beans.isEmpty()) return;
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mList = new ArrayList<>(beans);
                rechoise = true;
                // Re-running init rebuilds the ids, total and QR code from the new list and
                // restarts polling with cleared flags.
                init();
            }
        } else if (requestCode == COUPON_SUCCESS_CODE) {
            finish();
        }
    }
}
