/*
 * Adapter for the bookmarked art and culture rows. Each row shows the item's thumbnail (loaded
 * with Glide), its title and its description. A map icon sends the external ids of the item's
 * locations to MainActivity. The navigation helpers cast the context to MainActivity, so the
 * adapter must be built with that activity as its context.
 */
package com.dordetia.myflight.Bookmark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dordetia.myflight.ArtCulture.ArtCultureDetailFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.ArtCultureObject;

import java.util.ArrayList;

public class BookmarkArtCultListAdapter extends BaseAdapter {

    public Context context;
    LayoutInflater mInflater;
    /**
     * Stored by reference, so it is the same list object the fragment passed in.
     */
    public ArrayList<ArtCultureObject.ArtCultureDetailObject> list;

    public BookmarkArtCultListAdapter(Context context,ArrayList<ArtCultureObject.ArtCultureDetailObject> list) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArtCultureObject.ArtCultureDetailObject item = list.get(position);
        View view = null;

        // convertView is ignored, so every call inflates and binds a fresh row.
        view = LayoutInflater.from(context).inflate(R.layout.item_art_cult_normal, null);
        ImageView image = (ImageView) view.findViewById(R.id.iv_item_art_cult_normal);
        CustomTextView tvTitle = (CustomTextView) view.findViewById(R.id.tv_item_art_cult_normal_title);
        CustomTextView tvContent = (CustomTextView) view.findViewById(R.id.tv_item_art_cult_normal_desc);
        IconFontTextView map = (IconFontTextView) view.findViewById(R.id.iv_item_art_cult_normal_map);
        Glide.with(context).load(item.thumbnail).into(image);
        tvTitle.setText(item.title);
        tvContent.setText(item.description);

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens only when the item has a category id and at least one location.
                // Otherwise the tap does nothing.
                if(item.poi_category_external_id!=null) {
                    if (item.locations != null && item.locations.size() > 0) {
                        int locationSize = item.locations.size();
                        String[] childLocationArrPass = new String[locationSize];

                        // Copies the location ids in order. For example, locations with ids x and
                        // y give ["x", "y"].
                        for (int i = 0; i < locationSize; i++) {
                            childLocationArrPass[i] = item.locations.get(i).external_id;
                        }
                        toMapFragment(childLocationArrPass);
                    }

                }
            }
        });

        return view;
    }

    public void toArtCultDetailFragment(int position) {

        ArtCultureDetailFragment newFragment = new ArtCultureDetailFragment();
        Bundle args = new Bundle();
        // Serialises just the one item at position, with no index argument.
        args.putString("Object", new Gson().toJson(this.list.get(position)));
        newFragment.setArguments(args);
        ((MainActivity) context).addFragment(newFragment);

    }

    /**
     * Throws ClassCastException if context is not a MainActivity.
     */
    public void toMapFragment(String[] strArr) {
         ((MainActivity)context).callMapFragmentByPoiId_strArr(strArr);
    }
}
