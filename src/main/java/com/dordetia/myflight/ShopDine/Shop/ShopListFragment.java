/*
 * Shows a filterable list of shop brands in a RecyclerView, under a banner picked by the current
 * language and two buttons that open location and category search screens. On the first
 * onCreateView the layout is inflated, views and listeners are wired, and getObject copies the
 * shared static lists from ShopDineFragment. It then runs filter(), which narrows brands by the
 * saved location history and then by the saved category history, refreshes the two filter labels
 * and rebuilds the adapter with a new fast-scroll index. Later onCreateView calls reuse the cached
 * view and only reload the banner. The search screens get the current lists as Gson JSON in a
 * Bundle and are pushed through MainActivity, and none opens while shopObjectList is null.
 */
package com.dordetia.myflight.ShopDine.Shop;

import android.annotation.TargetApi;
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.FastScrollRecyclerViewItemDecoration;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.MapIndex;
import com.dordetia.myflight.ShopDine.Search.ShopDineCategoriesSearchFragment;
import com.dordetia.myflight.ShopDine.Search.ShopDineLocationSearchFragment;
import com.dordetia.myflight.ShopDine.Search.ShopKeywordSearchFragment;
import com.dordetia.myflight.ShopDine.ShopDineFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject.Areas;
import com.dordetia.myflight.Utils.object.BrandsObject.Brands;
import com.dordetia.myflight.Utils.object.BrandsObject.CategoriesCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopListFragment extends _AbstractFragment {
    /**
     * Cached across onCreateView calls so the layout is inflated and wired only once per fragment
     * instance.
     */
    View rootView;
    RecyclerView shopListView;
    CustomTextView locationTextview, categoryTextview;
    ImageView shopbannerImageView;
    CustomTextView noResultTextview;
    RelativeLayout btn_locationSearch, btn_categoriesSearch;
    ShopListAdapter shopListAdapter;
    /**
     * Kept so the previous fast-scroll decoration can be removed before a new one is added;
     * otherwise each rebuild would stack another one.
     */
    FastScrollRecyclerViewItemDecoration fastScrollDecoration;
    RecyclerView.LayoutManager linearLayoutManager;

    ArrayList<Areas> areaObjectList;
    /**
     * Null means the shared data has not arrived; the search buttons and keyword search check this
     * and do nothing while it is null.
     */
    ArrayList<Brands> shopObjectList;
    ArrayList<CategoriesCategory> categoriesObjectList;

    /**
     * Supplies the index argument of each adapter: setDefaultIndexes for the empty start-up
     * adapter, setBrandsIndex for each filtered list.
     */
    MapIndex mIndex = new MapIndex();
    /**
     * Sent as "shopDineType" in every search Bundle; this screen always uses 1.
     */
    int shopDineType = 1;

    @Override
    protected int setShowBottomBarIndex() {
        return 2;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_SHOP_DINE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop_list, container, false);
            // Cleared before getObject reassigns it, so a null static list in ShopDineFragment
            // leaves the buttons inert and filter() skipping its work.
            shopObjectList = null;
            findView(rootView);
            getObject();
        } else {
            // A View can have only one parent, so the cached view must be detached from its old
            // container before it is returned again; otherwise adding it would throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            setBannerImageResource();
        }
        return rootView;
    }

    /**
     * Takes the static lists by reference, not as copies, so later changes to them are seen here,
     * then filters at once; findView must run first because filter writes to its views.
     */
    public void getObject() {
        shopObjectList = ShopDineFragment.shopObject;
        categoriesObjectList = ShopDineFragment.shopCategoriesObjectList;
        areaObjectList = ShopDineFragment.areaObjectList;

        filter();
    }

    public void setTestObj() {

    }

    public void findView(View view) {

        shopListView = (RecyclerView) view.findViewById(R.id.lv_fragment_shop);
        locationTextview = (CustomTextView) view.findViewById(R.id.tv_view_shop_location);
        categoryTextview = (CustomTextView) view.findViewById(R.id.tv_view_shop_categories);
        shopbannerImageView = (ImageView) view.findViewById(R.id.iv_shop_banner);
        noResultTextview = (CustomTextView) view.findViewById(R.id.tv_fragment_shop);

        btn_locationSearch = (RelativeLayout) view.findViewById(R.id.rl_view_shop_location);
        btn_categoriesSearch = (RelativeLayout) view.findViewById(R.id.rl_view_shop_categories);

        setBannerImageResource();
        // The banner opens a store page in an external app through ACTION_VIEW; the language code
        // "tc", "sc" or anything else picks one of three URLs.
        shopbannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri content_url = null;
                if (LocaleManger.getCurrentLanguage(getContext(), 0).equals("tc"))
                    content_url = Uri.parse("http://www.retail-portal.example/?___store=zh_hant_hk&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");
                else if (LocaleManger.getCurrentLanguage(getContext(), 0).equals("sc"))
                    content_url = Uri.parse("http://www.retail-portal.example/?___store=zh_hans_cn&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");
                else
                    content_url = Uri.parse("http://www.retail-portal.example/?___store=en_hk&utm_source=My%20Flight%20app&utm_medium=Menu%20button&utm_term=Awareness");
                if (content_url != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
        btn_locationSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopObjectList != null) {
                    // Sets the shared static type on ShopKeywordSearchFragment before the location
                    // screen opens, and also passes the type in the Bundle.
                    ShopKeywordSearchFragment.shopDineType = 1;
                    ShopDineLocationSearchFragment shopDineLocationSearchFragment = new ShopDineLocationSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("areaObjectList", new Gson().toJson(areaObjectList));
                    bundle.putInt("shopDineType", shopDineType);
                    shopDineLocationSearchFragment.setArguments(bundle);
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).addFragment(shopDineLocationSearchFragment);
                }
            }
        });

        btn_categoriesSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopObjectList != null) {
                    ShopKeywordSearchFragment.shopDineType = 1;
                    ShopDineCategoriesSearchFragment shopDineCategoriesSearchFragment = new ShopDineCategoriesSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("categoriesObjectList", new Gson().toJson(categoriesObjectList));
                    bundle.putInt("shopDineType", shopDineType);
                    shopDineCategoriesSearchFragment.setArguments(bundle);
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).addFragment(shopDineCategoriesSearchFragment);
                }
            }
        });

        linearLayoutManager = new LinearLayoutManager(getActivity());
        shopListView.setLayoutManager(linearLayoutManager);
        // Start-up adapter with null brand and area lists, so the list shows nothing until
        // filter() calls setList with real data.
        shopListAdapter = new ShopListAdapter(getActivity(), null, null, LocaleManger.getCurrentLanguage(getActivity(), 0), mIndex.setDefaultIndexes(), curFraCategory);
        shopListView.setAdapter(shopListAdapter);
        FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(getContext());
        if (fastScrollDecoration != null)
            shopListView.removeItemDecoration(fastScrollDecoration);
        fastScrollDecoration = decoration;
        shopListView.addItemDecoration(decoration);
        shopListView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setBannerImageResource() {
        int drawId;
        if (LocaleManger.getCurrentLanguage(getContext(), 0).equals("tc")) {
            drawId = R.drawable.hkshop_image_tc;
        } else if (LocaleManger.getCurrentLanguage(getContext(), 0).equals("sc")) {
            drawId = R.drawable.hkshop_image_sc;
        } else {
            drawId = R.drawable.hkshop_image_en;
        }
        // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
        Glide.with(this).load(drawId).into(shopbannerImageView);
    }

    /**
     * Maps each first letter, upper-cased, to the position of the first item starting with it;
     * LinkedHashMap keeps the letters in order of first appearance. Only A to Z count as letters;
     * any other first character is stored under "#". Example: ["apple", "Avocado", "banana"] gives
     * {A=0, B=2}.
     */
    private HashMap<String, Integer> calculateIndexesForName(ArrayList<String> items) {
        HashMap<String, Integer> mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < items.size(); i++) {
            String index = items.get(i).substring(0, 1);
            index = index.toUpperCase();
            if (mapIndex.containsKey(index) == false) {
                if (index.matches(".*[A-Z].*")) {
                    mapIndex.put(index, i);
                } else {
                    mapIndex.put("#", i);
                }
            }
        }
        return mapIndex;
    }

    /**
     * Fills the two filter labels from the saved histories. A history holding 999 shows the "all"
     * string. Otherwise the label lists the names of the areas or categories whose id is in the
     * history, joined by commas.
     */
    public void setLocationCategoryText() {
        if (getActivity() != null) {
            ArrayList<Areas> Areases = areaObjectList;
            ArrayList<Integer> locationSearchList = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());

            if (locationSearchList.contains(999)) {
                locationTextview.setText(getActivity().getString(R.string.all_location));


            } else {
                ArrayList<String> areaString = new ArrayList<String>();
                for (int i = 0; i < Areases.size(); i++) {


                    int AreaID = Areases.get(i).id;
                    if (locationSearchList.contains(AreaID)) {
                        areaString.add(Areases.get(i).name);
                    }

                }
                // For locations, ids 4 and 5 add the restricted and non-restricted strings after
                // the area names. Example: history [2, 4] with area 2 named "West" gives "West,"
                // followed by the restricted string.
                if (locationSearchList.contains(4)) {
                    areaString.add(getActivity().getResources().getString(R.string.restricted_area));
                }
                if (locationSearchList.contains(5)) {
                    areaString.add(getActivity().getResources().getString(R.string.non_restricted_area));
                }
                locationTextview.setText(TextUtils.join(",", areaString));

            }

            ArrayList<CategoriesCategory> categories = categoriesObjectList;
            ArrayList<Integer> categorySearchList = SharedPreferencesUtils.getShopCategoriesSearchHistory(getActivity());
            ArrayList<String> categoryString = new ArrayList<String>();
            if (categorySearchList.contains(999)) {
                categoryTextview.setText(getActivity().getString(R.string.all_categories));
            } else {
                for (int i = 0; i < categories.size(); i++) {
                    int CategoryID = categories.get(i).id;
                    if (categorySearchList.contains(CategoryID)) {
                        try {
                            categoryString.add(categories.get(i).name);
                        } catch (Exception e) {
                        }
                    }
                }
                categoryTextview.setText(TextUtils.join(",", categoryString));
            }
        }

    }

    /**
     * Filters in two passes over shopObjectList, with no change to it. Pass one keeps a brand when
     * one of its shops passes the location test chosen by the presence of ids 4 and 5 in the
     * location history. Pass two drops kept brands that share no category id with the category
     * history. It then refreshes the labels and rebuilds the list; nothing happens without data or
     * an attached activity.
     */
    public void filter() {
        if (shopObjectList != null && getActivity() != null) {
            ArrayList<Integer> locationSearchHistoryList = SharedPreferencesUtils.getShopLocationSearchHistory(getActivity());
            ArrayList<Brands> bobj = shopObjectList;
            ArrayList<Brands> tempobj = new ArrayList<Brands>();

            for (Iterator<Brands> it = bobj.iterator(); it.hasNext(); ) {
                Brands brandsbrand = it.next();

                // Each branch breaks right after adding, so a brand is added at most once and its
                // remaining shops are skipped. A brand with no shops never enters the loop and is
                // always dropped.
                for (int z = 0; z < brandsbrand.shops.size(); z++) {
                    // compare each shop's area_id with location search history

                    if (locationSearchHistoryList.contains(Integer.valueOf(4)) &&
                            locationSearchHistoryList.contains(Integer.valueOf(5))) {
                        // With exactly 4 and 5 saved, any brand with at least one shop is kept,
                        // whatever its areas. With more ids, a shop's area_id must also be in the
                        // history.
                        if (locationSearchHistoryList.size() == 2) {
                            if (!tempobj.contains(brandsbrand)) {
                                tempobj.add(brandsbrand);
                                break;
                            }

                        } else {
                            if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id) && !tempobj.contains(brandsbrand)) {
                                tempobj.add(brandsbrand);
                                break;

                            }
                        }
                    } else if (locationSearchHistoryList.contains(Integer.valueOf(4)) && !locationSearchHistoryList.contains(Integer.valueOf(5))) {
                        // With 4 but not 5, the second test below alone admits any restricted
                        // shop, so a brand is kept when one of its shops is restricted, whatever
                        // its area_id. Example: history [4] and shops {area 1, not restricted},
                        // {area 2, restricted}: z=0 fails both tests, z=1 passes the second, and
                        // the brand is kept.
                        if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id) && brandsbrand.shops.get(z).restricted && !tempobj.contains(brandsbrand)) {
                            tempobj.add(brandsbrand);
                            break;
                        }

                        if (brandsbrand.shops.get(z).restricted && !tempobj.contains(brandsbrand)) {
                            tempobj.add(brandsbrand);
                            break;
                        }
                    } else if (locationSearchHistoryList.contains(Integer.valueOf(5)) && !locationSearchHistoryList.contains(Integer.valueOf(4))) {
                        // With 5 but not 4 this mirrors the branch above: one non-restricted shop
                        // is enough.
                        if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id) && !brandsbrand.shops.get(z).restricted && !tempobj.contains(brandsbrand)) {
                            tempobj.add(brandsbrand);
                            break;
                        }

                        if (!brandsbrand.shops.get(z).restricted && !tempobj.contains(brandsbrand)) {
                            tempobj.add(brandsbrand);
                            break;
                        }
                    } else if (locationSearchHistoryList.contains(Integer.valueOf(brandsbrand.shops.get(z).area_id)) && !tempobj.contains(brandsbrand)) {
                        tempobj.add(brandsbrand);
                        break;
                    }

                }

            }

            ArrayList<Integer> categorySearchList = SharedPreferencesUtils.getShopCategoriesSearchHistory(getActivity());
            // Removal goes through the iterator, because removing from tempobj inside this loop by
            // other means would throw ConcurrentModificationException. Example: category history
            // [3] keeps a brand with categories [1, 3] and drops one with [] or [2].
            for (Iterator<Brands> it = tempobj.iterator(); it.hasNext(); ) {
                Brands brandsbrand = it.next();
                Boolean remove = true;

                for (int k = 0; k < brandsbrand.categories.size(); k++) {
                    if (categorySearchList.contains(Integer.valueOf(brandsbrand.categories.get(k))) &&
                            tempobj.contains(brandsbrand)) {
                        remove = false;
                        break;
                    }
                }
                if (remove) {
                    it.remove();
                }
            }
            setLocationCategoryText();
            setList(tempobj);
        }

    }

    /**
     * Builds a new adapter, layout manager and fast-scroll decoration on every call rather than
     * updating the old adapter. The empty-result text shows only for an empty list, and the list
     * itself stays visible either way.
     */
    public void setList(ArrayList<Brands> bBrands) {
        noResultTextview.setVisibility(bBrands.isEmpty() ? View.VISIBLE : View.GONE);
        shopListView.setVisibility(View.VISIBLE);
        // The fast-scroll index is built from the same bBrands list the adapter displays.
        shopListAdapter = new ShopListAdapter(getActivity(), bBrands, areaObjectList, LocaleManger.getCurrentLanguage(getActivity(), 0), mIndex.setBrandsIndex(bBrands), curFraCategory);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        shopListView.setLayoutManager(linearLayoutManager);
        shopListView.setAdapter(shopListAdapter);
        FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(getContext());
        if (fastScrollDecoration != null)
            shopListView.removeItemDecoration(fastScrollDecoration);
        fastScrollDecoration = decoration;
        shopListView.addItemDecoration(decoration);
        shopListView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Reorders the given list in place and returns that same object; for "en" it comes back
     * untouched, and a null list gives a new empty list. For other languages it finds the first
     * name whose first character is neither a digit nor alphabetic. It then moves every item from
     * that point onward, one by one from the end, to an insertion point.
     */
    @TargetApi(19)
    public ArrayList<Brands> sortBrandList(ArrayList<Brands> list) {
        if (list == null)
            return new ArrayList<Brands>();


        ArrayList<Brands> result = list;
        if (LocaleManger.getCurrentLanguage(getActivity(), 0).equals("en")) {
            return result;
        } else {


            //find out the 1st chinese name
            int first_non_alpha_index = 0;
            int first_chinese_index = list.size();
            for (int i = 0; i < list.size(); i++) {
                // first_non_alpha_index starts at 0 and is set from a name whose first character
                // is alphabetic and not a digit; it becomes the insertion point for moved items.
                if (!(Character.isDigit(list.get(i).name.charAt(0)))) {
                    if (Character.isAlphabetic(list.get(i).name.charAt(0))) {
                        if (first_non_alpha_index == 0)
                            first_non_alpha_index = i;
                    }
                }
                if (!(Character.isDigit(list.get(i).name.charAt(0)))) {
                    if (!(Character.isAlphabetic(list.get(i).name.charAt(0)))) {
                        // This is the first name whose first character is neither a digit nor
                        // alphabetic. If no name matches, it stays list.size().
                        first_chinese_index = i;
                        break;
                    }
                }
            }


            // Example: 5 items with the first such name at 3 give 2 moves. Each move takes the
            // current last item, so the moved items land in reverse order. If no such name exists,
            // no item is moved.
            int numberOfSwapItem = result.size() - first_chinese_index;
            for (int j = 0; j < numberOfSwapItem; j++) {

                // last chinese name will be move to first english name position

                Brands tempObject = result.get(result.size() - 1);
                result.remove(result.size() - 1);
                // A moved name containing "「" anywhere goes to the very front. Any other moved
                // name is inserted at first_non_alpha_index, pushing later items back by one.
                Pattern regex = Pattern.compile("[「]");
                Matcher matcher = regex.matcher(tempObject.name);

                if (matcher.find()) {
                    result.add(0, tempObject);
                } else {
                    result.add(first_non_alpha_index, tempObject);
                }
            }
            return result;


        }


    }

    /**
     * Opens keyword search with the full unfiltered shop list and the area list. The promotion
     * list from ShopDineFragment is added only when it is non-null. The type is fixed at 1, and
     * nothing opens while shopObjectList is null.
     */
    public void toShopKeywordSearchFragment() {

        if (shopObjectList != null) {
            ShopKeywordSearchFragment shopKeywordSearchFragment = new ShopKeywordSearchFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("shopDineType", 1);
            bundle.putString("shopObjectList", new Gson().toJson(shopObjectList));
            bundle.putString("areaObjectList", new Gson().toJson(areaObjectList));
            if (ShopDineFragment.promotionListResponseObject != null)
                bundle.putString("promotionListResponseObject", new Gson().toJson(ShopDineFragment.promotionListResponseObject));
            shopKeywordSearchFragment.setArguments(bundle);
            if (getActivity() != null)
                ((MainActivity) getActivity()).addFragment(shopKeywordSearchFragment);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // fragment is actually showing in front
        if (!hidden)
            setTopToolBar();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
