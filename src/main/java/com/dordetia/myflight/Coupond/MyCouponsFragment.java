/*
 * Shows one page of the user's coupons (active, used or expired, chosen by the type argument) in a
 * RecyclerView and sorts it by a criterion picked from a spinner on the active page. On that page
 * the user can also select coupons and quantities before redeeming them. Data arrives through
 * updateData, which may run before or after initView; both paths sort list and rebuild the
 * adapter. The selection callbacks keep choosingCouponList, conditionCouponId and the use-button
 * bar in step. Redeeming sums the selected face values; totals at or above mHightValue need
 * fingerprint or password verification before toQrActivity opens the QR screen, whose result
 * onActivityResult folds back into list.
 */
package com.dordetia.myflight.Coupond;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.AppBarStateChangeListener;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.Coupond.adapter.CouponAdapter;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FingerPrintUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.CheckPwdObject;
import com.dordetia.myflight.Utils.object.CouponListEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on the host being a CouponListActivity: dialogs, the quantity picker and list reloads are
 * all cast calls on mContext or getActivity().
 */
public class MyCouponsFragment extends _NewAbstractFragment {
    /**
     * Coupons currently shown. The sort methods and updateData assign a new list object rather
     * than reorder in place, so any holder of the old reference keeps the old order.
     */
    private List<CouponListEntity.OffersBean> list = new ArrayList<>();
    private RecyclerView recyCouponlist;
    private AppCompatButton btnUseCoupon;
    /**
     * Selected coupons, matched to list entries by id. Each entry carries its own selectCount and
     * same-coupon list, which record how many extra copies of that coupon go into the redemption.
     */
    private ArrayList<CouponListEntity.OffersBean> choosingCouponList = new ArrayList<>();
    /**
     * Static, so it outlives the fragment instance; onDestroy empties it.
     */
    public static ArrayList<CouponListEntity.OffersBean> sChoosingCouponList = new ArrayList<>();     //跳到QrCode时，用来储存选中的数据
    private RelativeLayout rlUseCoupon;
    private CustomTextView tvDontHaveCoupon;

    /**
     * Rebuilt whenever list is replaced, in initView and updateData; setCallbacck has to follow
     * each rebuild because the callback belongs to the adapter object.
     */
    private CouponAdapter<CouponListEntity.OffersBean> mAdapter;
    /**
     * One of ACTIVE_TYPE, USED_TYPE or EXPIRED_TYPE, read from the arguments in initView; only the
     * active page shows the sort spinner and passes true as the adapter's last argument.
     */
    private int mType;
    public static final int ACTIVE_TYPE = 0;
    public static final int USED_TYPE = 1;
    public static final int EXPIRED_TYPE = 2;
    /**
     * Request code for the coupon detail screen; its result may add a coupon to the selection.
     */
    private final int COUPON_REQUEST_CODE = 1;
    /**
     * Request code for the QR screen opened by toQrActivity; its result marks which coupons were
     * used.
     */
    private final int COUPON_PAY_REQUEST_CODE = 2;
    private ArrayList<String> sortList;
    private AppBarLayout ablSpinner;
    private MaterialBetterSpinner spinner;
    /**
     * Index of the chosen spinner entry, compared against the SORT_BY constants. It only changes
     * through the active page's spinner, so the used and expired pages always sort with index 0.
     */
    private int curSortIdx = 0;
    /**
     * Id of the selected conditional coupon, or -1 when none is selected; every change is also
     * pushed to the adapter through setConditionCouponId.
     */
    private long conditionCouponId = -1;
    /**
     * Total face value at or above which redeeming needs fingerprint or password verification;
     * 200.0 until setHightValue changes it.
     */
    private double mHightValue = 200.0;
    /**
     * Stored so that each adapter built later receives them too; their effect lives in
     * CouponAdapter.
     */
    private int mNewCondition = 1, mExpireCondition = 1;
    /**
     * Spinner positions are compared directly against these values, so their order has to match
     * the entries of the coupon_sort_by_list array.
     */
    private final int SORT_BY_EXPIRY_DATE = 0,
            SORT_BY_FACE_VALUE_DATE = 1,
            SORT_BY_ASSIGN_DATE = 2;

    /**
     * Stores position under the "type" key that initView reads back as mType, so callers pass one
     * of the type constants.
     */
    public static MyCouponsFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("type", position);
        MyCouponsFragment fragment = new MyCouponsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only taps on the use button made after this call compare against the new threshold.
     */
    public void setHightValue(double hightValue) {
        mHightValue = hightValue;
    }

    /**
     * Pushes the value to the current adapter when one exists; if called before initView, the
     * stored value reaches the adapter built there.
     */
    public void setNewCondition(int newCondition) {
        mNewCondition = newCondition;
        if (mAdapter != null) mAdapter.setNewCondition(mNewCondition);
    }

    public void setExpireCondition(int expireCondition) {
        mExpireCondition = expireCondition;
        if (mAdapter != null) mAdapter.setExpireCondition(mExpireCondition);
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_list, group, false);
    }

    @Override
    protected void initView(View view) {
        // Throws if the fragment was created without arguments, so instances must come from
        // newInstance.
        mType = getArguments().getInt("type");
        rlUseCoupon = (RelativeLayout) view.findViewById(R.id.rl_use_coupon_count);
        tvDontHaveCoupon = (CustomTextView) view.findViewById(R.id.tv_don_have_coupon);
        spinner = view.findViewById(R.id.spinner);
        ablSpinner = view.findViewById(R.id.abl_coupon);
        btnUseCoupon = (AppCompatButton) view.findViewById(R.id.btn_use_coupon);
        recyCouponlist = (RecyclerView) view.findViewById(R.id.recy_coupon);
        // This adapter and its callbacks are replaced further down once the list has been sorted.
        mAdapter = new CouponAdapter(mContext,
                R.layout.item_coupon,
                list,
                LocaleManger.getCurrentLanguage(mContext, 0),
                mType == ACTIVE_TYPE
        );
        recyCouponlist.setLayoutManager(new LinearLayoutManager(mContext));
        recyCouponlist.setAdapter(mAdapter);
        setCallbacck();
        // init sort spinner
        String[] listSort = mContext.getResources().getStringArray(R.array.coupon_sort_by_list);
        sortList = new ArrayList<>();
        for (String s : listSort) {
            sortList.add(s);
        }
        if(mType == ACTIVE_TYPE) {
            // Only the active page gets the spinner; it starts on entry 0, matching the initial
            // curSortIdx.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.item_coupon_drop_down_style, listSort);
            spinner.setAdapter(adapter);
            spinner.setText(listSort[0]);
            // Picking the current entry again does nothing; a new entry re-sorts, which replaces
            // list, and hands the new list object to the adapter.
            spinner.setOnItemClickListener((parent, view1, position, id) -> {
                if (position != curSortIdx) {
                    curSortIdx = position;
                    if (mType == ACTIVE_TYPE) {
                        sortActiveList(curSortIdx, list);
                    } else if (mType == USED_TYPE) {
                        sortUsedList(curSortIdx, list);
                    } else if (mType == EXPIRED_TYPE) {
                        sortExpiredList(curSortIdx, list);
                    }
                    if (mAdapter != null) mAdapter.notifyData(list);
                }
            });

            // Whenever the app bar reports it is fully expanded, it is expanded again and the
            // spinner is redrawn.
            ablSpinner.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    if (state == State.EXPANDED) {
                        ablSpinner.setExpanded(true);
                        spinner.invalidate();
                    }
                }
            });
        }else {
            spinner.setVisibility(View.GONE);
        }

        // init list
        if (list != null && !list.isEmpty()) {
            // updateData may already have stored a list before the view existed; here it is sorted
            // by the page type.
            if (mType == ACTIVE_TYPE) {
                sortActiveList(curSortIdx, list);
            } else if (mType == USED_TYPE) {
                sortUsedList(curSortIdx, list);
            } else if (mType == EXPIRED_TYPE) {
                sortExpiredList(curSortIdx, list);
            }
        }

        // The sort methods assign a new object to list; this adapter is built from that sorted
        // list and also receives the stored conditions.
        mAdapter = new CouponAdapter(mContext,
                R.layout.item_coupon,
                list,
                LocaleManger.getCurrentLanguage(mContext, 0),
                mType == ACTIVE_TYPE
        );
        mAdapter.setNewCondition(mNewCondition);
        mAdapter.setExpireCondition(mExpireCondition);
        recyCouponlist.setLayoutManager(new LinearLayoutManager(mContext));
        recyCouponlist.setAdapter(mAdapter);
        setCallbacck();
        // The no-coupon text also shows while isSetData is false, that is before updateData or
        // reqFail has delivered anything.
        tvDontHaveCoupon.setVisibility(list == null || list.isEmpty() || !isSetData ? View.VISIBLE : View.GONE);

    }

    /**
     * Exchange sort: each later element j is compared with the one at position i and swapped in
     * when it ranks higher, so i ends holding the best remaining coupon. Expiry order: earlier
     * expiry first, then non-conditional before conditional, higher face value, earlier assigned
     * date. Example with expiry/face A 5/10, B 3/20, C 3/50, all non-conditional: i=0 gives
     * [B,A,C] and then [C,A,B]; i=1 swaps A and B, ending C, B, A. The result goes to a new
     * this.list, not to the parameter.
     */
    private void sortActiveList(int criteriaIndex, List<CouponListEntity.OffersBean> list) {
        CouponListEntity.OffersBean[] sortArray = new CouponListEntity.OffersBean[list.size()];
        int len = list.size();
        for (int i = 0; i < len; i++) {
            sortArray[i] = list.get(i);
        }
        for (int i = 0; i < len - 1; i++) {
            for (int j = i + 1; j < len; j++) {
                CouponListEntity.OffersBean coupon1 = sortArray[i];
                CouponListEntity.OffersBean coupon2 = sortArray[j];
                if (criteriaIndex == SORT_BY_EXPIRY_DATE) {
                    // Equal expiry falls through to coupon nature, then face value, then assigned
                    // date.
                    if (coupon1.getExpireDate() == coupon2.getExpireDate()) {
                        if(coupon1.getOffer().getCouponNature().isConditionalOffer() == coupon2.getOffer().getCouponNature().isConditionalOffer()) {
                            if (coupon2.getOffer().getFaceValue() == coupon1.getOffer().getFaceValue()) {
                                if (coupon1.getAssignedDate() > coupon2.getAssignedDate()) {
                                    sortArray[i] = sortArray[j];
                                    sortArray[j] = coupon1;
                                }
                            } else if (coupon1.getOffer().getFaceValue() < coupon2.getOffer().getFaceValue()) {
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        } else {
                            // Only one of the two is conditional: the conditional one moves
                            // behind, otherwise the pair stays.
                            if(coupon1.getOffer().getCouponNature().isConditionalOffer()){
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }
                    } else if (coupon1.getExpireDate() > coupon2.getExpireDate()) {
                        sortArray[i] = coupon2;
                        sortArray[j] = coupon1;
                    }
                } else if (criteriaIndex == SORT_BY_FACE_VALUE_DATE) {
                    if(coupon1.getOffer().getFaceValue() == coupon2.getOffer().getFaceValue()) {
                        if(coupon1.getOffer().getCouponNature().isConditionalOffer() == coupon2.getOffer().getCouponNature().isConditionalOffer()) {
                            if (coupon1.getExpireDate() == coupon2.getExpireDate()) {
                                if (coupon1.getAssignedDate() > coupon2.getAssignedDate()) {
                                    sortArray[i] = coupon2;
                                    sortArray[j] = coupon1;
                                }
                            } else if (coupon1.getExpireDate() > coupon2.getExpireDate()) {
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }else {
                            if(coupon1.getOffer().getCouponNature().isConditionalOffer()){
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }
                    }else if (coupon1.getOffer().getFaceValue() < coupon2.getOffer().getFaceValue()) {
                        sortArray[i] = coupon2;
                        sortArray[j] = coupon1;
                    }
                } else if (criteriaIndex == SORT_BY_ASSIGN_DATE) {
                    if(coupon1.getAssignedDate() == coupon2.getAssignedDate()) {
                        if(coupon1.getOffer().getCouponNature().isConditionalOffer() == coupon2.getOffer().getCouponNature().isConditionalOffer()) {

                            if (coupon1.getOffer().getFaceValue() == coupon2.getOffer().getFaceValue()) {
                                if (coupon1.getExpireDate() > coupon2.getExpireDate()) {
                                    sortArray[i] = coupon2;
                                    sortArray[j] = coupon1;
                                }
                            } else if (coupon1.getOffer().getFaceValue() < coupon2.getOffer().getFaceValue()) {
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }else {
                            if(coupon1.getOffer().getCouponNature().isConditionalOffer()){
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }
                    }else if (coupon1.getAssignedDate() < coupon2.getAssignedDate()) {
                        sortArray[i] = coupon2;
                        sortArray[j] = coupon1;
                    }
                }
            }
        }
        // Replaces the field with a new list; callers read this.list, not the argument, when
        // passing the result to the adapter.
        this.list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            this.list.add(sortArray[i]);
        }
    }

    /**
     * Same exchange sort as sortActiveList, keyed on redeemed date instead of expiry. Index 0:
     * later redeemed first, then non-conditional, higher face value, earlier assigned. Index 1:
     * higher face value, non-conditional, later redeemed, earlier assigned. Index 2: earlier
     * assigned first, non-conditional, higher face value, later redeemed.
     */
    private void sortUsedList(int criteriaIndex, List<CouponListEntity.OffersBean> list) {
        CouponListEntity.OffersBean[] sortArray = new CouponListEntity.OffersBean[list.size()];
        int len = list.size();
        for (int i = 0; i < len; i++) {
            sortArray[i] = list.get(i);
        }
        for (int i = 0; i < len - 1; i++) {
            for (int j = i + 1; j < len; j++) {
                CouponListEntity.OffersBean coupon1 = sortArray[i];
                CouponListEntity.OffersBean coupon2 = sortArray[j];
                if (criteriaIndex == SORT_BY_EXPIRY_DATE) {
                    if (coupon1.getRedeemedDate() == coupon2.getRedeemedDate()) {
                        if(coupon1.getOffer().getCouponNature().isConditionalOffer() == coupon2.getOffer().getCouponNature().isConditionalOffer()) {
                            if (coupon2.getOffer().getFaceValue() == coupon1.getOffer().getFaceValue()) {
                                if (coupon1.getAssignedDate() > coupon2.getAssignedDate()) {
                                    sortArray[i] = sortArray[j];
                                    sortArray[j] = coupon1;
                                }
                            } else if (coupon1.getOffer().getFaceValue() < coupon2.getOffer().getFaceValue()) {
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }else {
                            if(coupon1.getOffer().getCouponNature().isConditionalOffer()){
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }
                    } else if (coupon1.getRedeemedDate() < coupon2.getRedeemedDate()) {
                        sortArray[i] = coupon2;
                        sortArray[j] = coupon1;
                    }
                } else if (criteriaIndex == SORT_BY_FACE_VALUE_DATE) {
                    if(coupon1.getOffer().getFaceValue() == coupon2.getOffer().getFaceValue()) {
                        if(coupon1.getOffer().getCouponNature().isConditionalOffer() == coupon2.getOffer().getCouponNature().isConditionalOffer()) {
                            if (coupon1.getRedeemedDate() == coupon2.getRedeemedDate()) {
                                if (coupon1.getAssignedDate() > coupon2.getAssignedDate()) {
                                    sortArray[i] = coupon2;
                                    sortArray[j] = coupon1;
                                }
                            } else if (coupon1.getRedeemedDate() < coupon2.getRedeemedDate()) {
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }else {
                            if(coupon1.getOffer().getCouponNature().isConditionalOffer()){
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }
                    }else if (coupon1.getOffer().getFaceValue() < coupon2.getOffer().getFaceValue()) {
                        sortArray[i] = coupon2;
                        sortArray[j] = coupon1;
                    }
                } else if (criteriaIndex == SORT_BY_ASSIGN_DATE) {
                    if(coupon1.getAssignedDate() == coupon2.getAssignedDate()) {
                        if(coupon1.getOffer().getCouponNature().isConditionalOffer() == coupon2.getOffer().getCouponNature().isConditionalOffer()) {
                            if (coupon1.getOffer().getFaceValue() == coupon2.getOffer().getFaceValue()) {
                                if (coupon1.getRedeemedDate() < coupon2.getRedeemedDate()) {
                                    sortArray[i] = coupon2;
                                    sortArray[j] = coupon1;
                                }
                            } else if (coupon1.getOffer().getFaceValue() < coupon2.getOffer().getFaceValue()) {
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }else {
                            if(coupon1.getOffer().getCouponNature().isConditionalOffer()){
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }
                    }else if (coupon1.getAssignedDate() > coupon2.getAssignedDate()) {
                        sortArray[i] = coupon2;
                        sortArray[j] = coupon1;
                    }
                }
            }
        }
        this.list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            this.list.add(sortArray[i]);
        }
    }

    /**
     * Same exchange sort as sortActiveList, but newer expiries lead. Index 0: later expiry first,
     * then non-conditional, higher face value, earlier assigned. Index 1: higher face value,
     * non-conditional, later expiry, earlier assigned. Index 2: earlier assigned first,
     * non-conditional, higher face value, later expiry.
     */
    private void sortExpiredList(int criteriaIndex, List<CouponListEntity.OffersBean> list) {
        CouponListEntity.OffersBean[] sortArray = new CouponListEntity.OffersBean[list.size()];
        int len = list.size();
        for (int i = 0; i < len; i++) {
            sortArray[i] = list.get(i);
        }
        for (int i = 0; i < len - 1; i++) {
            for (int j = i + 1; j < len; j++) {
                CouponListEntity.OffersBean coupon1 = sortArray[i];
                CouponListEntity.OffersBean coupon2 = sortArray[j];
                if (criteriaIndex == SORT_BY_EXPIRY_DATE) {
                    if (coupon1.getExpireDate() == coupon2.getExpireDate()) {
                        if(coupon1.getOffer().getCouponNature().isConditionalOffer() == coupon2.getOffer().getCouponNature().isConditionalOffer()) {
                            if (coupon2.getOffer().getFaceValue() == coupon1.getOffer().getFaceValue()) {
                                if (coupon1.getAssignedDate() > coupon2.getAssignedDate()) {
                                    sortArray[i] = sortArray[j];
                                    sortArray[j] = coupon1;
                                }
                            } else if (coupon1.getOffer().getFaceValue() < coupon2.getOffer().getFaceValue()) {
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }else {
                            if(coupon1.getOffer().getCouponNature().isConditionalOffer()){
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }
                    } else if (coupon1.getExpireDate() < coupon2.getExpireDate()) {
                        sortArray[i] = coupon2;
                        sortArray[j] = coupon1;
                    }
                } else if (criteriaIndex == SORT_BY_FACE_VALUE_DATE) {
                    if(coupon1.getOffer().getFaceValue() == coupon2.getOffer().getFaceValue()) {
                        if(coupon1.getOffer().getCouponNature().isConditionalOffer() == coupon2.getOffer().getCouponNature().isConditionalOffer()) {
                            if (coupon1.getExpireDate() == coupon2.getExpireDate()) {
                                if (coupon1.getAssignedDate() > coupon2.getAssignedDate()) {
                                    sortArray[i] = coupon2;
                                    sortArray[j] = coupon1;
                                }
                            } else if (coupon1.getExpireDate() < coupon2.getExpireDate()) {
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }else {
                            if(coupon1.getOffer().getCouponNature().isConditionalOffer()){
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }
                    }else if (coupon1.getOffer().getFaceValue() < coupon2.getOffer().getFaceValue()) {
                        sortArray[i] = coupon2;
                        sortArray[j] = coupon1;
                    }
                } else if (criteriaIndex == SORT_BY_ASSIGN_DATE) {
                    if (coupon1.getAssignedDate() == coupon2.getAssignedDate()) {
                        if(coupon1.getOffer().getCouponNature().isConditionalOffer() == coupon2.getOffer().getCouponNature().isConditionalOffer()) {
                            if (coupon1.getOffer().getFaceValue() == coupon2.getOffer().getFaceValue()) {
                                if (coupon1.getExpireDate() < coupon2.getExpireDate()) {
                                    sortArray[i] = coupon2;
                                    sortArray[j] = coupon1;
                                }
                            } else if (coupon1.getOffer().getFaceValue() < coupon2.getOffer().getFaceValue()) {
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }else {
                            if(coupon1.getOffer().getCouponNature().isConditionalOffer()){
                                sortArray[i] = coupon2;
                                sortArray[j] = coupon1;
                            }
                        }
                    } else if (coupon1.getAssignedDate() > coupon2.getAssignedDate()) {
                        sortArray[i] = coupon2;
                        sortArray[j] = coupon1;
                    }
                }
            }
        }
        this.list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            this.list.add(sortArray[i]);
        }
    }

    /**
     * Set once data or a failure has been delivered, even while the fragment was not attached, so
     * initView can tell a page still loading from an empty one.
     */
    private boolean isSetData = false;

    /**
     * Called on a failed load; before initView has run the view is null and nothing is recorded.
     */
    public void reqFail() {
        if (tvDontHaveCoupon != null) {
            isSetData = true;
            tvDontHaveCoupon.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stores the new list first so initView can use it when the fragment is not yet attached; in
     * that case sorting and adapter building wait for initView.
     */
    public void updateData(List<CouponListEntity.OffersBean> listFull, int pagerIdx) {
        list = listFull;
        if (!this.isAdded() || this.isDetached()) {
            isSetData = true;
            return;
        }

        // pagerIdx is 1-based: 1 active, 2 used, 3 expired
        if (list != null && !list.isEmpty()) {
            // Sorting follows pagerIdx here and uses the current curSortIdx.
            if (pagerIdx == 1) {
                sortActiveList(curSortIdx, list);
            } else if (pagerIdx == 2) {
                sortUsedList(curSortIdx, list);
            } else if (pagerIdx == 3) {
                sortExpiredList(curSortIdx, list);
            }
        }
        // New data on the active page drops the selection, the conditional id and the use bar, so
        // no earlier selection carries over.
        if (mType == ACTIVE_TYPE) {
            choosingCouponList.clear();
            conditionCouponId = -1;
            rlUseCoupon.setVisibility(View.GONE);
        }
        // Rebuilt from the sorted list with the stored conditions; the callbacks are attached
        // again below.
        mAdapter = new CouponAdapter(mContext,
                R.layout.item_coupon,
                list,
                LocaleManger.getCurrentLanguage(mContext, 0),
                mType == ACTIVE_TYPE
        );
        mAdapter.setNewCondition(mNewCondition);
        mAdapter.setExpireCondition(mExpireCondition);
        recyCouponlist.setLayoutManager(new LinearLayoutManager(mContext));
        recyCouponlist.setAdapter(mAdapter);
        tvDontHaveCoupon.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        setCallbacck();
        isSetData = true;
    }

    /**
     * Wires the current adapter's select, item and quantity callbacks and the use button; does
     * nothing while mAdapter is null.
     */
    private void setCallbacck() {
        if (mAdapter != null) {
            mAdapter.setCallback(new CouponAdapter.CouponCallback<CouponListEntity.OffersBean>() {
                @Override
                public void onSelectClick(CouponListEntity.OffersBean coupon, boolean isSelect) {
                    try {
                        if (isSelect) {
                            removeCoupon(coupon);
                            if (choosingCouponList.isEmpty()) {
                                if (coupon.getOffer().getCouponNature().isConditionalOffer()) {
                                    conditionCouponId = coupon.getId();
                                    CouponListEntity.OffersBean coupon1 = (CouponListEntity.OffersBean) coupon.clone();
                                    // The stored entry gets a new empty same-coupon list;
                                    // onChooseTimeClickOk fills it later with the chosen copies.
                                    coupon1.setSameCouponList(new ArrayList<>());
                                    choosingCouponList.add(coupon1);
                                    mAdapter.setConditionCouponId(conditionCouponId);
                                } else {
                                    conditionCouponId = -1;
                                    mAdapter.setConditionCouponId(conditionCouponId);
                                    CouponListEntity.OffersBean coupon1 = (CouponListEntity.OffersBean) coupon.clone();
                                    coupon1.setSameCouponList(new ArrayList<>());
                                    choosingCouponList.add(coupon1);
                                }
                            } else {
                                if (coupon.getOffer().getCouponNature().isConditionalOffer()) {
                                    conditionCouponId = coupon.getId();
                                    mAdapter.setConditionCouponId(conditionCouponId);
                                }
                                CouponListEntity.OffersBean coupon1 = (CouponListEntity.OffersBean) coupon.clone();
                                coupon1.setSameCouponList(new ArrayList<>());
                                choosingCouponList.add(coupon1);
                            }
                        } else {
                            // Deselecting resets the chosen quantity on the coupon object passed
                            // by the adapter before it leaves the selection.
                            coupon.setSelectCount(0);
                            removeCoupon(coupon);
                            // Clearing the conditional id when the selection empties, or when the
                            // removed coupon is conditional, lets another conditional coupon be
                            // picked.
                            if (choosingCouponList.isEmpty()) {
                                conditionCouponId = -1;
                                mAdapter.setConditionCouponId(conditionCouponId);
                            } else {
                                if (coupon.getOffer().getCouponNature().isConditionalOffer()) {
                                    conditionCouponId = -1;
                                    mAdapter.setConditionCouponId(conditionCouponId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failed clone is only logged; the refresh and the use-bar update below
                        // still run.
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                    setUseText();
                }

                @Override
                public void onItemClick(CouponListEntity.OffersBean coupon) {
                    Intent intent = new Intent(mContext, CouponDetailActivity.class);
                    try {
                        CouponListEntity.OffersBean coupon1 = (CouponListEntity.OffersBean) coupon.clone();
                        coupon1.setSameCouponList(new ArrayList<>());
                        intent.putExtra("coupon", coupon1);
                        if (TextUtils.equals("Active", coupon.getStatus())) {
                            // A conditional coupon cannot be used while a different conditional
                            // coupon is selected, so the detail screen gets "can Use" set to
                            // false.
                            if (coupon.getOffer().getCouponNature().isConditionalOffer() && (conditionCouponId != -1 && coupon.getId() != conditionCouponId)) {
                                intent.putExtra("can Use", false);
                            }
                            startActivityForResult(intent, COUPON_REQUEST_CODE);
                        } else {
                            startActivity(intent);
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCouponCountClick(CouponListEntity.OffersBean coupon) {
                    // Conditional coupons have no quantity picker. Options run from 1 to the
                    // same-coupon list size plus one: with 2 duplicates they are "1","2","3", and
                    // a selectCount of 1 preselects "2" at index 1.
                    if (coupon.getOffer().getCouponNature().isConditionalOffer()) {
                        return;
                    }
                    List<String> list = new ArrayList<>();
                    int index = 0;
                    int len = coupon.getSameCouponList().size();
                    for (int i = 0; i <= len; i++) {
                        list.add(String.valueOf(++index));
                    }
                    index = list.indexOf(String.valueOf(coupon.getSelectCount() + 1));
                    ((CouponListActivity) mContext).showCarParkOption(mContext.getResources().getString(R.string.coupon_shop_use), list, index, new _AbstractActivity.OnShowChooseTimeDialogCallback() {
                        @Override
                        public void onChooseTimeClickOk(int carParkArea, int onChargeNum, int shortPaymentNum) {
                        }

                        @Override
                        public void onChooseTimeClickOk(int day) {
                            // day is stored as selectCount and used as the number of duplicates
                            // copied into the selection's entry, so the copy expects it to be at
                            // most the size of the matching list coupon's same-coupon list.
                            coupon.setSelectCount(day);
                            for (CouponListEntity.OffersBean cert : choosingCouponList) {
                                if (cert.getId() == coupon.getId()) {
                                    cert.setSelectCount(day);
                                    // The duplicates come from the list entry with the same id,
                                    // not from the coupon argument.
                                    for (CouponListEntity.OffersBean coupon1 : MyCouponsFragment.this.list) {
                                        if (coupon1.getId() == cert.getId()) {
                                            cert.getSameCouponList().clear();
                                            for (int j = 0; j < day; j++) {
                                                cert.getSameCouponList().add(coupon1.getSameCouponList().get(j));
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }

                            setUseText();
                            // Refreshes only this coupon's row instead of the whole list.
                            mAdapter.notifyItemChanged(MyCouponsFragment.this.list.indexOf(coupon));
                        }
                    });
                }
            });
            // throttleFirst passes the first tap and drops further taps within 500 ms, so a quick
            // double tap starts one redemption.
            RxView.clicks(btnUseCoupon)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(aVoid -> {
                        if (choosingCouponList.isEmpty()) {
                            return;
                        }
                        double selectAmount = 0.0;
                        for (CouponListEntity.OffersBean coupon : choosingCouponList) {
                            if (coupon == null || coupon.getOffer() == null) continue;
                            // Each entry counts selectCount + 1 copies: face 50 with selectCount 1
                            // gives 100, plus face 120 with selectCount 0 gives 220, which at the
                            // default threshold of 200 needs verification.
                            selectAmount += (coupon.getSelectCount() + 1) * coupon.getOffer().getFaceValue();
                        }
                        if (selectAmount >= mHightValue) {
                            // Fingerprint needs API 23 or higher, the permission, hardware and at
                            // least one enrolled fingerprint; any missing piece falls back to the
                            // password dialog.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                RxPermissions rxPermissions = new RxPermissions(getActivity());
                                mFingerUtils = new FingerPrintUtils(getActivity());
                                if (rxPermissions.isGranted(Manifest.permission.USE_FINGERPRINT) && mFingerUtils.getmFingerprintManager().isHardwareDetected() && mFingerUtils.getmFingerprintManager().hasEnrolledFingerprints()) {
                                    mAnimation = new TranslateAnimation(0, 5, 0, 0);
                                    mAnimation.setDuration(800);
                                    mAnimation.setInterpolator(new CycleInterpolator(8));
                                    setFingPrintCallback();
                                    initFingerDialog();
                                    showTouchIDDoalog();
                                } else {
                                    // tmpEtPwd keeps the dialog's edit field so the OK handler can
                                    // read the typed password; an empty entry sends nothing.
                                    tmpEtPwd = ((CouponListActivity) mContext).showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_edit), getString(R.string.cancel), getString(R.string.ok), view -> {
                                        if (tmpEtPwd != null && !tmpEtPwd.getText().toString().isEmpty() && !TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                                            checkPwd(tmpEtPwd.getText().toString());
                                        }
                                    }, false, true);
                                }
                            } else {
                                tmpEtPwd = ((CouponListActivity) mContext).showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_edit), getString(R.string.cancel), getString(R.string.ok), view -> {
                                    if (tmpEtPwd != null && !tmpEtPwd.getText().toString().isEmpty() && !TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                                        checkPwd(tmpEtPwd.getText().toString());
                                    }
                                }, false, true);
                            }
                        } else {
                            // Below the threshold the selection goes straight to the QR screen
                            // without verification.
                            toQrActivity();
                        }
                    });
        }
    }

    /**
     * Closes the fingerprint dialog only when it exists and is showing.
     */
    private void closeTouchIDDialog() {
        if (touchIDDialog != null && touchIDDialog.isShowing()) {
            touchIDDialog.dismiss();
            touchIDDialog.cancel();
        }
    }

    /**
     * Shows the dialog created by initFingerDialog, unless it is missing or already visible.
     */
    private void showTouchIDDoalog() {
        if (touchIDDialog != null && !touchIDDialog.isShowing()) {
            touchIDDialog.show();
        }
    }

    /**
     * Created once by initFingerDialog and reused for later redemptions.
     */
    Dialog touchIDDialog;

    private TranslateAnimation mAnimation;

    FingerPrintUtils mFingerUtils;

    /**
     * Builds the fingerprint dialog through the host activity only the first time. The first
     * listener switches to password entry and the second just closes the dialog; both stop the
     * fingerprint listener.
     */
    private void initFingerDialog() {
        if (touchIDDialog == null) {
            touchIDDialog = ((CouponListActivity) getActivity()).showLoginDialog(mContext, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    touchIDDialog.dismiss();
                    touchIDDialog.cancel();
                    mFingerUtils.stopsFingerPrintListener();
                    tmpEtPwd = ((CouponListActivity) mContext).showNewTwoBtnEditDialog(mContext.getResources().getString(R.string.registration_enter_pwd_edit), mContext.getResources().getString(R.string.cancel), getString(R.string.ok), view -> {
                        if (tmpEtPwd != null && !tmpEtPwd.getText().toString().isEmpty() && !TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                            checkPwd(tmpEtPwd.getText().toString());
                        }
                    }, false, true);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    touchIDDialog.dismiss();
                    touchIDDialog.cancel();
                    mFingerUtils.stopsFingerPrintListener();
                }
            });
        }
    }

    /**
     * Builds and immediately shows a non-cancelable fingerprint dialog from dialog_touch_id,
     * hiding its login text and using title when it is non-empty. The enter-password row closes it
     * and opens the password dialog; the cancel row only closes it. The shown dialog is also
     * returned.
     */
    protected Dialog showLoginDialog(Context context, String title) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context, R.style.touch_id_dialog);
        View dialogView = layoutInflater.inflate(R.layout.dialog_touch_id, null);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CustomTextView tvLogin = (CustomTextView) dialogView.findViewById(R.id.tv_login_text);
        tvLogin.setVisibility(View.GONE);
        CustomTextView tvTouchID = (CustomTextView) dialogView.findViewById(R.id.tv_fingerprint);
        tvTouchID.setText(TextUtils.isEmpty(title) ? tvTouchID.getText().toString() : title);
        dialog.addContentView(dialogView, layoutParams);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        // Back and outside taps cannot close it; only the two rows can.
        dialog.setCancelable(false);
        RelativeLayout rlEnterPwd = (RelativeLayout) dialogView.findViewById(R.id.rl_enter_pwd);
        RelativeLayout rlCancle = (RelativeLayout) dialogView.findViewById(R.id.rl_cancle);
        rlEnterPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
                tmpEtPwd = ((CouponListActivity) mContext).showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_edit), getString(R.string.cancel), getString(R.string.ok), view -> {
                    if (tmpEtPwd != null && !tmpEtPwd.getText().toString().isEmpty() && !TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                        checkPwd(tmpEtPwd.getText().toString());
                    }
                }, false, true);
            }
        });
        rlCancle.setOnClickListener(v -> {
            dialog.cancel();
            dialog.dismiss();
        });
        dialog.show();
        return dialog;
    }

    /**
     * Results arrive asynchronously, so each handler that touches the UI first checks that the
     * fragment is still added.
     */
    private void setFingPrintCallback() {
        mFingerUtils.setFingerPrintListener(new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
                if (!MyCouponsFragment.this.isAdded() || MyCouponsFragment.this.isDetached()) {
                    return;
                }
                super.onAuthenticationError(errMsgId, errString);
                // An error ends this attempt: listening stops, the dialog closes and password
                // entry takes over.
                mFingerUtils.stopsFingerPrintListener();
                if (touchIDDialog != null) {
                    touchIDDialog.dismiss();
                    touchIDDialog.cancel();
                }
                try {
                    tmpEtPwd = ((CouponListActivity) mContext).showNewTwoBtnEditDialog(mContext.getString(R.string.registration_enter_pwd_edit), mContext.getString(R.string.cancel), mContext.getString(R.string.ok), view -> {
                        if (tmpEtPwd != null && !tmpEtPwd.getText().toString().isEmpty() && !TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                            checkPwd(tmpEtPwd.getText().toString());
                        }
                    }, false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
                if (!MyCouponsFragment.this.isAdded() || MyCouponsFragment.this.isDetached()) {
                    return;
                }
                super.onAuthenticationSucceeded(result);
                // Acts unless the dialog exists and has already been closed; then it stops
                // listening, closes the dialog and opens the QR screen.
                if (touchIDDialog != null && !touchIDDialog.isShowing()) {
                } else {
                    mFingerUtils.stopsFingerPrintListener();
                    touchIDDialog.dismiss();
                    touchIDDialog.cancel();
                    toQrActivity();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger only shows a notice; the listener is not stopped, so the
                // user can try again.
                super.onAuthenticationFailed();
                if (!MyCouponsFragment.this.isAdded() || MyCouponsFragment.this.isDetached()) {
                    return;
                }
                ((CouponListActivity) mContext).showCenterNewOneBtnDialog(mContext.getResources().getString(R.string.registration_fingerprint_failed), getString(R.string.ok), true, null);
            }
        });
    }

    /**
     * Sends the password and the app language as a form map to the member API's check-password
     * endpoint with the stored access token. Status code 0 opens the QR screen; the token-expiry
     * code shows a timeout notice whose button finishes the activity; any other code shows the
     * server message or a generic failure.
     */
    final void checkPwd(String psd) {
        if (!this.isAdded() || this.isDetached()) {
            return;
        }
        ((CouponListActivity) mContext).showLoadingDialog();
        Map<String, String> maps = new HashMap<>();
        String language = LocaleManger.getSparkingLanguage(mContext);
        maps.put("password", psd);
        maps.put("lang", language);
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/checkpassword";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<CheckPwdObject> postCall = apiInterface.POST_CheckPwd(url, CoreData.ACCESS_TOKEN, maps);

        postCall.enqueue(new Callback<CheckPwdObject>() {
            @Override
            public void onResponse(Call<CheckPwdObject> call, Response<CheckPwdObject> response) {
                // The call may finish after the fragment is gone; then the response is dropped.
                if (!MyCouponsFragment.this.isAdded() || MyCouponsFragment.this.isDetached()) {
                    return;
                }
                ((CouponListActivity) mContext).closeLoadingDialog();
                // A missing response, body or status counts as a connection failure.
                if (response == null || response.body() == null || response.body().getStatus() == null) {
                    ((CouponListActivity) mContext).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), "OK", null, true);
                    return;
                }
                int code = response.body().getStatus().getCode();
                // Success closes the open dialog before moving on to the QR screen.
                if (code == 0) {
                    ((CouponListActivity) mContext).closeDialog();
                    toQrActivity();
                } else if (code == CoreData.TOKEN_EXPIRE_CODE) {
                    ((CouponListActivity) mContext).closeDialog();
                    _AbstractActivity.sCouponLoginText = "Please login again";
                    ((CouponListActivity) mContext).showCenterNewOneBtnDialog(getResources().getString(R.string.registration_login_time_out), getResources().getString(R.string.ok), true, view -> {
                        ((CouponListActivity) mContext).closeDialog();
                        ((CouponListActivity) mContext).finish();
                    });
                } else {
                    // Prefers the server's own message and falls back to the generic connection
                    // text when it is empty.
                    if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        ((CouponListActivity) mContext).showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), mContext.getResources().getString(R.string.ok), true, null);
                    } else {
                        ((CouponListActivity) mContext).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), "OK", null, true);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckPwdObject> call, Throwable t) {
                if (!MyCouponsFragment.this.isAdded() || MyCouponsFragment.this.isDetached()) {
                    return;
                }
                ((CouponListActivity) mContext).closeLoadingDialog();
                ((CouponListActivity) mContext).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), "OK", null, true);
            }
        });
    }

    CustomEditText tmpEtPwd;

    /**
     * Removes the first selected entry whose id matches; an empty selection or no match changes
     * nothing.
     */
    private void removeCoupon(CouponListEntity.OffersBean coupon) {
        if (choosingCouponList == null || choosingCouponList.isEmpty()) {
            return;
        }
        int index = -1;
        for (int i = 0; i < choosingCouponList.size(); i++) {
            if (coupon.getId() == choosingCouponList.get(i).getId()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            choosingCouponList.remove(index);
        }
    }

    /**
     * Copies the selection into a new static list, so later adds or removes on choosingCouponList
     * do not change it; COUPON_PAY_REQUEST_CODE routes the QR screen's result to onActivityResult.
     */
    final void toQrActivity() {
        MyCouponsFragment.sChoosingCouponList = new ArrayList<>(choosingCouponList);
        MyCouponQRCodeActivity.toHere(this, COUPON_PAY_REQUEST_CODE);
    }

    /**
     * Totals come from the list coupons matched by id, not from the selection entries. A coupon
     * with duplicates counts selectCount + 1 copies, otherwise one: face 30 with selectCount 2
     * gives 3 coupons and 90. The total is truncated to int, so 99.5 shows as 99. A selected
     * coupon missing from list adds nothing.
     */
    private void setUseText() {
        if (choosingCouponList != null && choosingCouponList.isEmpty()) {
            rlUseCoupon.setVisibility(View.GONE);
            return;
        }
        double total = 0.0;
        int selectCount = 0;
        for (CouponListEntity.OffersBean couponSelect : choosingCouponList) {
            for (CouponListEntity.OffersBean coupon : list) {
                if (coupon.getId() == couponSelect.getId()) {
                    if (coupon.getSameCouponList() != null && !coupon.getSameCouponList().isEmpty()) {
                        total += (coupon.getSelectCount() + 1) * coupon.getOffer().getFaceValue();
                        selectCount += coupon.getSelectCount() + 1;
                    } else {
                        total += coupon.getOffer().getFaceValue();
                        selectCount += 1;
                    }
                    break;
                }
            }
        }
        String text = mContext.getResources().getString(R.string.coupon_shop_use_coupon_count);
        if (selectCount > 1) {
            // Plural form by replacing the word in the resource text; a translation without
            // "Coupon" stays unchanged.
            text = text.replace("Coupon", "Coupons");
        }
        text = String.format(Locale.getDefault(), text, String.valueOf(selectCount), String.valueOf((int) total));
        btnUseCoupon.setText(TextUtils.isEmpty(text) ? "" : text);
        rlUseCoupon.setVisibility(View.VISIBLE);

    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOP_BAR_COUPON_BACK;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Detail screen result: a coupon the user checked there joins the selection.
        if (requestCode == COUPON_REQUEST_CODE && data != null && resultCode == Activity.RESULT_OK) {
            CouponListEntity.OffersBean coupon = data.getParcelableExtra("coupon");
            if (coupon != null && coupon.isChecked()) {
                // Ids already selected are ignored, and a second conditional coupon is refused
                // while one is selected.
                if (!choosingCouponList.isEmpty()) {
                    boolean isCan = true;
                    for (CouponListEntity.OffersBean coupon1 : choosingCouponList) {
                        if (coupon1.getId() == coupon.getId()) {
                            isCan = false;
                            break;
                        }
                    }
                    if (isCan) {
                        int index = getId(coupon.getId());
                        if (index != -1) {
                            if (coupon.getOffer().getCouponNature().isConditionalOffer()) {
                                if (conditionCouponId != -1) {
                                    return;
                                }
                                conditionCouponId = coupon.getId();
                                mAdapter.setConditionCouponId(conditionCouponId);
                            }
                            list.get(index).setChecked(true);
                            choosingCouponList.add(coupon);
                            mAdapter.notifyDataSetChanged();
                            setUseText();
                        }
                    }
                } else {
                    // The coupon has to be in list, because its list entry is the one marked
                    // checked.
                    if (getId(coupon.getId()) == -1) return;
                    boolean isCondition = coupon.getOffer().getCouponNature().isConditionalOffer();
                    // The selection stores the object returned by the detail screen; setUseText
                    // still reads counts from the list entry.
                    choosingCouponList.add(coupon);
                    if (isCondition) {
                        conditionCouponId = coupon.getId();
                        int index = getId(coupon.getId());
                        list.get(index).setChecked(true);
                        mAdapter.setConditionCouponId(conditionCouponId);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        conditionCouponId = -1;
                        int index = getId(coupon.getId());
                        list.get(index).setChecked(true);
                        mAdapter.notifyDataSetChanged();
                    }
                    setUseText();
                }
            }
        } else if (requestCode == COUPON_PAY_REQUEST_CODE && data != null && resultCode == Activity.RESULT_OK) {
            // QR screen result; nothing happens if the host is gone or nothing was selected.
            if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (choosingCouponList == null || choosingCouponList.isEmpty()) {
                return;
            }
            ArrayList<CouponListEntity.OffersBean> couponIds = data.getParcelableArrayListExtra("couponIds");
            // A missing or empty couponIds resets only the coupons that were selected, then asks
            // the host activity to fetch the list again.
            if (couponIds == null || couponIds.isEmpty()) {
                for (CouponListEntity.OffersBean coupon : choosingCouponList) {
                    int index = getId(coupon.getId());
                    if (index != -1) {
                        list.get(index).setChecked(false);
                        list.get(index).setSelectUsed(false);
                        list.get(index).setSelectCount(0);
                    }
                }
                ((CouponListActivity) getActivity()).getCouponList();
            } else {
                // Every coupon's flags are cleared first, and the conditional id is reset whenever
                // list holds a conditional coupon; then only coupons in couponIds are marked
                // checked and used with their returned counts, the last conditional one setting
                // the id again.
                for (CouponListEntity.OffersBean coupon : list) {
                    coupon.setChecked(false);
                    coupon.setSelectUsed(false);
                    coupon.setSelectCount(0);
                    if (coupon.getOffer().getCouponNature().isConditionalOffer()) {
                        conditionCouponId = -1;
                        mAdapter.setConditionCouponId(conditionCouponId);
                    }
                }
                for (CouponListEntity.OffersBean coupon : couponIds) {
                    int index = getId(coupon.getId());
                    if (index != -1) {
                        list.get(index).setChecked(true);
                        list.get(index).setSelectUsed(true);
                        list.get(index).setSelectCount(coupon.getSelectCount());
                        if (list.get(index).getOffer().getCouponNature().isConditionalOffer()) {
                            conditionCouponId = coupon.getId();
                            mAdapter.setConditionCouponId(conditionCouponId);
                        }
                    }
                }
                // The returned coupons replace the selection, so the use bar reflects what the QR
                // screen sent back.
                choosingCouponList.clear();
                choosingCouponList.addAll(couponIds);
                setUseText();
            }
            // Both paths end by handing list back to the adapter to redraw.
            mAdapter.notifyData(list);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter loses its list and its callback before the fragment goes away.
        if (list != null && recyCouponlist != null && mAdapter != null) {
            list.clear();
            mAdapter.notifyData(list);
            mAdapter.setCallback(null);
        }
        if (sChoosingCouponList != null && !sChoosingCouponList.isEmpty()) {
            sChoosingCouponList.clear();
        }
        if (choosingCouponList != null && !choosingCouponList.isEmpty()) {
            choosingCouponList.clear();
        }
        super.onDestroy();
    }

    /**
     * Returns the index in list of the first non-null coupon with this id, or -1; the result is an
     * index, not an id.
     */
    private int getId(long id) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 2;
    }
}
