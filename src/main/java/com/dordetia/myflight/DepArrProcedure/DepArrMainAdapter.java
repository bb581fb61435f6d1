/*
 * Binds a list of guide entries to RecyclerView rows, each showing the entry's title and a
 * thumbnail loaded by Glide. The list may start as null, which shows no rows, and updateList swaps
 * in a new list and rebinds every row.
 */
package com.dordetia.myflight.DepArrProcedure;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.DepArrResponseObject;

import java.util.ArrayList;

public class DepArrMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context context;
    ArrayList<DepArrResponseObject.Contents> list;
    LayoutInflater mInflater;
    /**
     * The list may be null; stable IDs are enabled, and their values come from getItemId.
     */
    public DepArrMainAdapter(Context context, ArrayList<DepArrResponseObject.Contents> list){
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    /**
     * Stores the reference without copying, so the caller's list is the one shown;
     * notifyDataSetChanged rebinds every visible row.
     */
    public void updateList(ArrayList<DepArrResponseObject.Contents> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DepArrItemViewHolder(mInflater.inflate(R.layout.item_deparr,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position always stays below getItemCount, so it indexes the current list directly.
        DepArrResponseObject.Contents content = list.get(position);
        DepArrItemViewHolder depArrItemViewHolder = (DepArrItemViewHolder) holder;
        depArrItemViewHolder.tv_txt.setText(content.title);
        Glide.with(context).load(content.thumbnail).into(depArrItemViewHolder.iv_icon);
    }

    @Override
    public int getItemCount() {
        if(list == null)
            return 0;
        return list.size();
    }

    /**
     * The ID equals the position, so an ID follows a row's place in the list, not its content.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the icon and text views once per row view, so binding does not search the layout
     * again.
     */
    static class DepArrItemViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_icon;
        CustomTextView tv_txt;
        public DepArrItemViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_item_deparr_icon);
            tv_txt = itemView.findViewById(R.id.tv_item_deparr_txt);
        }
    }
}
