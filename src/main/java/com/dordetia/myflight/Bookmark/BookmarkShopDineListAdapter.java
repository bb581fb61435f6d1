/*
 * Shows bookmarked shop and dine rows from a list of BookmarkShopObject given at construction,
 * with a logo, name and location on each row. A tap on a row logs an analytics event and opens the
 * POI detail screen for the row's shop id. A tap on the map icon opens the map for the brand's
 * external id. Both navigations cast the context to MainActivity.
 */
package com.dordetia.myflight.Bookmark;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.BookmarkShopObject;

import java.util.ArrayList;

public class BookmarkShopDineListAdapter extends BaseAdapter{

    public Context context;
    /**
     * Holds the caller's list by reference, so changes the caller makes to it show on the next
     * refresh.
     */
    public ArrayList<BookmarkShopObject> list;
    LayoutInflater mInflater;

    public BookmarkShopDineListAdapter(Context context, ArrayList<BookmarkShopObject> list){
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public Object getItem(int i) {
        // Returns null and getItemId returns 0 for every position. Rows are read straight from
        // list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BookmarkShopObject item = list.get(position);

        // A new row is inflated on every call and convertView is never reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_bookmark, null);
        CardView cv_view_shop = (CardView)convertView.findViewById(R.id.cv_view_shop);
        LinearLayout ll_item_shop = (LinearLayout)convertView.findViewById(R.id.ll_item_shop);
        ImageView iv_view_shop_number = (ImageView)convertView.findViewById(R.id.iv_view_shop_number);
        CustomTextView tv_view_shop_number = (CustomTextView)convertView.findViewById(R.id.tv_view_shop_number);
        CustomTextView tv_view_shop_detail = (CustomTextView)convertView.findViewById(R.id.tv_view_shop_detail);
        IconFontTextView tv_map = (IconFontTextView)convertView.findViewById(R.id.tv_item_shop_map);


        // Glide loads the icon URL into the image view asynchronously.
        Glide.with(context).load(item.shop_icon).into(iv_view_shop_number);

        tv_view_shop_number.setText(item.shop_name);
        tv_view_shop_detail.setText(item.location);

        // The row tap opens detail by shop_id, the shop's own id, not the brand id.
        ll_item_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOOKMARK_SHOP_LIST);
                ((MainActivity)context).callPOIDetailFragment(item.shop_id);
            }
        });

        // The map tap uses external_id, the brand id, so the map is located by brand rather than
        // by individual shop.
        tv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).callMapFragmentWithBrandId(item.external_id);
            }
        });

        return convertView;
    }
}
