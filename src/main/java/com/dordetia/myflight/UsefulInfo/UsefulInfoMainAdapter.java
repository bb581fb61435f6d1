/*
 * Feeds a RecyclerView with a list of content entries, one row each, showing the entry's title and
 * a thumbnail that Glide loads from the entry's thumbnail field. The list can start as null and is
 * replaced as a whole through updateList, which redraws every row.
 */
package com.dordetia.myflight.UsefulInfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.UsefulInfoResponseObject;

import java.util.ArrayList;

public class UsefulInfoMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<UsefulInfoResponseObject.Contents> list;
    LayoutInflater mInflater;

    /**
     * Stable ids are switched on, but getItemId returns the position, so an item's id is just its
     * index in the current list.
     */
    public UsefulInfoMainAdapter(Context context, ArrayList<UsefulInfoResponseObject.Contents> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    /**
     * Keeps the caller's list by reference rather than copying it; notifyDataSetChanged rebinds
     * every visible row because no diff is worked out.
     */
    public void updateList(ArrayList<UsefulInfoResponseObject.Contents> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UsefulInfo(mInflater.inflate(R.layout.item_deparr, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UsefulInfoResponseObject.Contents data = list.get(position);
        // The cast holds because onCreateViewHolder only ever creates UsefulInfo holders.
        UsefulInfo usefulInfo = (UsefulInfo) holder;
        usefulInfo.tv_txt.setText(data.title);
        Glide.with(context).load(data.thumbnail).into(usefulInfo.iv_icon);
    }

    @Override
    public int getItemCount() {
        // A null list, which the fragment passes before its data arrives, shows zero rows instead
        // of throwing.
        if (list == null) {
            return 0;
        }

        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class UsefulInfo extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        CustomTextView tv_txt;

        public UsefulInfo(View itemView) {
            super(itemView);
            this.iv_icon = itemView.findViewById(R.id.iv_item_deparr_icon);
            this.tv_txt = itemView.findViewById(R.id.tv_item_deparr_txt);
        }
    }
}
