/*
 * Binds a list of brands to shop rows in a RecyclerView, each row showing the brand icon, its name
 * and one string naming the areas its shops are in. The constructor and updateList store the brand
 * list, the area list and the section index map. onBindViewHolder reads the brand at a position,
 * sorts its shops' area ids and passes them to getAreaString, which looks up names in the area
 * list. Taps on a row or its map icon send the brand's external id to MainActivity, and
 * getMapIndex hands the stored map to the fast-scroll interface.
 */
package com.dordetia.myflight.ShopDine.Shop;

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

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder> implements FastScrollRecyclerViewInterface {

    Context context;
    /**
     * Per instance, so each adapter reads only the lists passed to its own constructor or to
     * updateList.
     */
    ArrayList<BrandsObject.Brands> list = new ArrayList<>();
    /**
     * Lookup table for getAreaString: an entry's id is matched against a shop's area id to get the
     * entry's name.
     */
    ArrayList<BrandsObject.Areas> arealist = new ArrayList<>();
    LayoutInflater mInflater;
    String currentLang;

    private String category;

    /**
     * The passed lists and map are kept by reference, not copied, so changes the caller makes to
     * them show up on the next bind. Stable ids are turned on here, which makes RecyclerView rely
     * on getItemId.
     */
    public ShopListAdapter(Context ctx, ArrayList<BrandsObject.Brands> restaurantList,ArrayList<BrandsObject.Areas> areaList,String language, HashMap<String, Integer> mapIndex, String category) {
        this.context = ctx;
        this.list = restaurantList;
        this.arealist =areaList;
        this.currentLang = language;
        this.mMapIndex = mapIndex;
        mInflater = LayoutInflater.from(ctx);
        this.setHasStableIds(true);
        this.category = category;
    }

    /**
     * Swaps in new lists and a new section map, then redraws every row with notifyDataSetChanged.
     * A null brand list leaves getItemCount at 0.
     */
    public void updateList(ArrayList<BrandsObject.Brands> restaurantList, ArrayList<BrandsObject.Areas> areaList, HashMap<String, Integer> mapIndex){
        list = restaurantList;
        arealist = areaList;
        mMapIndex = mapIndex;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.item_shop, parent, false);

        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BrandsObject.Brands item = (BrandsObject.Brands) list.get(position);
        Glide.with(context).load(item.icon_url).into(holder.shop_img);
        holder.shop_title.setText(item.name);
        // Holds one id per shop with duplicates kept, so a brand with two shops in area 1 yields
        // [1,1]. getAreaString then drops the repeat by name.
        ArrayList<Integer> shopidList = new ArrayList<Integer>();
        for(int i=0; i<item.shops.size(); i++){
            shopidList.add(item.shops.get(i).area_id);
        }
        // getAreaString relies on ascending order. The lowest area is added first, and area 2
        // then merges into that entry. For example, shops in areas [2,1,2] become
        // [1,2,2].
        Collections.sort(shopidList);//sorting list

        holder.shop_detail.setText(getAreaString(shopidList));


        holder.shop_map.setCustomContentDescription(context.getResources().getString(R.string.home_map));
        holder.shop_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is captured when the row is bound, so a tap opens the map for the brand
                // shown at that time. Nothing happens unless the context is a MainActivity.
                if (context != null && context instanceof MainActivity) {
                    ((MainActivity) context).callMapFragmentWithBrandId(item.external_id);
                }
            }
        });

        holder.shop_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context != null && context instanceof MainActivity) {
                    // Both analytics events are logged before navigating. The access history
                    // upload then sends the brand's internal id with the category given to the
                    // constructor.
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_LIST);
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DETAIL);
                    ((MainActivity) context).callBrandDetailFragment(item.external_id);
                    ((MainActivity) context).uploadEnterAccessHistory(String.valueOf(item.id), category);//save access history
                }
            }
        });
    }

    /**
     * Get all related areas into one string, leave duplicate areas out.
     */
    public String getAreaString(ArrayList<Integer> areaidList){
        // Areas other than 2 are added by name once each. The first area 2 that arrives after
        // an entry exists rewrites the last entry. After that rewrite, every later area 2
        // is dropped. For example, with area 1 named "X" and ids [1,2,2] in "en", the
        // result is "X & 2". With [1,2,3], area 3 is added by its own name.
        List<String> areaStringList = new ArrayList<>();
        // Set by the first area 2 that meets a non-empty list. From then on, every later area 2 id
        // falls into this branch and changes nothing.
        boolean have12Case = false;

        for(int z=0; z<areaidList.size(); z++){
            for(int i=0; i<arealist.size(); i++){
                if(arealist.get(i).id == areaidList.get(z)){
                    // An area 2 that arrives while the list is still empty goes to the else branch
                    // and is added by its own name. With sorted input this happens only when no
                    // lower id matched first.
                    if((areaidList.get(z) == 2) && !areaStringList.isEmpty()){
                        if(!have12Case){
                            String modifyString = areaStringList.get(areaStringList.size()-1);
                            // Runs when area 1 is absent, so with [2,2] in tc the name added for
                            // the first 2 is replaced by fixed text, while en, kr and jp write the
                            // same string back. Whatever area the last entry came from, that entry
                            // is the one rewritten.
                            if(areaidList.contains(2) && !areaidList.contains(1)){//when only area 2 exist
                                if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
                                     areaStringList.set(areaStringList.size()-1, modifyString);
                                } else if(LocaleManger.getCurrentLanguage(context, 0).equals("tc")){
                                     areaStringList.set(areaStringList.size()-1, "二號客運大樓");

                                }else if(LocaleManger.getCurrentLanguage(context, 0).equals("sc")){
                                     areaStringList.set(areaStringList.size()-1, "二号客运大楼");
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
                                    areaStringList.set(areaStringList.size()-1, modifyString);
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
                                    areaStringList.set(areaStringList.size()-1, modifyString);
                                }
                            }
                            else{//when both area 1 and 2 exist
                                // Reached when area 1 is among the ids. Here tc and sc replace the
                                // last entry with fixed text instead of appending " & 2" to it.
                                if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
                                     areaStringList.set(areaStringList.size()-1, modifyString+" & 2");
                                }else if(LocaleManger.getCurrentLanguage(context, 0).equals("tc")){
                                     areaStringList.set(areaStringList.size()-1, "一號及二號客運大樓");

                                }else if(LocaleManger.getCurrentLanguage(context, 0).equals("sc")){
                                     areaStringList.set(areaStringList.size()-1, "一号及二号客运大楼");
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
                                    areaStringList.set(areaStringList.size()-1, modifyString+" & 2");
                                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
                                    areaStringList.set(areaStringList.size()-1, modifyString+" & 2");
                                }

                            }

                            // This is set even for languages not listed above, so for those the
                            // merge never happens and later area 2 entries are skipped.
                            have12Case=true;
                        }
                    }
                    else{
                        // Duplicates are checked by name, not by id, so two area ids that share
                        // one name appear once.
                        if (!areaStringList.contains(arealist.get(i).name))
                        areaStringList.add(arealist.get(i).name);
                    }
                }
            }
        }
        // Entries are joined with a bare comma and no space. An empty id list, or ids with no
        // matching area, gives an empty string.
        return TextUtils.join(",", areaStringList);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so position 3 reports id 3 whatever brand sits there.
        return position;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return (null != list ? list.size() : 0);
    }


    /**
     * Indexes straight into the current list, so pos must be below getItemCount.
     */
    public BrandsObject.Brands getItemFromList(int pos){
        return list.get(pos);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout shop_item;
        IconFontTextView shop_map;
        ImageView shop_img;
        CustomTextView shop_title;
        CustomTextView shop_detail;

        /**
         * Looks up the five child views once per inflated row so that each bind reuses them. The
         * casts assume item_shop holds these view types.
         */
        public ViewHolder(View view) {
            super(view);
            this.shop_item = (LinearLayout) view.findViewById(R.id.ll_item_shop);
            this.shop_map = (IconFontTextView) view.findViewById(R.id.tv_item_shop_map);
            this.shop_img = (ImageView) view.findViewById(R.id.iv_view_shop_number);
            this.shop_title = (CustomTextView) view.findViewById(R.id.tv_view_shop_number);
            this.shop_detail = (CustomTextView) view.findViewById(R.id.tv_view_shop_detail);

        }
    }

    /**Section handle**/
    private HashMap<String, Integer> mMapIndex;

    @Override
    public HashMap<String, Integer> getMapIndex() {
        // Returns, as is, the map last given to the constructor or to updateList.
        return this.mMapIndex;
    }

}
