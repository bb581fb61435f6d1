/*
 * Shows one searchable list of promotions, shops, dining or entertainment brands, chosen by a type
 * string, with location and category filters for the non-promotion types. The caller hands in the
 * source lists through initData, and initView then builds the RecyclerView adapter for the current
 * type and runs filter once. Location and category choices are read from SharedPreferences, and
 * filter re-runs whenever the app bus posts a Bundle whose "key" is "rxKey_filter_shopAndDine".
 * The two pickers are opened as separate fragments with the current lists passed as JSON, and
 * typed keywords go to the adapters through filterWord.
 */
package com.dordetia.myflight.ShopDine.Search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Category.ShopDineCategoriesSearchFragment;
import com.dordetia.myflight.ShopDine.Location.ShopDineLocationSearchFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class ShopDineIntegrationSearchFragment extends _NewAbstractFragment {
    /**
     * Type values, compared with TextUtils.equals against type to pick which list, adapter and
     * saved preferences are used; any other value matches no branch, so no list is built.
     */
    public static final String PROMOTION = "PROMOTION";
    public static final String ENTERTAINMENT = "ENTERTAINMENT";
    public static final String SHOP = "SHOP";
    public static final String DINE = "DINE";

    /**
     * Source lists filled by initData; only the ones for the current type are set, and the rest
     * stay null.
     */
    ArrayList<PromotionListResponseObject> mPromotionList;
    ArrayList<BrandsObject.Brands> mDineList;
    ArrayList<BrandsObject.Brands> mShopList;
    ArrayList<BrandsObject.CategoriesCategory> mCategoryList;
    ArrayList<BrandsObject.Brands> mEntertainmentList;
    /**
     * Areas shared by the location picker, the location label text and the brand adapter, which
     * also receives it.
     */
    ArrayList<BrandsObject.Areas> mLocationList;
    /**
     * Callbacks stored here are attached only when an adapter is next built, so they must be set
     * before initView or a later filter call to take effect.
     */
    FilterResultCallback mPromotionCallback;
    FilterResultCallback mShopAndDineCallback;
    LinearLayoutManager mLLayoutManager;
    RecyclerView mListView;
    CustomTextView noResultTextView, txt_location, txt_category;
    RelativeLayout rel_location, rel_category;
    LinearLayout ll_view_location_categories;
    String type;
    /**
     * Bus subscription handle captured in onSubscribe, so onDestroy can dispose it.
     */
    Disposable mDisposable;

    ShopDineIntegrationSearchAdapter mShopDineSearchAdapter;
    PromotionSearchAdapter mPromotionSearchAdapter;

    /**
     * Receives every event posted on the app bus, delivered on the main thread as set up in
     * onCreate.
     */
    protected Observer<Object> filterSubscribe = new Observer<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
            mDisposable = d;
        }

        @Override
        public void onNext(Object o) {
            // The event is cast to Bundle with no type check before the null check.
            Bundle mReceivedBundle = (Bundle) o;
            if (mReceivedBundle != null) {
                String key = mReceivedBundle.getString("key");
                // Only this key triggers a re-filter; other bus events are ignored.
                if (!TextUtils.isEmpty(key) && key.equals("rxKey_filter_shopAndDine"))
                    filter();
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Both pickers serialise the current lists with Gson and pass a shopDineType of 1, 2 or 3 for
     * shop, dine or entertainment; the promotion type puts no shopDineType in the arguments.
     */
    @SuppressLint("CheckResult")
    private void initListener() {
        // throttleFirst keeps only the first click in each 500 ms window, so a double tap opens
        // the picker once.
        RxView.clicks(rel_location).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            ShopDineLocationSearchFragment shopDineLocationSearchFragment = new ShopDineLocationSearchFragment();
            Bundle args = new Bundle();
            Gson gson = new Gson();
            args.putString("areaObjectList", gson.toJson(mLocationList));
            if (TextUtils.equals(type, SHOP))
                args.putInt("shopDineType", 1);
            else if (TextUtils.equals(type, DINE))
                args.putInt("shopDineType", 2);
            else if (TextUtils.equals(type, ENTERTAINMENT))
                args.putInt("shopDineType", 3);
            shopDineLocationSearchFragment.setArguments(args);
            // Clicks can arrive after the fragment is detached, so a null activity skips the
            // navigation.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).addFragmentWithHideCurrentFragment(shopDineLocationSearchFragment);
            }
        });

        RxView.clicks(rel_category).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            ShopDineCategoriesSearchFragment shopDineCategoriesSearchFragment = new ShopDineCategoriesSearchFragment();
            Bundle args = new Bundle();
            Gson gson = new Gson();
            args.putString("categoriesObjectList", gson.toJson(mCategoryList));
            if (TextUtils.equals(type, SHOP))
                args.putInt("shopDineType", 1);
            else if (TextUtils.equals(type, DINE))
                args.putInt("shopDineType", 2);
            else if (TextUtils.equals(type, ENTERTAINMENT))
                args.putInt("shopDineType", 3);
            shopDineCategoriesSearchFragment.setArguments(args);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).addFragment(shopDineCategoriesSearchFragment);
            }
        });
    }

    /**
     * Completes the bus observer, disposes its subscription and drops both callbacks, so no filter
     * event or callback fires after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filterSubscribe != null)
            filterSubscribe.onComplete();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (mPromotionCallback != null) {
            mPromotionCallback = null;
        }
        if (mShopAndDineCallback != null) {
            mShopAndDineCallback = null;
        }
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_SHOP_DINE_KEYWORD_SEARCH_NEW;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    /**
     * The type comes from the arguments, so the fragment must be created with a Bundle holding
     * "type"; a missing Bundle throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
        Observable<Object> observable = MainBus.getInstance()
                .getBusObservable();
        // The bus is subscribed on a new thread and delivered on the main thread, because filter
        // touches views.
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filterSubscribe);
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_dine_integration_search, container, false);
    }

    /**
     * Looks up the views, then builds the unfiltered list for the current type and sets
     * curFraCategory, which is also sent along with the search-keyword upload and given to the
     * brand adapter.
     */
    @Override
    protected void initView(View view) {
        noResultTextView = (CustomTextView) view.findViewById(R.id.tv_fragment_shop);
        mListView = (RecyclerView) view.findViewById(R.id.lv_fragment_shop);
        ll_view_location_categories = (LinearLayout) view.findViewById(R.id.ll_view_location_categories);
        txt_location = (CustomTextView) view.findViewById(R.id.tv_view_shop_location);
        txt_category = (CustomTextView) view.findViewById(R.id.tv_view_shop_categories);
        rel_location = (RelativeLayout) view.findViewById(R.id.rl_view_shop_location);
        rel_category = (RelativeLayout) view.findViewById(R.id.rl_view_shop_categories);

        // The location and category bar is hidden only for promotions, since filter never filters
        // promotions.
        if (TextUtils.equals(type, PROMOTION)) {
            ll_view_location_categories.setVisibility(View.GONE);
            curFraCategory = "Promotion";
            setPromotionList();
        } else if (TextUtils.equals(type, SHOP)) {
            ll_view_location_categories.setVisibility(View.VISIBLE);
            curFraCategory = "Shop";
            setList(mShopList);
        } else if (TextUtils.equals(type, DINE)) {
            ll_view_location_categories.setVisibility(View.VISIBLE);
            curFraCategory = "Dine";
            setList(mDineList);
        } else if (TextUtils.equals(type, ENTERTAINMENT)) {
            ll_view_location_categories.setVisibility(View.VISIBLE);
            curFraCategory = "Entertainment";
            setList(mEntertainmentList);
        }
        // Listeners are bound after the views exist, and filter then replaces the unfiltered list
        // whenever saved location and category choices exist.
        initListener();
        filter();
    }

    /**
     * Copies the given lists into new ArrayLists for the given type only, so later changes to the
     * caller's lists are not seen here. Brands, areas and categories are ignored for promotions,
     * and the promotion list is ignored for the other types.
     */
    public void initData(String type, ArrayList<PromotionListResponseObject> promotionListResponseObject, ArrayList<BrandsObject.Brands> brands, ArrayList<BrandsObject.CategoriesCategory> categories, ArrayList<BrandsObject.Areas> areas) {
        this.type = type;
        if (TextUtils.equals(type, PROMOTION)) {
            mPromotionList = new ArrayList<>();
            mPromotionList.addAll(promotionListResponseObject);
        } else if (TextUtils.equals(type, SHOP)) {
            mShopList = new ArrayList<>();
            mShopList.addAll(brands);
            mLocationList = new ArrayList<>();
            mLocationList.addAll(areas);
            mCategoryList = new ArrayList<>();
            mCategoryList.addAll(categories);
        } else if (TextUtils.equals(type, DINE)) {
            mDineList = new ArrayList<>();
            mDineList.addAll(brands);
            mLocationList = new ArrayList<>();
            mLocationList.addAll(areas);
            mCategoryList = new ArrayList<>();
            mCategoryList.addAll(categories);
        } else if (TextUtils.equals(type, ENTERTAINMENT)) {
            mEntertainmentList = new ArrayList<>();
            mEntertainmentList.addAll(brands);
            mLocationList = new ArrayList<>();
            mLocationList.addAll(areas);
            mCategoryList = new ArrayList<>();
            mCategoryList.addAll(categories);
        }
    }

    /**
     * Rebuilds the visible list from the full source list and the saved location and category
     * choices, then refreshes the two filter labels. For promotions it only rebuilds the promotion
     * list. It returns early when the source list for the type is null or the fragment has no
     * activity.
     */
    public void filter() {
        ArrayList<BrandsObject.Brands> list = new ArrayList<>();
        ArrayList<Integer> locations = null;
        ArrayList<Integer> shopCategory = null;
        if (TextUtils.equals(type, PROMOTION)) {
            if (mPromotionList != null) {
                if (getActivity() == null) {
                    return;
                }
                setPromotionList();
            } else {
                return;
            }
        } else if (TextUtils.equals(type, SHOP)) {
            if (mShopList != null) {
                if (getActivity() == null) {
                    return;
                }
                // Get the full list and all setting.
                list.clear();
                list.addAll(mShopList);
                // All three brand types read the same saved location selection, but each type has
                // its own saved category selection.
                locations = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
                shopCategory = SharedPreferencesUtils.getShopCategoriesSearchHistory(getActivity());
            } else {
                return;
            }
        } else if (TextUtils.equals(type, DINE)) {
            if (mDineList != null) {
                if (getActivity() == null) {
                    return;
                }
                list.clear();
                list.addAll(mDineList);
                locations = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
                shopCategory = SharedPreferencesUtils.getDineCategoriesSearchHistory(getActivity());
            } else {
                return;
            }
        } else if (TextUtils.equals(type, ENTERTAINMENT)) {
            if (mEntertainmentList != null) {
                if (getActivity() == null) {
                    return;
                }
                list.clear();
                list.addAll(mEntertainmentList);
                locations = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
                shopCategory = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getActivity());
            } else {
                return;
            }
        }

        // If either saved selection is null, the list built by initView stays as it is and only
        // the labels are refreshed.
        if (locations != null && shopCategory != null) {

            //filter location (4: restricted area, 5: non-restricted area)
            ArrayList<BrandsObject.Brands> filterList = new ArrayList<>();
            // Brands are kept in their original order, each at most once, and the inner loop stops
            // at the first matching shop. A brand with no shops never enters the loop and is
            // always dropped.
            for (BrandsObject.Brands o : list) {
                for (int i = 0; i < o.shops.size(); i++) {
                    // Area ids 4 and 5 mark restricted and non-restricted areas. If both are
                    // chosen and nothing else, every brand with at least one shop is kept; if
                    // other ids are chosen too, a shop's area_id must be in the selection.
                    if (locations.contains(4) && locations.contains(5)) {
                        if (locations.size() == 2) {
                            if (!filterList.contains(o)) {
                                filterList.add(o);
                                break;
                            }
                        } else {
                            if (locations.contains(o.shops.get(i).area_id)) {
                                if (!filterList.contains(o)) {
                                    filterList.add(o);
                                    break;
                                }
                            }
                        }
                    } else if (locations.contains(4) && !locations.contains(5)) {
                        if (locations.contains(o.shops.get(i).area_id) && o.shops.get(i).restricted) {
                            if (!filterList.contains(o)) {
                                filterList.add(o);
                                break;
                            }
                        } else if (o.shops.get(i).restricted) {
                            if (!filterList.contains(o)) {
                                filterList.add(o);
                                break;
                            }
                        }
                    } else if (locations.contains(5) && !locations.contains(4)) {
                        if (locations.contains(o.shops.get(i).area_id) && !o.shops.get(i).restricted) {
                            if (!filterList.contains(o)) {
                                filterList.add(o);
                                break;
                            }
                        } else if (!o.shops.get(i).restricted) {
                            if (!filterList.contains(o)) {
                                filterList.add(o);
                                break;
                            }
                        }
                    } else {
                        if (locations.contains(o.shops.get(i).area_id)) {
                            if (!filterList.contains(o)) {
                                filterList.add(o);
                                break;
                            }
                        }
                    }
                }
            }

            //filter categories
            for (Iterator<BrandsObject.Brands> iterator = filterList.iterator(); iterator.hasNext(); ) {
                BrandsObject.Brands o = iterator.next();
                Boolean isRemove = true;
                for (int i = 0; i < o.categories.size(); i++) {
                    if (shopCategory.contains(o.categories.get(i))) {
                        if (filterList.contains(o)) {
                            isRemove = false;
                        }
                    }
                }
                if (isRemove) {
                    iterator.remove();
                }
            }

            // A new adapter is built from the filtered result, so a result with no brands shows
            // the no-result text.
            setList(filterList);
        }
        setLocationCategoryText();
    }

    /**
     * Writes the chosen locations and categories into the two labels. For the promotion type both
     * selections stay null, so both labels show the "all" text.
     */
    public void setLocationCategoryText() {

        if (getActivity() == null) {
            return;
        }

        ArrayList<Integer> index = null;
        ArrayList<Integer> catIndex = null;

        if (TextUtils.equals(type, SHOP)) {
            index = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
            catIndex = SharedPreferencesUtils.getShopCategoriesSearchHistory(getActivity());
        } else if (TextUtils.equals(type, DINE)) {
            index = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
            catIndex = SharedPreferencesUtils.getDineCategoriesSearchHistory(getActivity());
        } else if (TextUtils.equals(type, ENTERTAINMENT)) {
            index = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
            catIndex = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getActivity());
        }

        if (index != null) {
            // 999 stands for "all"
            if (index.contains(999)) {
                txt_location.setText(getActivity().getString(R.string.all_location));
            } else {
                // Area names are listed in mLocationList order, then the restricted and
                // non-restricted labels for 4 and 5. For example, a selection of [12, 4] where
                // area 12 is named "Gate A" gives "Gate A," followed by the restricted-area
                // string.
                ArrayList<String> listLocation = new ArrayList<>();
                for (int i = 0; i < mLocationList.size(); i++) {
                    if (index.contains(mLocationList.get(i).id)) {
                        listLocation.add(mLocationList.get(i).name);
                    }
                }
                if (index.contains(4)) {
                    listLocation.add(getActivity().getResources().getString(R.string.restricted_area));
                }
                if (index.contains(5)) {
                    listLocation.add(getActivity().getResources().getString(R.string.non_restricted_area));
                }
                // An empty selection that matches nothing gives an empty label rather than the
                // "all" text.
                txt_location.setText(TextUtils.join(",", listLocation));
            }
        } else {
            txt_location.setText(getActivity().getString(R.string.all_location));
        }

        ArrayList<String> arraylist = new ArrayList<>();

        // Category names follow mCategoryList order and are joined with commas, in the same way as
        // the locations.
        if (catIndex != null) {
            if (catIndex.contains(999)) {
                txt_category.setText(getActivity().getString(R.string.all_categories));
            } else {
                for (int i = 0; i < mCategoryList.size(); i++) {
                    if (catIndex.contains(mCategoryList.get(i).id)) {
                        try {
                            arraylist.add(mCategoryList.get(i).name);
                        } catch (Exception e) {

                        }
                    }
                }
                txt_category.setText(TextUtils.join(",", arraylist));
            }
        } else {
            txt_category.setText(getActivity().getString(R.string.all_categories));
        }
    }

    /**
     * Rebuilds the promotion adapter each time it runs, which is from both initView and filter. It
     * then applies the saved search keyword, reports a search-keyword record for the current
     * category to MainActivity, and attaches the promotion callback if one was set.
     */
    private void setPromotionList() {
        // Visibility depends on the unfiltered list size, so a keyword that matches nothing still
        // leaves the list visible.
        if (mPromotionList != null && mPromotionList.size() > 0) {
            updateLayout(true);
        } else {
            updateLayout(false);
        }

        mPromotionSearchAdapter = new PromotionSearchAdapter(getActivity(), mPromotionList, LocaleManger.getCurrentLanguage(getActivity(), 0), this);

        mLLayoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(mLLayoutManager);
        mListView.setAdapter(mPromotionSearchAdapter);
        mListView.setItemAnimator(new DefaultItemAnimator());
        // The saved keyword is applied right away, so a rebuilt list keeps the text the user last
        // searched for.
        mPromotionSearchAdapter.filterList(SharedPreferencesUtils.getShopAndDineSearchKeyWord(mContext));

        ((MainActivity) getActivity()).uploadRecordSearchKeyword(curFraCategory, false, "");

        if (mPromotionCallback != null && mPromotionSearchAdapter != null) {
            mPromotionSearchAdapter.setFilterCallback(mPromotionCallback);
        }

    }

    /**
     * Same rebuild as setPromotionList for brand lists, passing mLocationList and curFraCategory
     * to the adapter; unlike the promotion path, it records no search keyword.
     */
    private void setList(ArrayList<BrandsObject.Brands> list) {
        // A null list counts as empty and shows the no-result text, while the adapter is still
        // built with the null list.
        if (list != null && list.size() > 0) {
            updateLayout(true);
        } else {
            updateLayout(false);
        }

        mShopDineSearchAdapter = new ShopDineIntegrationSearchAdapter(getActivity(), list, mLocationList, LocaleManger.getCurrentLanguage(getActivity(), 0), this, curFraCategory);

        mLLayoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(mLLayoutManager);
        mListView.setAdapter(mShopDineSearchAdapter);
        mListView.setItemAnimator(new DefaultItemAnimator());
        mShopDineSearchAdapter.filterList(SharedPreferencesUtils.getShopAndDineSearchKeyWord(mContext));

        if (mShopAndDineCallback != null && mShopDineSearchAdapter != null) {
            mShopDineSearchAdapter.setFilterCallback(mShopAndDineCallback);
        }

    }

    /**
     * Sends the keyword to every adapter that has been built, so after a type switch an older
     * adapter may also receive it.
     */
    public void filterWord(String filterWord) {
        if (mPromotionSearchAdapter != null)
            mPromotionSearchAdapter.filterList(filterWord);

        if (mShopDineSearchAdapter != null)
            mShopDineSearchAdapter.filterList(filterWord);
    }

    /**
     * Shows either the list or the no-result text, never both.
     */
    public void updateLayout(Boolean show) {
        if (show) {
            noResultTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            noResultTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Stored only; it reaches the promotion adapter the next time setPromotionList runs.
     */
    public void setPromotionCallback(FilterResultCallback filterCallback) {
        mPromotionCallback = filterCallback;
    }

    /**
     * Stored only; it reaches the brand adapter the next time setList runs, for example on the
     * next filter event.
     */
    public void setShopAndDineCallback(FilterResultCallback filterCallback) {
        mShopAndDineCallback = filterCallback;
    }
}
