/*
 * Shows one art-and-culture entry as a list: row 0 is a header with the entry's own image and
 * description, and each later row shows one item of its child list. The row count is the child
 * count plus one, so row n shows child n-1. Each getView call inflates a new layout and does not
 * reuse convertView. When a child's map icon is tapped, the location ids are read from entry 0 of
 * the static ArtCultureFragment.list, not from the adapter's own object, and are passed to
 * MainActivity, so the context must be a MainActivity.
 */
package com.dordetia.myflight.ArtCulture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ArtCultureObject;

public class ArtCultureListAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    Context context;
    /**
     * The data being shown. It may be null, and then the list is empty; when it is not null, its
     * child list must not be null, because getCount and getView read it directly.
     */
    ArtCultureObject.ArtCultureDetailObject artCultureDetailObject;

    public ArtCultureListAdapter(Context context, ArtCultureObject.ArtCultureDetailObject artCultureDetailObject) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.artCultureDetailObject = artCultureDetailObject;
    }

    /**
     * Replaces the whole data object and calls notifyDataSetChanged, so the list calls getCount
     * and getView again for the new content.
     */
    public void updateList(ArtCultureObject.ArtCultureDetailObject artCultureDetailObject) {
        this.artCultureDetailObject = artCultureDetailObject;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null object gives zero rows, so getView is never reached with a null object.
        if (artCultureDetailObject == null) {
            return 0;
        } else {
            // One extra row for the header, e.g. 3 children give 4 rows: position 0 is the header
            // and positions 1 to 3 are children 0 to 2.
            return artCultureDetailObject.child.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows are never looked up through getItem or getItemId; getView reads the data object
        // directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // Position 0 is always the header row; every other position is a child row.
        if(position == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_art_cult_top, null);
            ImageView iv_item_art_cult_top = view.findViewById(R.id.iv_item_art_cult_top);
            CustomTextView tv_item_art_cult_top = view.findViewById(R.id.tv_item_art_cult_top);
            Glide.with(context).load(artCultureDetailObject.image).into(iv_item_art_cult_top);
            // A blank description hides the header text, so no empty gap is left under the image.
            if(StringUtils.isBlank(artCultureDetailObject.description)) {
                tv_item_art_cult_top.setVisibility(View.GONE);
            } else {
                tv_item_art_cult_top.setVisibility(View.VISIBLE);
                tv_item_art_cult_top.setText(artCultureDetailObject.description);
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_art_cult_normal, null);
            ImageView iv_item_art_cult_normal_img = view.findViewById(R.id.iv_item_art_cult_normal);
            CustomTextView tv_item_art_cult_normal_title = view.findViewById(R.id.tv_item_art_cult_normal_title);
            CustomTextView tv_item_art_cult_normal_desc = view.findViewById(R.id.tv_item_art_cult_normal_desc);
            IconFontTextView iv_item_art_cult_normal_map = view.findViewById(R.id.iv_item_art_cult_normal_map);
            // position - 1 turns the list position into a child index, e.g. position 1 reads child
            // 0.
            Glide.with(context).load(artCultureDetailObject.child.get(position - 1).thumbnail).into(iv_item_art_cult_normal_img);
            tv_item_art_cult_normal_title.setText(artCultureDetailObject.child.get(position - 1).title);
            tv_item_art_cult_normal_desc.setText(artCultureDetailObject.child.get(position - 1).description);
            // With no POI category id the map icon is hidden and gets no click listener, so only
            // rows with an id can open the map.
            if(artCultureDetailObject.child.get(position - 1).poi_category_external_id == null) {
                iv_item_art_cult_normal_map.setVisibility(View.GONE);
            } else {
                // Sets the spoken label of the icon-font map button from the home_map string.
                iv_item_art_cult_normal_map.setCustomContentDescription(tv_item_art_cult_normal_desc.getResources().getString(R.string.home_map));
                iv_item_art_cult_normal_map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured as final, so the click re-reads the same child
                        // when it is tapped and checks its id again.
                        if (artCultureDetailObject.child.get(position - 1).poi_category_external_id != null) {
                            // The locations come from the first entry of ArtCultureFragment.list
                            // at the same child index. If that list is null or empty, or the child
                            // has no locations, the tap does nothing.
                            if (ArtCultureFragment.list != null && !ArtCultureFragment.list.isEmpty() && ArtCultureFragment.list.get(0).child.get(position - 1).locations != null && ArtCultureFragment.list.get(0).child.get(position - 1).locations.size()>0) {
                                // The array is sized to the location count and filled in order
                                // with each location's external_id, e.g. two locations give a
                                // two-element array.
                                String[] strarr = new String[ArtCultureFragment.list.get(0).child.get(position - 1).locations.size()];
                                for (int i = 0; i < ArtCultureFragment.list.get(0).child.get(position - 1).locations.size(); i++) {
                                    strarr[i] = ArtCultureFragment.list.get(0).child.get(position - 1).locations.get(i).external_id;
                                }
                                toMapFragment(strarr);
                            }
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Casts the context to MainActivity; any other context throws ClassCastException when the map
     * icon is tapped.
     */
    public void toMapFragment(String[] strarr) {
        ((MainActivity) context).callMapFragmentByPoiId_strArr(strarr);
    }

}
