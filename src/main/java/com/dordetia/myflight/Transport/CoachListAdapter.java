/*
 * Shows an unfiltered list of coach routes in the item_coach row layout. It also defines
 * CoachItemViewHolder, which CoachKeywordSearchAdapter reuses for the same layout. updateList
 * replaces the whole list and redraws it. Binding stripes the rows, hides the desk fields for
 * arrivals, shows "--" for a missing counter and picks names by language code.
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

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.CoachSearchResponseObject;

import java.util.ArrayList;

public class CoachListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<CoachSearchResponseObject.Routes> list;
    LayoutInflater mInflater;
    String currentLang;
    /**
     * Boxed Boolean; the constructor always sets it from a primitive, so it is never null after
     * construction.
     */
    Boolean isArrive = false;

    public CoachListAdapter(Context context, ArrayList<CoachSearchResponseObject.Routes> list, boolean isArrive, String currentLang) {
        this.context = context;
        this.list = list;
        this.isArrive = isArrive;
        this.currentLang = currentLang;
        this.mInflater = LayoutInflater.from(context);
        // Item ids are positions (see getItemId), so stable ids identify slots rather than routes.
        this.setHasStableIds(true);
    }

    /**
     * The list is taken by reference and every row is redrawn; passing null leaves an empty list.
     */
    public void updateList(ArrayList<CoachSearchResponseObject.Routes> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoachItemViewHolder(mInflater.inflate(R.layout.item_coach, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CoachSearchResponseObject.Routes coachSearchResponseObject = list.get(position);
        CoachItemViewHolder itemHolder = (CoachItemViewHolder) holder;

        // Odd positions get list_item_grey and even ones white, so row 3 is grey and row 4 white.
        if (position % 2 == 1) {
            itemHolder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
        } else {
            itemHolder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        itemHolder.tv_time.setText(coachSearchResponseObject.time);

        // INVISIBLE keeps the desk column's space, so the other columns do not shift for arrivals.
        if (isArrive) {
            itemHolder.tv_item_coach_desk.setVisibility(View.INVISIBLE);
            itemHolder.tv_desk.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.tv_item_coach_desk.setVisibility(View.VISIBLE);
            itemHolder.tv_desk.setVisibility(View.VISIBLE);
        }

        // A null or empty counter shows "--", so the desk column is never blank.
        if (TextUtils.isEmpty(coachSearchResponseObject.counter))
            itemHolder.tv_desk.setText("--");
        else itemHolder.tv_desk.setText(coachSearchResponseObject.counter);
        Glide.with(context)
                .load(coachSearchResponseObject.image)
                .into(itemHolder.iv_company);

        // Codes other than "tc", "sc", "kr" and "jp" fall back to English names.
        if (currentLang.equals("tc")) {
            itemHolder.tv_company.setText(coachSearchResponseObject.operator_name_tc);
            itemHolder.tv_location.setText(coachSearchResponseObject.city_name_tc);
        } else if (currentLang.equals("sc")) {
            itemHolder.tv_company.setText(coachSearchResponseObject.operator_name_sc);
            itemHolder.tv_location.setText(coachSearchResponseObject.city_name_sc);
        } else if (currentLang.equals("kr")) {
            itemHolder.tv_company.setText(coachSearchResponseObject.operator_name_kr);
            itemHolder.tv_location.setText(coachSearchResponseObject.city_name_kr);
        } else if (currentLang.equals("jp")) {
            itemHolder.tv_company.setText(coachSearchResponseObject.operator_name_jp);
            itemHolder.tv_location.setText(coachSearchResponseObject.city_name_jp);
        } else {
            itemHolder.tv_company.setText(coachSearchResponseObject.operator_name_en);
            itemHolder.tv_location.setText(coachSearchResponseObject.city_name_en);
        }
    }

    @Override
    public int getItemCount() {
        return (list == null) ? 0 : list.size();
    }

    /**
     * An index out of range or a null list returns null instead of throwing, so callers must check
     * for null.
     */
    public CoachSearchResponseObject.Routes getItemFromList(int index) {
        try {
            return list.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's views once per holder. Its fields are package-visible so
     * CoachKeywordSearchAdapter can bind the same layout.
     */
    static class CoachItemViewHolder extends RecyclerView.ViewHolder {

        CustomTextView tv_time;
        ImageView iv_company;
        CustomTextView tv_company;
        CustomTextView tv_location;
        CustomTextView tv_desk;
        CustomTextView tv_item_coach_desk;
        LinearLayout ll_bg;

        public CoachItemViewHolder(View itemView) {
            super(itemView);
            ll_bg = (LinearLayout) itemView.findViewById(R.id.ll_item_coach_bg);
            tv_time = (CustomTextView) itemView.findViewById(R.id.tv_item_coach_time);
            iv_company = (ImageView) itemView.findViewById(R.id.iv_item_coach_company);
            // tv_company is bound to the view with id tv_item_coach_id; the operator name is
            // written there.
            tv_company = (CustomTextView) itemView.findViewById(R.id.tv_item_coach_id);
            tv_location = (CustomTextView) itemView.findViewById(R.id.tv_item_coach_location);
            tv_desk = (CustomTextView) itemView.findViewById(R.id.tv_item_coach_desk_num);
            tv_item_coach_desk = (CustomTextView) itemView.findViewById(R.id.tv_item_coach_desk);
        }
    }
}
