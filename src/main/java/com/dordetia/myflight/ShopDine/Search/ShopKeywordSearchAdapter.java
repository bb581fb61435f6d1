/*
 * Lists brands for keyword search and narrows them as the user types. The full list is kept, and
 * true_list_filter holds the rows shown. filterList hands the keyword to ShopSearchFliter, which
 * later calls back setList with the matches and then notifyDataSetChanged. Each row shows the
 * brand icon through Glide, its name and a terminal summary built by getAreaString from the shops'
 * area ids. Tapping the map icon or the row opens screens through the MainActivity context, and
 * the fragment is told whether to show its empty-result layout.
 */
package com.dordetia.myflight.ShopDine.Search;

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
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopKeywordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<BrandsObject.Brands> list;
    ArrayList<BrandsObject.Brands> true_list;
    ArrayList<BrandsObject.Brands> true_list_filter;
    ArrayList<BrandsObject.Areas> arealist = new ArrayList<>();
    LayoutInflater mInflater;
    ShopKeywordSearchFragment shopKeywordSearchFragment;
    Context context;
    String tempWord = "";
    String currentLang;
    ShopSearchFliter shopSearchFliter;
    private String category;

    /**
     * With a null list no filter is built and the adapter shows no rows, so processTrueList must
     * run before filterList is used.
     */
    public ShopKeywordSearchAdapter(Context context, ArrayList<BrandsObject.Brands> list, ArrayList<BrandsObject.Areas> list1,String currentLang,ShopKeywordSearchFragment shopKeywordSearchFragment,String category) {
        this.context = context;
        this.list = list;
        this.arealist = list1;
        this.true_list = new ArrayList<BrandsObject.Brands>();
        this.true_list_filter = new ArrayList<BrandsObject.Brands>();
        this.currentLang = currentLang;
        mInflater = LayoutInflater.from(context);
        this.shopKeywordSearchFragment = shopKeywordSearchFragment;
        this.category = category;
        setHasStableIds(false);
        if(list != null){
            shopKeywordSearchFragment.updateLayout(list.isEmpty() ? false : true);
            processTrueList();
        }
    }
    /**
     * After this, true_list and true_list_filter both refer to the same list object as list, and a
     * new filter is built over it.
     */
    public void processTrueList(){
        this.true_list = new ArrayList<BrandsObject.Brands>();
        this.true_list_filter = new ArrayList<BrandsObject.Brands>();

        this.true_list = this.list;
        this.true_list_filter = this.list;
        this.shopSearchFliter = new ShopSearchFliter(true_list, this);
    }
    /**
     * Only swaps the shown rows; the filter calls notifyDataSetChanged afterwards. The
     * empty-result layout is not touched while the static isPromotionAdapter flag is set.
     */
    public void setList(ArrayList<BrandsObject.Brands> list){
        this.true_list_filter = list;

        // show the no-result layout when the filtered list is empty
        if( !ShopKeywordSearchFragment.isPromotionAdapter ) {
            if (list.isEmpty()) {
                shopKeywordSearchFragment.updateLayout(false);
            } else {
                shopKeywordSearchFragment.updateLayout(true);
            }
        }
    }
    /**
     * Keeps the keyword so a later row tap can store it in CoreData. Android's Filter does the
     * matching off the UI thread and publishes on it, so the rows change later, not within this
     * call.
     */
    public void filterList(String string){
        this.tempWord = string;
        shopSearchFliter.filter(string);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new KeyViewHolder(mInflater.inflate(R.layout.item_search_shop, viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions index the filtered list, not the full one.
        final BrandsObject.Brands item = true_list_filter.get(position);
        KeyViewHolder viewHolder = (KeyViewHolder) holder;
        Glide.with(context).load(item.icon_url).into(viewHolder.shop_img);
        viewHolder.shop_title.setText(item.name);
        // Gathers the area id of each of the brand's shops for the terminal summary.
        ArrayList<Integer> shopidList = new ArrayList<>();
        for(int i=0;i<item.shops.size();i++){
            shopidList.add(item.shops.get(i).area_id);
        }

        viewHolder.shop_detail.setText(getAreaString(shopidList));

        viewHolder.shop_map.setCustomContentDescription(context.getResources().getString(R.string.home_map));


        viewHolder.shop_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).callMapFragmentWithBrandId(item.external_id);
            }
        });

        viewHolder.shop_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the current keyword and sets the static flag before leaving for the
                // brand detail screen.
                CoreData.FLIGHT_HISTORY_SEARCH_WORD = tempWord;
                ShopKeywordSearchFragment.isGotoLocation =true;
                ((MainActivity)context).uploadEnterAccessHistory(String.valueOf(item.id),category);
                ((MainActivity) context).callBrandDetailFragment(item.external_id);
            }
        });

    }

    /**
     * Keeps only the first 1 and the first 2 among the ids, sorts them and turns them into area
     * names from arealist. A 2 that follows a name already added changes that name instead of
     * adding a new one. Example: ids [2, 1, 1] become [1, 2]; area 1's name is added, then in
     * English it becomes that name followed by " & 2". Any other ids are dropped, and a brand with
     * neither gives "".
     */
    public String getAreaString(ArrayList<Integer> areaidList){
        String title_string_switch="";
        boolean isHaveOne= false;
        boolean isHaveTwo=false;
        ArrayList<Integer> temp = new ArrayList<>();
        for(int i=0;i<areaidList.size();i++){

            if(!isHaveOne&&areaidList.get(i)==1){
                temp.add(areaidList.get(i));
                isHaveOne = true;
            }
            if(!isHaveTwo&&areaidList.get(i)==2){
                temp.add(areaidList.get(i));
                isHaveTwo =true;
            }

        }
        areaidList = temp;
        Collections.sort(areaidList);
        boolean have12Case  = false;
        List<String> areaString = new ArrayList<>();

        for (int j = 0; j < areaidList.size(); j++) {
            for (int i = 0; i < arealist.size(); i++) {

                if (arealist.get(i).id == areaidList.get(j)) {
                    // have12Case makes sure the last name is changed only once, even if arealist
                    // holds id 2 more than once.
                    if(areaidList.get(j).intValue()>=2&& !areaString.isEmpty()){
                        if(!have12Case ){

                            String modifyString = areaString.get(areaString.size()-1);
                            if(areaidList.contains(2)&&areaidList.contains(1)==false){

                                // en, kr and jp add " & 2" to the name already there, while tc and
                                // sc swap in fixed strings; any other language leaves the name as
                                // it is.
                                if(LocaleManger.getCurrentLanguage(context,0).equals("en")){
                                    areaString.set(areaString.size()-1,modifyString);
                                }else if(LocaleManger.getCurrentLanguage(context,0).equals("tc")){
                                    areaString.set(areaString.size()-1,"二號客運大樓");
                                }else if(LocaleManger.getCurrentLanguage(context,0).equals("sc")){
                                    areaString.set(areaString.size()-1,"二号客运大楼");
                                }else if(LocaleManger.getCurrentLanguage(context,0).equals("kr")){
                                    areaString.set(areaString.size()-1,modifyString);
                                }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
                                    areaString.set(areaString.size()-1,modifyString);
                                }
                            }else{

                                if(LocaleManger.getCurrentLanguage(context,0).equals("en")){
                                    areaString.set(areaString.size()-1,modifyString + " & 2");
                                }else if(LocaleManger.getCurrentLanguage(context,0).equals("tc")){
                                    areaString.set(areaString.size()-1,"一號及二號客運大樓");
                                }else if(LocaleManger.getCurrentLanguage(context,0).equals("sc")){
                                    areaString.set(areaString.size()-1,"一号及二号客运大楼");
                                }else if(LocaleManger.getCurrentLanguage(context,0).equals("kr")){
                                    areaString.set(areaString.size()-1,modifyString + " & 2");
                                }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
                                    areaString.set(areaString.size()-1,modifyString + " & 2");
                                }
                            }

                            have12Case  = true ;
                        }

                    }else{


                        // Adds a name only once.
                        if(!areaString.contains(arealist.get(i).name))
                            areaString.add(arealist.get(i).name);

                    }
                }
            }
        }

        // Names are joined with a comma and no space.
        title_string_switch = TextUtils.join(",", areaString);
        return title_string_switch;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are off, so the position is used only as a plain row id.
        return position;
    }

    @Override
    public int getItemCount() {

        // Counts the filtered rows, so the count always matches onBindViewHolder.
        return true_list_filter.size();
    }

    public BrandsObject.Brands getItemFromList(final int pos){
        return true_list_filter.get(pos);
    }

    static  class KeyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout shop_item;
        ImageView shop_img;
        CustomTextView shop_title;
        CustomTextView shop_detail;
        IconFontTextView shop_map;

        public KeyViewHolder(View itemView) {
            super(itemView);
            shop_item = (LinearLayout) itemView.findViewById(R.id.ll_item_shop);
            shop_map = (IconFontTextView) itemView.findViewById(R.id.tv_item_shop_map);
            shop_img = (ImageView) itemView.findViewById(R.id.iv_view_shop_number);
            shop_title = (CustomTextView) itemView.findViewById(R.id.tv_view_shop_number);
            shop_detail = (CustomTextView) itemView.findViewById(R.id.tv_view_shop_detail);
        }
    }
}
