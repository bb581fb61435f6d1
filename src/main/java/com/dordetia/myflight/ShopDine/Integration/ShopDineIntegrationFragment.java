/*
 * Shows one kind of brand list (shop, dine or entertainment, chosen by the "type" string) and
 * narrows it by location and category selections kept in shared preferences. initData supplies the
 * brand, area and category lists, and onCreate reads the type from the fragment arguments and
 * subscribes to the app-wide bus. initView shows the unfiltered list, wires the filter rows and
 * runs filter. filter reads the saved selections, keeps matching brands and pushes them through
 * setList into a single adapter, then relabels the filter rows. Each bus event with the filter key
 * reruns filter, so changes made in the search screens are picked up.
 */
package com.dordetia.myflight.ShopDine.Integration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.FastScrollRecyclerViewItemDecoration;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Category.ShopDineCategoriesSearchFragment;
import com.dordetia.myflight.ShopDine.Location.ShopDineLocationSearchFragment;
import com.dordetia.myflight.ShopDine.MapIndex;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class ShopDineIntegrationFragment extends _NewAbstractFragment {

  /**
   * The type constants are compared with TextUtils.equals, so a null or unknown type matches no
   * branch and leaves the list unset.
   */
  public final static String SHOP = "SHOP";
  public final static String DINE = "DINE";
  public final static String ENTERTAINMENT = "ENTERTAINMENT";

  ImageView img_banner;
  CustomTextView noResultTextView;
  RecyclerView mListView;
  RelativeLayout rel_location;
  RelativeLayout rel_category;
  CustomTextView txt_location;
  CustomTextView txt_category;
  LinearLayoutManager mLLayoutManager;
  ShopDineIntegrationAdapter shopDineIntegrationAdapter;
  /**
   * Reused for every list: setList asks it for a fresh brand index each time the adapter is built
   * or updated.
   */
  MapIndex mIndex = new MapIndex();

  String type;

  /**
   * Only the list matching the current type is filled by initData; the other two stay null.
   */
  ArrayList<BrandsObject.Brands> mShopList;
  ArrayList<BrandsObject.Brands> mDineList;
  ArrayList<BrandsObject.Brands> mEntertainmentList;
  ArrayList<BrandsObject.Areas> mLocationList;
  ArrayList<BrandsObject.CategoriesCategory> mCategoryList;
  /**
   * Holds the bus subscription handed over in onSubscribe, so onDestroy can dispose it.
   */
  private Disposable mDisposable;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    type = getArguments().getString("type");
    // The bus is subscribed on a new thread but observed on the main thread, so filter, which
    // touches views, runs on the UI thread.
    MainBus.getInstance().getBusObservable()
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(filterSubscribe);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (filterSubscribe != null) {
      filterSubscribe.onComplete();
    }
    // Disposing here ends the bus subscription; without it, later filter events would still reach
    // this fragment after it is destroyed.
    if (mDisposable != null) {
      mDisposable.dispose();
    }
  }

  protected io.reactivex.Observer<Object> filterSubscribe = new io.reactivex.Observer<Object>() {

    @Override
    public void onSubscribe(Disposable d) {
      mDisposable = d;
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(Object event) {
      // Only a Bundle whose "key" is exactly "rxKey_filter_shopAndDine" triggers filtering; a null
      // bundle or an empty or different key is ignored.
      Bundle bundle = (Bundle) event;
      if (bundle != null) {
        String tempKey = bundle.getString("key");
        if (!TextUtils.isEmpty(tempKey)) {
          if (tempKey.equals("rxKey_filter_shopAndDine")) {
            filter();
          }
        }
      }
    }

    @Override
    public void onComplete() {

    }
  };


  @Override
  protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_shop_dine_integration, container, false);
  }

  @Override
  protected void initView(View view) {
    noResultTextView = view.findViewById(R.id.tv_fragment_shop);
    mListView = view.findViewById(R.id.lv_fragment_shop);
    img_banner = view.findViewById(R.id.iv_shop_banner);
    txt_location = view.findViewById(R.id.tv_view_shop_location);
    txt_category = view.findViewById(R.id.tv_view_shop_categories);
    rel_location = view.findViewById(R.id.rl_view_shop_location);
    rel_category = view.findViewById(R.id.rl_view_shop_categories);

    // The full list is shown first; filter, called at the end, replaces it only when both saved
    // selections exist.
    if (TextUtils.equals(type, SHOP)) {
      curFraCategory = "Shop";
      setList(mShopList);
      // The banner image is set only for SHOP.
      setBannerImageResource();
    } else if (TextUtils.equals(type, DINE)) {
      curFraCategory = "Dine";
      setList(mDineList);
    } else if (TextUtils.equals(type, ENTERTAINMENT)) {
      curFraCategory = "Entertainment";
      setList(mEntertainmentList);
    }

    initListener();
    filter();
  }

  @SuppressLint("CheckResult")
  private void initListener() {
    img_banner.setOnClickListener((v) -> {
      Uri uri;
      // Picks the store link by language code: "tc" and "sc" get their own store parameter, any
      // other language the English one; the link is opened with ACTION_VIEW.
      if (LocaleManger.getCurrentLanguage(getContext(),0).equals("tc")) {
        uri = Uri.parse("http://www.terminal-store.example/?___store=zh_hant_hk&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");
      } else if (LocaleManger.getCurrentLanguage(getContext(),0).equals("sc")) {
        uri = Uri.parse("http://www.terminal-store.example/?___store=zh_hans_cn&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");
      } else {
        uri = Uri.parse("http://www.terminal-store.example/?___store=en_hk&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");
      }
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(uri);
      startActivity(intent);
    });

    // throttleFirst drops taps within 500 ms of the first one, so a quick double tap opens the
    // search screen once, not twice.
    RxView.clicks(rel_location)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .subscribe((b) -> {
          ShopDineLocationSearchFragment shopDineFilterOptionFragment = new ShopDineLocationSearchFragment();
          Bundle bundle = new Bundle();
          Gson gson = new Gson();
          // The area list goes to the search screen as a Gson JSON string, since a Bundle cannot
          // hold the objects directly.
          bundle.putString("areaObjectList", gson.toJson(mLocationList));
          // The search screen gets the type as a number: SHOP is 1, DINE 2, ENTERTAINMENT 3; an
          // unknown type puts no number.
          if (TextUtils.equals(type, SHOP)) {
            bundle.putInt("shopDineType", 1);
          } else if (TextUtils.equals(type, DINE)) {
            bundle.putInt("shopDineType", 2);
          } else if (TextUtils.equals(type, ENTERTAINMENT)) {
            bundle.putInt("shopDineType", 3);
          }
          shopDineFilterOptionFragment.setArguments(bundle);
          if (getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(shopDineFilterOptionFragment);
          }
        });

    RxView.clicks(rel_category)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .subscribe((b) -> {
          ShopDineCategoriesSearchFragment shopDineFilterOptionFragment = new ShopDineCategoriesSearchFragment();
          Bundle bundle = new Bundle();
          Gson gson = new Gson();
          // Same as the location row, but the category list is serialised under
          // "categoriesObjectList".
          bundle.putString("categoriesObjectList", gson.toJson(mCategoryList));
          if (TextUtils.equals(type, SHOP)) {
            bundle.putInt("shopDineType", 1);
          } else if (TextUtils.equals(type, DINE)) {
            bundle.putInt("shopDineType", 2);
          } else if (TextUtils.equals(type, ENTERTAINMENT)) {
            bundle.putInt("shopDineType", 3);
          }
          shopDineFilterOptionFragment.setArguments(bundle);
          if (getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(shopDineFilterOptionFragment);
          }
        });
  }

  private void setBannerImageResource() {

    int drawableRes = R.drawable.hkshop_image_en;
    if (LocaleManger.getCurrentLanguage(getContext(),0).equals("tc")) {
      drawableRes = R.drawable.hkshop_image_tc;
    } else if (LocaleManger.getCurrentLanguage(getContext(),0).equals("sc")) {
      drawableRes = R.drawable.hkshop_image_sc;
    }
    img_banner.setImageResource(drawableRes);
  }

  @Override
  protected int setTopToolBar() {
    return CoreData.TOPBAR_SHOP_DINE;
  }

  @Override
  protected int setShowBottomBarIndex() {
    return 3;
  }

  /**
   * Copies the given lists into new ArrayLists, so later changes to the caller's lists do not
   * reach this fragment. Brands go into the list for the given type only; areas and categories are
   * kept for every type.
   */
  public void initData(String type, ArrayList<BrandsObject.Brands> brands,
      ArrayList<BrandsObject.CategoriesCategory> categories,
      ArrayList<BrandsObject.Areas> areas) {
    this.type = type;

    if (TextUtils.equals(type, SHOP)) {
      mShopList = new ArrayList<>();
      mShopList.addAll(brands);
    } else if (TextUtils.equals(type, DINE)) {
      mDineList = new ArrayList<>();
      mDineList.addAll(brands);
    } else if (TextUtils.equals(type, ENTERTAINMENT)) {
      mEntertainmentList = new ArrayList<>();
      mEntertainmentList.addAll(brands);
    }

    mLocationList = new ArrayList<>();
    mLocationList.addAll(areas);

    mCategoryList = new ArrayList<>();
    mCategoryList.addAll(categories);
  }

  /**
   * Returns early when the list for the type is null or the fragment has no activity. All three
   * types read the same shop location history but a type-specific category history. If either
   * history is null, the shown list is left as it was and only the labels are refreshed.
   */
  public void filter() {
    ArrayList<BrandsObject.Brands> allList = new ArrayList<>();
    ArrayList<BrandsObject.Brands> list = new ArrayList<>();
    ArrayList<Integer> locationFilter = null;
    ArrayList<Integer> categoryFilter = null;
    if (TextUtils.equals(type, SHOP)) {
      if (mShopList == null || getActivity() == null) {
        return;
      }
      allList.clear();
      allList.addAll(mShopList);
      locationFilter = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
      categoryFilter = SharedPreferencesUtils.getShopCategoriesSearchHistory(getActivity());
    } else if (TextUtils.equals(type, DINE)) {
      if (mDineList == null || getActivity() == null) {
        return;
      }
      allList.clear();
      allList.addAll(mDineList);
      locationFilter = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
      categoryFilter = SharedPreferencesUtils.getDineCategoriesSearchHistory(getActivity());
    } else if (TextUtils.equals(type, ENTERTAINMENT)) {
      if (mEntertainmentList == null || getActivity() == null) {
        return;
      }
      allList.clear();
      allList.addAll(mEntertainmentList);
      locationFilter = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
      categoryFilter = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getActivity());
    }
    if (locationFilter != null && categoryFilter != null) {
      // Location ids 4 and 5 select shops in the restricted and non-restricted area
      for (BrandsObject.Brands brand : allList) {
        // A brand is added once, on its first shop that matches; break stops the scan of that
        // brand's shops. Example: shops (area 2, restricted) and (area 3, not restricted) with
        // locationFilter [5]: the first shop fails all three tests, the second passes the third
        // and the brand is added.
        for (int i = 0; i < brand.shops.size(); i++) {
          if (locationFilter.contains(brand.shops.get(i).area_id)
              && !list.contains(brand)) {
            list.add(brand);
            break;
          } else if (locationFilter.contains(4)
              && brand.shops.get(i).restricted
              && !list.contains(brand)) {
            list.add(brand);
            break;
          } else if (locationFilter.contains(5)
              && !brand.shops.get(i).restricted
              && !list.contains(brand)) {
            list.add(brand);
            break;
          }
        }
      }

      // Keep only brands having at least one of the selected categories
      Iterator<BrandsObject.Brands> iterator = list.iterator();
      // Removes, through the iterator, each brand with no category in categoryFilter. Example:
      // categories [7, 9] with filter [9] sets temp false, so the brand stays; with filter [3] it
      // is removed.
      while (iterator.hasNext()) {
        BrandsObject.Brands brand = iterator.next();
        Boolean temp = true;
        for (int j = 0; j < brand.categories.size(); j++) {
          if (categoryFilter.contains(brand.categories.get(j)) && list.contains(brand)) {
            temp = false;
          }
        }
        if (temp) {
          iterator.remove();
        }
      }

      // Applies the filtered list even when empty, which shows the no-result text.
      setList(list);
    }
    setLocationCategoryText();
  }

  /**
   * Rebuilds the two row labels from the same saved selections that filter reads, so labels and
   * list agree. A null selection shows the "all" text.
   */
  public void setLocationCategoryText() {
    if (getActivity() == null) {
      return;
    }
    ArrayList<Integer> locationFilter = null;
    ArrayList<Integer> categoryFilter = null;
    if (TextUtils.equals(type, SHOP)) {
      locationFilter = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
      categoryFilter = SharedPreferencesUtils.getShopCategoriesSearchHistory(getActivity());
    } else if (TextUtils.equals(type, DINE)) {
      locationFilter = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
      categoryFilter = SharedPreferencesUtils.getDineCategoriesSearchHistory(getActivity());
    } else if (TextUtils.equals(type, ENTERTAINMENT)) {
      locationFilter = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
      categoryFilter = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getActivity());
    }
    // 999 stands for "all"
    if (locationFilter != null) {
      if (locationFilter.contains(999)) {
        txt_location.setText(getActivity().getString(R.string.all_location));
      } else {
        ArrayList<String> filterString = new ArrayList<>();
        // Area names appear in mLocationList order, not selection order, joined with commas; the
        // restricted and non-restricted labels follow them. Example: selection [1, 4] where area 1
        // is named "A" gives "A," followed by the restricted-area text.
        for (int i = 0; i < mLocationList.size(); i++) {
          if (locationFilter.contains(mLocationList.get(i).id)) {
            filterString.add(mLocationList.get(i).name);
          }
        }
        if (locationFilter.contains(4)) {
          filterString.add(getActivity().getResources().getString(R.string.restricted_area));
        }
        if (locationFilter.contains(5)) {
          filterString.add(getActivity().getResources().getString(R.string.non_restricted_area));
        }
        txt_location.setText(TextUtils.join(",", filterString));
      }
    } else {
      txt_location.setText(getActivity().getString(R.string.all_location));
    }

    ArrayList<String> filterString = new ArrayList<>();
    if (categoryFilter != null) {
      if (categoryFilter.contains(999)) {
        txt_category.setText(getActivity().getString(R.string.all_categories));
      } else {
        // As with locations, category names follow mCategoryList order; a selection matching no
        // category yields an empty label.
        for (int i = 0; i < mCategoryList.size(); i++) {
          if (categoryFilter.contains(mCategoryList.get(i).id)) {
            try {
              filterString.add(mCategoryList.get(i).name);
            } catch (Exception e) {
            }
          }
        }
        txt_category.setText(TextUtils.join(",", filterString));
      }
    } else {
      txt_category.setText(getActivity().getString(R.string.all_categories));
    }
  }

  /**
   * Shows the list, and the no-result text only when list is null or empty.
   */
  private void setList(ArrayList<BrandsObject.Brands> list) {
    // The no-result text shows for a null or empty list, while the list view stays visible in both
    // cases.
    noResultTextView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
    mListView.setVisibility(View.VISIBLE);
    // The adapter, layout manager, fast-scroll decoration and animator are created once; later
    // calls only pass the new list, area list and index to updateList, so decorations are not
    // added twice.
    if (shopDineIntegrationAdapter == null) {
      shopDineIntegrationAdapter = new ShopDineIntegrationAdapter(getActivity(),
          list, mLocationList, LocaleManger.getCurrentLanguage(getActivity(),0),
          mIndex.setBrandsIndex(list), curFraCategory);
      mLLayoutManager = new LinearLayoutManager(getActivity());
      mListView.setLayoutManager(mLLayoutManager);
      mListView.setAdapter(shopDineIntegrationAdapter);
      final FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(
          getContext());
      mListView.addItemDecoration(decoration);
      mListView.setItemAnimator(new DefaultItemAnimator());
    } else {
      shopDineIntegrationAdapter
          .updateList(list, mLocationList, mIndex.setBrandsIndex(list));
    }
  }

}
