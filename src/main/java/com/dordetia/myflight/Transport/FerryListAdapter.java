/*
 * Shows a fixed list of ferry routes in a RecyclerView with no filtering, and defines
 * FerryItemViewHolder, the row holder that FerryKeywordSearchAdapter also uses for the same
 * item_ferry layout. Each row shows time, port name in the current language, route number and
 * company image, with the gate block hidden for arrivals. Rows alternate between white and
 * list_item_grey. Callers change the content only through updateList, which swaps the list and
 * redraws every row.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.FerrySearchResponseObject;

import java.util.ArrayList;

public class FerryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<FerrySearchResponseObject.Routes> list;
    LayoutInflater mInflater;
    /**
     * Boxed, but the constructor always sets it from a primitive, so it is not null by the time
     * rows are bound.
     */
    Boolean isArrive = false;
    String currentLang;

    public FerryListAdapter(Context context, ArrayList<FerrySearchResponseObject.Routes> data, boolean isArrive, String currentLang) {
        this.context = context;
        this.list = data;
        this.isArrive = isArrive;
        this.currentLang = currentLang;
        this.mInflater = LayoutInflater.from(context);
        // Ids are not declared stable, even though getItemId returns the position.
        setHasStableIds(false);
    }

    /**
     * A null list is accepted; getItemCount then reports zero rows.
     */
    public void updateList(ArrayList<FerrySearchResponseObject.Routes> data) {
        this.list = data;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FerryItemViewHolder(mInflater.inflate(R.layout.item_ferry, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FerrySearchResponseObject.Routes item = list.get(position);
        FerryItemViewHolder ferryItemViewHolder = (FerryItemViewHolder) holder;

        if (position % 2 == 1) {
            ferryItemViewHolder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
        } else {
            ferryItemViewHolder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        if (isArrive) {
            ferryItemViewHolder.ll_gate.setVisibility(View.INVISIBLE);
        } else {
            ferryItemViewHolder.ll_gate.setVisibility(View.VISIBLE);
        }

        // Codes tc, sc, kr and jp pick the matching port name; any other code shows the English
        // one.
        if (currentLang.equals("tc")) {
            ferryItemViewHolder.tv_location.setText(item.port_name_tc);
        } else if (currentLang.equals("sc")) {
            ferryItemViewHolder.tv_location.setText(item.port_name_sc);
        } else if (currentLang.equals("kr")) {
            ferryItemViewHolder.tv_location.setText(item.port_name_kr);
        } else if (currentLang.equals("jp")) {
            ferryItemViewHolder.tv_location.setText(item.port_name_jp);
        } else {
            ferryItemViewHolder.tv_location.setText(item.port_name_en);
        }

        if (!TextUtils.isEmpty(item.time)) {
            // The first two characters are read as the hour: "1445" becomes "14:45".
            String temp = item.time.substring(0, 2) + ":" + item.time.substring(2);
            ferryItemViewHolder.tv_time.setText(temp);
        } else {
            ferryItemViewHolder.tv_time.setText("");
        }

        // An empty or null route number shows "--" so the column is never blank.
        if (TextUtils.isEmpty(item.route_number)) {
            ferryItemViewHolder.tv_id.setText("--");
        } else {
            ferryItemViewHolder.tv_id.setText(item.route_number);
        }
        Glide.with(context).load(item.image).into(ferryItemViewHolder.iv_compnay);

    }

    @Override
    public int getItemCount() {

        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }


    /**
     * Returns null instead of throwing when the list is null or the position is out of range, so
     * callers must check the result.
     */
    public FerrySearchResponseObject.Routes getItemFromList(int position) {
        FerrySearchResponseObject.Routes temp = null;
        try {
            temp = list.get(position);
        } catch (Exception e) {

        }
        return temp;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static holder shared by both ferry adapters; its views are looked up once per inflated row
     * and reused on each bind.
     */
    static class FerryItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_bg, ll_gate;
        CustomTextView tv_location, tv_id;
        ImageView iv_compnay;
        TextView tv_time;

        public FerryItemViewHolder(View view) {
            super(view);
            ll_bg = (LinearLayout) view.findViewById(R.id.ll_item_ferry_bg);
            tv_time = (CustomTextView) view.findViewById(R.id.tv_item_ferry_time);
            ll_gate = (LinearLayout) view.findViewById(R.id.ll_gate);
            tv_id = (CustomTextView) view.findViewById(R.id.tv_item_ferry_id);
            tv_location = (CustomTextView) view.findViewById(R.id.tv_item_ferry_location);
            iv_compnay = (ImageView) view.findViewById(R.id.iv_item_ferry_company);

        }
    }

}
