/*
 * Binds a list of brands to rows that show the brand icon, name, the names of the areas its shops
 * are in, and a map button. onBindViewHolder collects each brand's shop area ids, sorts them and
 * turns them into a comma-joined label with getAreaString, which matches ids against arealist and
 * merges area id 2 into the previous name depending on the current language. Clicks on a row or on
 * the map button reach MainActivity only when the context is one. The index map given at
 * construction or by updateList is handed to the fast-scroll decoration through getMapIndex.
 */
package com.dordetia.myflight.ShopDine.Dine;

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

public class DineListAdapter extends RecyclerView.Adapter<DineListAdapter.ViewHolder>
        implements FastScrollRecyclerViewInterface {

    /**
     * Created once from the constructor's context and reused by onCreateViewHolder for every row.
     */
    LayoutInflater mInflater;
    /**
     * Per instance, so each adapter reads only the lists passed to its own constructor or to
     * updateList.
     */
    ArrayList<BrandsObject.Brands> list = new ArrayList<>();
    /**
     * Lookup table for getAreaString: each shop area id is matched against these entries by id to
     * find the name that is shown.
     */
    ArrayList<BrandsObject.Areas> arealist = new ArrayList<>();
    /**
     * Used for Glide loads, string resources and the language lookups, and cast to MainActivity in
     * the click handlers when it is one.
     */
    Context context;
    String currentLang;
    /**
     * Returned unchanged by getMapIndex; replaced together with the brands in updateList so the
     * fast-scroll index matches the rows.
     */
    private HashMap<String, Integer> mMapIndex;
    /**
     * Sent with the brand id to uploadEnterAccessHistory when a row is clicked.
     */
    private String category;

    /**
     * A null brands list is accepted: getItemCount then reports 0.
     */
    public DineListAdapter(Context ctx, ArrayList<BrandsObject.Brands> brands, ArrayList<BrandsObject.Areas> areas,
                           String lang,
                           HashMap<String, Integer> mIndex, String category) {
        this.context = ctx;
        list = brands;
        arealist = areas;
        currentLang = lang;
        mMapIndex = mIndex;
        mInflater = LayoutInflater.from(ctx);
        this.category = category;
        // getItemId below ties each id to the row position, not to the brand, so ids are not stable.
        setHasStableIds(false);
    }

    /**
     * Replaces the brands and the index but keeps arealist, then notifyDataSetChanged makes the
     * RecyclerView rebind every visible row from the new list.
     */
    public void updateList(ArrayList<BrandsObject.Brands> brands, HashMap<String, Integer> mIndex) {
        list = brands;
        this.mMapIndex = mIndex;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // position comes from the RecyclerView, which only asks for positions below getItemCount,
        // so the list is non-null here.
        final BrandsObject.Brands item = list.get(position);

        Glide.with(this.context).load(item.icon_url).into(holder.shop_img);

        holder.shop_title.setText(item.name);

        // Ids are sorted ascending so that id 1, when present, is already in the label when id 2
        // is reached; getAreaString rewrites the last entry when it meets id 2.
        ArrayList<Integer> shopidList = new ArrayList<>();
        for (int i = 0; i < item.shops.size(); i++) {
            shopidList.add(item.shops.get(i).area_id);
        }
        Collections.sort(shopidList);

        holder.shop_detail.setText(getAreaString(shopidList));
        holder.shop_map.setCustomContentDescription(context.getResources().getString(R.string.home_map));
        // The brand captured as final item is the one bound at this position, so each click opens
        // the map for this row's external_id.
        holder.shop_map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context != null) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).callMapFragmentWithBrandId(item.external_id);
                    }
                }
            }
        });

        holder.shop_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context != null) {
                    if (context instanceof MainActivity) {
                        // Two analytics events are logged before the detail screen opens and the
                        // access history upload runs.
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_DINE_DETAIL);
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_DINE_LIST);
                        ((MainActivity) context).callBrandDetailFragment(item.external_id);

                        ((MainActivity) context).uploadEnterAccessHistory(String.valueOf(item.id), category);
                    }
                }
            }
        });

    }

    /**
     * Builds the label in id order and keeps each name once. Example with arealist {1:"T1",
     * 2:"T2", 3:"T3"} and language en: [1,2] gives "T1" then id 2 turns it into "T1 & 2"; [2,3]
     * gives "T2,T3" because the list is still empty at id 2; [1,1] gives "T1". Ids with no
     * matching area are skipped, and an empty input gives "". The language is read from
     * LocaleManger each time, not from currentLang.
     */
    public String getAreaString(ArrayList<Integer> areaidList) {
        boolean have12Case = false;
        List<String> areaStringList = new ArrayList<>();
        for (int z = 0; z < areaidList.size(); z++) {
            // Each requested id is compared with every area, so duplicate area entries with the
            // same id are still filtered by the contains check below.
            for (int i = 0; i < arealist.size(); i++) {
                if (arealist.get(i).id == areaidList.get(z)) {
                    // Once the list holds a name, the first later id 2 rewrites that last entry.
                    // From then on, every id 2 is dropped; other ids are added by name.
                    if (areaidList.get(z) == 2 && !areaStringList.isEmpty()) {
                        if (!have12Case) {
                            String modifyString = areaStringList.get(areaStringList.size() - 1);
                            // With 2 but not 1, en, kr and jp keep the name, while tc and sc
                            // replace it with the fixed text.
                            if (areaidList.contains(2) && !areaidList.contains(1)) {
                                if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
                                    areaStringList.set(areaStringList.size() - 1, modifyString);
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
                                    areaStringList.set(areaStringList.size() - 1, "二號客運大樓");
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("sc")) {
                                    areaStringList.set(areaStringList.size() - 1, "二号客运大楼");
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
                                    areaStringList.set(areaStringList.size() - 1, modifyString);
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
                                    areaStringList.set(areaStringList.size() - 1, modifyString);
                                }
                            } else {
                                if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
                                    areaStringList.set(areaStringList.size() - 1, modifyString + " & 2");
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
                                    areaStringList.set(areaStringList.size() - 1, "一號及二號客運大樓");
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("sc")) {
                                    areaStringList.set(areaStringList.size() - 1, "一号及二号客运大楼");
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
                                    areaStringList.set(areaStringList.size() - 1, modifyString + " & 2");
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
                                    areaStringList.set(areaStringList.size() - 1, modifyString + " & 2");
                                }
                            }
                            // This is set even for a language outside the five listed. In that
                            // case the entry stays unchanged, and later ids 2 are still dropped.
                            have12Case = true;
                        }
                    } else if (!areaStringList.contains(arealist.get(i).name))
                        areaStringList.add(arealist.get(i).name);
                }
            }
        }
        // Joined with a comma and no space, so the row shows e.g. "T1,T3".
        return TextUtils.join(",", areaStringList);
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        // Part of FastScrollRecyclerViewInterface; may be the default index set by the fragment
        // before any brands are loaded.
        return mMapIndex;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the five row views of item_shop once per holder so onBindViewHolder only sets their
     * content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout shop_item;
        IconFontTextView shop_map;
        ImageView shop_img;
        CustomTextView shop_title;
        CustomTextView shop_detail;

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
    public int getItemCount() {
        // Null and empty lists both give 0 rows, which lets the fragment install this adapter
        // before data arrives.
        return (null == list ? 0 : list.size());
    }

    public BrandsObject.Brands getItemFromList(int pos) {
        // Reads the current list by position without a range check, so pos must be within 0 to
        // getItemCount() - 1.
        return list.get(pos);
    }
}
