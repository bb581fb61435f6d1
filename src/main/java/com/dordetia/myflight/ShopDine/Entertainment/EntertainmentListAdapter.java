/*
 * Renders one row per brand with its icon, its name and a comma-joined label of the areas its
 * shops are in, and sends row and map-icon taps to MainActivity. The fragment passes in the brand
 * list, the area list and a fast-scroll index map. updateList swaps the brands and the index but
 * keeps the area list. onBindViewHolder collects each brand's shop area ids, sorts them and hands
 * them to getAreaString, which matches them against the area list and merges id 2 specially. Row
 * taps log two analytics events, then open brand detail and record access history with the
 * category.
 */
package com.dordetia.myflight.ShopDine.Entertainment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.FastScrollRecyclerViewInterface;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lists brands with their sorted area names and supplies the fast-scroll index through
 * getMapIndex. The brand and area lists are held per instance.
 */
public class EntertainmentListAdapter extends RecyclerView.Adapter<EntertainmentListAdapter.ViewHolder> implements FastScrollRecyclerViewInterface {

    /**
     * Brands shown, one per row. This may be null, in which case getItemCount reports zero and
     * onBindViewHolder is never reached.
     */
    ArrayList<BrandsObject.Brands> list = new ArrayList<>();
    /**
     * Lookup table for getAreaString. Rows appear only when this list is also non-null.
     */
    ArrayList<BrandsObject.Areas> arealist = new ArrayList<>();
    /**
     * Also the navigation target: clicks act only when it is a MainActivity.
     */
    Context context;
    String currentLang;
    LayoutInflater mInflater;
    /**
     * Fast-scroll index returned by getMapIndex. It must match the order of list, so updateList
     * replaces both together.
     */
    private HashMap<String, Integer> mMapIndex;
    /**
     * Category key sent with each access-history upload on a row tap.
     */
    private String category;

    public EntertainmentListAdapter(Context c, ArrayList<BrandsObject.Brands> f, ArrayList<BrandsObject.Areas> af, String l, HashMap<String, Integer> mIndex, String category) {
        context = c;
        list = f;
        arealist = af;
        currentLang = l;
        mMapIndex = mIndex;
        mInflater = LayoutInflater.from(c);
        // Item ids equal positions, as returned by getItemId, so they are not stable.
        setHasStableIds(false);
        this.category = category;
    }

    /**
     * Replaces the brand list and index and redraws every row. arealist stays as built, so
     * getItemCount is still zero if the adapter was created with a null area list.
     */
    public void updateList(ArrayList<BrandsObject.Brands> f, HashMap<String, Integer> mIndex) {

        list = f;

        mMapIndex = mIndex;

        notifyDataSetChanged();
    }

    /**
     * Caches the row's views so binding does not look them up again. The ids come from item_shop,
     * which is inflated in onCreateViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout shop_item;
        IconFontTextView shop_map;
        ImageView shop_img;
        CustomTextView shop_title, shop_detail;

        public ViewHolder(View view) {
            super(view);
            shop_item = (LinearLayout) view.findViewById(R.id.ll_item_shop);
            shop_map = (IconFontTextView) view.findViewById(R.id.tv_item_shop_map);
            shop_img = (ImageView) view.findViewById(R.id.iv_view_shop_number);
            shop_title = (CustomTextView) view.findViewById(R.id.tv_view_shop_number);
            shop_detail = (CustomTextView) view.findViewById(R.id.tv_view_shop_detail);
        }
    }

    @Override
    public EntertainmentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself. parent is still
        // passed so the layout params from the XML apply.
        return new EntertainmentListAdapter.ViewHolder(mInflater.inflate(R.layout.item_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(EntertainmentListAdapter.ViewHolder holder, final int position) {

        // RecyclerView only asks for positions in 0..getItemCount()-1, so list is non-null here.
        final BrandsObject.Brands item = list.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(context).load(item.icon_url).into(viewHolder.shop_img);

        viewHolder.shop_title.setText(item.name);

        //SORT AREA ID
        ArrayList<Integer> shopidList = new ArrayList<>();
        // Duplicate area ids are kept. Sorting puts area 1 before any higher id, and getAreaString
        // only merges id 2 into an entry that is already stored.
        for (int i = 0; i < item.shops.size(); i++) {
            shopidList.add(item.shops.get(i).area_id);
        }
        Collections.sort(shopidList);

        viewHolder.shop_detail.setText(getAreaString(shopidList));
        viewHolder.shop_map.setCustomContentDescription(context.getResources().getString(R.string.home_map));
        // The listener captures item, so each rebind installs a new listener for the brand now at
        // this position. The external id, not id, selects the map target.
        viewHolder.shop_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the context is not a MainActivity, the tap does nothing.
                if (context != null && context instanceof MainActivity) {
                    ((MainActivity) context).callMapFragmentWithBrandId(item.external_id);
                }
            }
        });

        viewHolder.shop_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both analytics events are logged before navigation, and only for a MainActivity
                // context. Brand detail is opened by external_id, while access history is sent the
                // numeric id as text.
                if (context != null && context instanceof MainActivity) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ENTER_DETAIL);
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_ENTER_LIST);
                    ((MainActivity) context).callBrandDetailFragment(item.external_id);
                    ((MainActivity) context).uploadEnterAccessHistory(String.valueOf(item.id), category);
                }


            }
        });
    }

    /**
     * Turns sorted area ids into a label joined by commas with no spaces. Ids other than 2, or the
     * first id when nothing is stored yet, add their area name once each. The first later id 2
     * rewrites the last stored name a single time, and every further id 2 is then ignored. Ids
     * with no matching area add nothing. Example in en with area 1 named T1: ids
     * [1, 1, 2] give "T1 & 2", and ids [2, 2] give area 2's own name.
     */
    public String getAreaString(ArrayList<Integer> areaidList) {
        // Set by the first id 2 that follows a stored name, so later ids 2 skip the merge.
        boolean have12Case = false;
        List<String> areaStringList = new ArrayList<>();
        for (int z = 0; z < areaidList.size(); z++) {
            for (int i = 0; i < arealist.size(); i++) {
                if (arealist.get(i).id == areaidList.get(z)) {
                    // An id 2 met while nothing is stored falls to the else branch and adds area
                    // 2's own name, as with ids [2] or [2, 3].
                    if ((areaidList.get(z) == 2) && (!areaStringList.isEmpty())) {
                        if (!have12Case) {
                            String modifyString = areaStringList.get(areaStringList.size() - 1);
                            // This branch runs when a stored id below 2 is not 1. For example, ids
                            // [0, 2] with an area of id 0 keep that area's name unchanged in en,
                            // kr and jp, so area 2's name never appears. tc and sc replace the
                            // last name with a fixed Chinese label instead.
                            if ((areaidList.contains(2)) && !(areaidList.contains(1))) {
                                if (LocaleManger.getCurrentLanguage(context, 0).equals("en"))
                                    areaStringList.set(areaStringList.size() - 1, modifyString);
                                else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc"))
                                    areaStringList.set(areaStringList.size() - 1, "二號客運大樓");
                                else if (LocaleManger.getCurrentLanguage(context, 0).equals("sc"))
                                    areaStringList.set(areaStringList.size() - 1, "二号客运大楼");
                                else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr"))
                                    areaStringList.set(areaStringList.size() - 1, modifyString);
                                else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp"))
                                    areaStringList.set(areaStringList.size() - 1, modifyString);
                            } else {
                                // Area 1 is present here. en, kr and jp append " & 2" to the last
                                // stored name, while tc and sc replace it with a fixed Chinese
                                // label.
                                if (LocaleManger.getCurrentLanguage(context, 0).equals("en"))
                                    areaStringList.set(areaStringList.size() - 1, modifyString + " & 2");
                                else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc"))
                                    areaStringList.set(areaStringList.size() - 1, "一號及二號客運大樓");
                                else if (LocaleManger.getCurrentLanguage(context, 0).equals("sc"))
                                    areaStringList.set(areaStringList.size() - 1, "一号及二号客运大楼");
                                else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr"))
                                    areaStringList.set(areaStringList.size() - 1, modifyString + " & 2");
                                else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp"))
                                    areaStringList.set(areaStringList.size() - 1, modifyString + " & 2");
                            }
                            // Set even when the language matched none of the five codes; in that
                            // case the last name stays as it was.
                            have12Case = true;
                        }

                    } else {
                        // Names, not ids, are deduplicated. Two areas sharing a name show once,
                        // and repeated ids add nothing new.
                        if (!(areaStringList.contains(arealist.get(i).name))) {
                            areaStringList.add(arealist.get(i).name);
                        }
                    }
                }
            }
        }
        // An empty result, for example no shops or no matching areas, gives an empty string.
        return TextUtils.join(",", areaStringList);
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        // Returns the held map itself, as set by the constructor or by the last updateList.
        return this.mMapIndex;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Zero when either list is null. This covers the placeholder adapter the fragment installs
        // before data is loaded.
        return (list == null || arealist == null) ? 0 : list.size();
    }

    public BrandsObject.Brands getItemFromList(int pos) {
        // pos must be a valid index into the current list; there is no bounds or null check.
        return list.get(pos);
    }
}
