/*
 * Lists the shop and dine brands the user has bookmarked. Each onResume reads the saved brand ids
 * from FlightBookmarkDB, then fetches all brands from the map SDK asynchronously. The JSON reply
 * is parsed with Gson and filtered down to the saved ids, producing one row per matched brand with
 * a shop. A new BookmarkShopDineListAdapter is then set on the ListView. The no-result label is
 * shown whenever no row results.
 */
package com.dordetia.myflight.Bookmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.BookmarkShopObject;
import com.dordetia.myflight.Utils.object.BrandsObject;
import com.fensara.mapsdk.external.JSONResponseCallback;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.util.ArrayList;

public class BookmarkShopDineFragment extends _AbstractFragment {

    /**
     * Rebuilt on every filter pass and passed by reference to a new adapter.
     */
    ArrayList<BookmarkShopObject> flitedList;
    BookmarkShopDineListAdapter bookmarkShopDineListAdapter;
    CustomTextView no_result;
    ListView lv;
    /**
     * Replaced on every resume with the ids read from the database.
     */
    ArrayList<String> savedListFromDb = new ArrayList<String>();
    /**
     * Latest parsed brand data. getLocationByAreaId reads its areas, so it must be set before
     * filtering.
     */
    BrandsObject brandsObject = null;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BOOKMARK;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark_shop, container, false);

        lv = (ListView)view.findViewById(R.id.lv_fragment_bookmark_shop);

        no_result = (CustomTextView)view.findViewById(R.id.tv_fragment_bookmark_shop_no_result);

        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOOKMARK_SHOP);
        return view;
    }

    private void getFavioriteObject(){
        // The saved ids are loaded before the async fetch starts, so the callback filters against
        // the current bookmarks.
        savedListFromDb = FlightBookmarkDB.getMyShopFaviority(mContext);
        getSopListFromCP();
    }

    public void getSopListFromCP() {
        PMPMapSDK.getBrandsDataAsync(new JSONResponseCallback() {
            @Override
            public void onJSONResponse(final String result) {
                Gson gs = new Gson();
                // A null parse result skips filtering, so the list keeps its previous contents.
                brandsObject = gs.fromJson(result, BrandsObject.class);
                if (brandsObject != null)
                    fliterList(brandsObject);
            }
        });

    }

    public void fliterList(BrandsObject brandsObject) {
        // With no saved ids, the list is emptied and the no-result label is shown before
        // returning.
        if (savedListFromDb.isEmpty()) {
            flitedList = new ArrayList<>();
            no_result.setVisibility(View.VISIBLE);
            updateLayout();
            return;
        }

        flitedList = new ArrayList<>();
        // Rows follow the order of the saved ids. An id with no matching brand adds nothing, and a
        // repeated id adds a repeated row.
        for (String id : savedListFromDb) {
            for (BrandsObject.Brands objs : brandsObject.brands) {
                if (objs.external_id.equals(id)) {
                    // only the first shop of a bookmarked brand is listed
                    for (BrandsObject.Shops objs2 : objs.shops) {
                        BookmarkShopObject bbobj = new BookmarkShopObject();
                        bbobj.external_id = objs.external_id;
                        // The area name comes from the same brandsObject response that is being
                        // filtered.
                        bbobj.location = getLocationByAreaId(objs2.area_id);
                        bbobj.map_id = Integer.toString(objs2.map_id);
                        bbobj.shop_icon = objs.icon_url;
                        bbobj.shop_name = objs.name;
                        bbobj.shop_id = objs2.external_id;
                        flitedList.add(bbobj);
                        // no_result is hidden once any row is added. It is shown again below if no row was added.
                        no_result.setVisibility(View.GONE);
                        break;
                    }
                    // Stops at the first brand whose external_id matches, even if that brand has
                    // no shops.
                    break;
                }


            }
        }

        if (flitedList.isEmpty())
            no_result.setVisibility(View.VISIBLE);
        updateLayout();

    }


    /**
     * Linear scan over the areas that returns the name of the first area with this id.
     */
    public String getLocationByAreaId(int area_id) {
        for (int i = 0; i < brandsObject.areas.size(); i++) {
            // An unknown area yields "".
            if (area_id == brandsObject.areas.get(i).id) {
                return brandsObject.areas.get(i).name;
            }
        }

        return "";
    }


    /**
     * Builds a new adapter on each call rather than updating the old one. Any exception is
     * swallowed.
     */
    public void updateLayout() {
        try {
            bookmarkShopDineListAdapter = new BookmarkShopDineListAdapter(this.getActivity(), flitedList);
            lv.setAdapter(bookmarkShopDineListAdapter);
            bookmarkShopDineListAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on every resume, so bookmarks changed on other screens appear when the user
        // returns.
        getFavioriteObject();
    }

}
