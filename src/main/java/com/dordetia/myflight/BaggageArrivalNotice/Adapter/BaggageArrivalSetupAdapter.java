/*
 * Shows a RecyclerView of baggage tags and lets the user toggle which tag codes are selected. The
 * rows list the other entities first, then the entries of the first airline entity's list. The
 * selected codes live in clickHistory, which is loaded from SharedPreferencesUtils at
 * construction. A click adds or removes a code, then updateList writes the list back, reloads it,
 * calls the OnSelectChangeListener and redraws every row. Adding is refused with an alert when the
 * selection already holds CoreData.BAGGAGE_BIND_FLIGHT_COUNT codes, or when none of the tag's
 * allowed prefix values matches its flight prefixes. Each row takes one of three looks: selected,
 * selectable but unselected, or not selectable.
 */
package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageMappingObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaggageArrivalSetupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Tag codes currently selected; the list is replaced by the stored copy at construction and
     * after each save, so it follows what SharedPreferencesUtils holds.
     */
    ArrayList<String> clickHistory = new ArrayList<>();
    /**
     * The adapter clears and refills its own lists rather than keeping the caller's, so later
     * edits to the caller's lists only show after setList.
     */
    List<OtherEntity> otherEntities = new ArrayList<>();
    List<AirlineEntity> airlineEntities = new ArrayList<>();
    OnSelectChangeListener onSelectChangeListener;
    /**
     * Original text sizes, read from the first bound row and cached; 0 means not yet read. Each
     * bind sets the size from these cached values through CommonHKIA.returnTextSize, so a recycled
     * row is not scaled again from a size it was already given.
     */
    float iconTextSize = 0;
    float nameTextSize = 0;

    public BaggageArrivalSetupAdapter(Context context, List<AirlineEntity> mairlineEntities, List<OtherEntity> mOtherEntities) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Item ids are the positions themselves (see getItemId).
        setHasStableIds(true);
        otherEntities.clear();
        otherEntities.addAll(mOtherEntities);
        airlineEntities.clear();
        airlineEntities.addAll(mairlineEntities);
        // Replaces the empty list from the field initializer with the stored selection.
        clickHistory = SharedPreferencesUtils.getBaggageSetupSelect(mContext);
    }

    public void setOnSelectChange(OnSelectChangeListener mListener) {
        onSelectChangeListener = mListener;
    }


    /**
     * Saves the selection, calls the listener and redraws every row. It returns true because
     * setShopDineSearchHistory returns true. setOnSelectChange must have been called first,
     * because the listener is called here without a null check.
     */
    public boolean updateList() {
        boolean result = setShopDineSearchHistory();
        onSelectChangeListener.onSelect();
        notifyDataSetChanged();
        return result;
    }

    /**
     * Replaces both lists but keeps clickHistory, so codes selected earlier stay highlighted if
     * they appear again.
     */
    public void setList(List<AirlineEntity> mairlineEntities, List<OtherEntity> mOtherEntities) {
        otherEntities.clear();
        otherEntities.addAll(mOtherEntities);
        airlineEntities.clear();
        airlineEntities.addAll(mairlineEntities);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaggageArrivalListViewHolder(mInflater.inflate(R.layout.item_baggage_arrival_add_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions below otherEntities.size() index the other entities; the rest index
        // airlineEntities.get(0).getList(), offset by that size. For example, with 3 other
        // entities, position 5 shows entry 2 of the first airline list.
        final BaggageArrivalListViewHolder mHolder = (BaggageArrivalListViewHolder) holder;
        final String selectedTagCode;
        final List<BaggageMappingObject.Values> selectedPrefixSelect;
        final List<String> selectedPrefixes;
        final String tagNameString;
        if (position < otherEntities.size()) {
            selectedTagCode = otherEntities.get(position).getTag_code();
            selectedPrefixSelect = otherEntities.get(position).getFlight_prefix_select();
            selectedPrefixes = otherEntities.get(position).getFlight_prefix();
            tagNameString = otherEntities.get(position).getTag_name();
        } else {
            // Only the first airline entity is read, matching what getItemCount counts.
            selectedTagCode = airlineEntities.get(0).getList().get(position - otherEntities.size()).getTag_code();
            selectedPrefixSelect = airlineEntities.get(0).getList().get(position - otherEntities.size()).getFlight_prefix_select();
            selectedPrefixes = airlineEntities.get(0).getList().get(position - otherEntities.size()).getFlight_prefix();
            tagNameString = airlineEntities.get(0).getList().get(position - otherEntities.size()).getTag_name();
        }
        mHolder.txt_name.setText(tagNameString);
        if (iconTextSize == 0) {
            iconTextSize = mHolder.iv_view_search.getTextSize();
        }
        if (nameTextSize == 0) {
            nameTextSize = mHolder.txt_name.getTextSize();
        }

        mHolder.iv_view_search.setTextSize(CommonHKIA.returnTextSize(mContext, iconTextSize));
        mHolder.txt_name.setTextSize(CommonHKIA.returnTextSize(mContext, nameTextSize));

        // A tag with a non-empty prefix selection is selectable. It shows a blue check when its
        // code is in clickHistory and a grey cross otherwise. A tag without a prefix selection
        // gets the close icon and grey text, and a click can never add it.
        if (selectedPrefixSelect != null && selectedPrefixSelect.size() > 0) {
            if (clickHistory.contains(selectedTagCode)) {
                mHolder.iv_view_search.setText(R.string.icon_nike);
                mHolder.iv_view_search.setTextColor(mContext.getResources().getColor(R.color.white));
                mHolder.iv_view_search.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_blue_circle));
                // Clearing the header background removes the grey header that a recycled row may
                // still carry from the unselected look.
                mHolder.view_header_bg.setBackgroundResource(0);
                mHolder.cv_all.setCardBackgroundColor(Color.WHITE);
                mHolder.txt_icon.setTextColor(mContext.getResources().getColor(R.color.baggage_list_header_airline_blue));
                mHolder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_no_arrival));
            } else {
                mHolder.iv_view_search.setText(R.string.icon_verical_cross);
                mHolder.iv_view_search.setTextColor(mContext.getResources().getColor(R.color.white));
                mHolder.iv_view_search.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey_circle));
                mHolder.view_header_bg.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey));
                mHolder.cv_all.setCardBackgroundColor(Color.WHITE);
                mHolder.txt_icon.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
                mHolder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
            }
        } else {
            mHolder.iv_view_search.setText(R.string.icon_close);
            mHolder.iv_view_search.setTextColor(mContext.getResources().getColor(R.color.baggage_setup_list_txt_grey));
            mHolder.iv_view_search.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey_circle));
            mHolder.view_header_bg.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey));
            mHolder.cv_all.setCardBackgroundColor(Color.WHITE);
            mHolder.txt_icon.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
            mHolder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
        }

        // A new listener is set on every bind and captures this row's final tag values, so a
        // recycled view always acts on the tag it currently shows.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onClick(View v) {
                // For a tag that is already selected, every copy of its code is removed through
                // the iterator, which allows removal while looping.
                if (clickHistory.contains(selectedTagCode)) {
                    Iterator<String> iter = clickHistory.iterator();
                    while (iter.hasNext()) {
                        String tag_code = iter.next();

                        if (selectedTagCode.equals(tag_code)) {
                            iter.remove();
                        }
                    }
                } else {
                    if (selectedPrefixSelect != null && selectedPrefixSelect.size() > 0) {
                        // The limit counts all codes in clickHistory, not only the codes in the
                        // current lists.
                        if (clickHistory.size() < CoreData.BAGGAGE_BIND_FLIGHT_COUNT) {
                            boolean isExist = false;
                            boolean isStar = false;
                            // Each allowed value is compared with the start of each flight prefix,
                            // cut to the value's length. A prefix shorter than the value is
                            // compared whole, so it matches only if the two are equal. For
                            // example, "CX" against "CX123" compares "CX" with "CX" and matches,
                            // while "CX12" against "CX" fails. The loops stop at the first match.
                            for (int a = 0; a < selectedPrefixSelect.size(); a++) {
                                String flightSelect = selectedPrefixSelect.get(a).getValue();
                                // a wildcard selection accepts any flight prefix
                                if (flightSelect.equals("*")) {
                                    isStar = true;
                                    break;
                                }
                                for (int i = 0; i < selectedPrefixes.size(); i++) {
                                    String flightPrefix = selectedPrefixes.get(i).length() < flightSelect.length() ? selectedPrefixes.get(i) : selectedPrefixes.get(i).substring(0, flightSelect.length());
                                    if (flightSelect.equals(flightPrefix)) {
                                        isExist = true;
                                        break;
                                    } else {
                                        isExist = false;
                                    }
                                }
                                if (isExist) {
                                    break;
                                }
                            }
                            if (isStar) {
                                clickHistory.add(selectedTagCode);
                            } else if (isExist) {
                                clickHistory.add(selectedTagCode);
                            } else {
                                // When nothing matches, the code is not added. The alert fills
                                // R.string.baggage_setup_limited with the allowed values as
                                // formatted by CommonHKIA.returnFlightPrefixForSelect.
                                CommonHKIA.showAlertDialog(mContext, String.format(mContext.getString(R.string.baggage_setup_limited), CommonHKIA.returnFlightPrefixForSelect(selectedPrefixSelect)),
                                        mContext.getString(R.string.ok),
                                        "",
                                        false,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }, null, false);
                            }
                        } else {
                            // At the limit, the alert uses R.string.baggage_setup_maximum and
                            // nothing is added.
                            CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.baggage_setup_maximum),
                                    mContext.getString(R.string.ok),
                                    "",
                                    false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }, null, true);
                        }
                    }
                }
                // Runs on every click, refused ones included, so the list is saved and redrawn
                // even when it is unchanged.
                updateList();
            }
        });
    }

    /**
     * Writes clickHistory to shared preferences and reads it back, so afterwards the field holds
     * the stored list; it always returns true.
     */
    public boolean setShopDineSearchHistory() {
        SharedPreferencesUtils.setBaggageSetupSelect(mContext, clickHistory);
        clickHistory = SharedPreferencesUtils.getBaggageSetupSelect(mContext);
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id stays with the slot rather than with the tag shown in it.
        return position;
    }

    @Override
    public int getItemCount() {
        int item_count = 0;
        // The count is the other entities plus the entries of the first airline entity's list. A
        // null or empty airline list adds nothing, so onBindViewHolder then never takes the
        // airline branch.
        if (otherEntities != null && otherEntities.size() >= 0) {
            item_count += otherEntities.size();
        } else {
            item_count += 0;
        }
        if (airlineEntities != null && airlineEntities.size() > 0) {
            if (airlineEntities.get(0).getList().size() <= 0) {
                item_count += 0;
            } else {
                item_count += airlineEntities.get(0).getList().size();
            }
        } else {
            item_count += 0;
        }
        return item_count;
    }

    /**
     * Holds the row's views, which are looked up once for each inflated row.
     */
    private static class BaggageArrivalListViewHolder extends RecyclerView.ViewHolder {
        CardView cv_all;
        View view_header_bg;
        RelativeLayout rel_all;
        IconFontTextView iv_view_search;
        IconFontTextView txt_icon;
        CustomTextView txt_name;

        public BaggageArrivalListViewHolder(View itemView) {
            super(itemView);
            view_header_bg = itemView.findViewById(R.id.view_header_bg);
            cv_all = (CardView) itemView.findViewById(R.id.cv_view_search);
            rel_all = (RelativeLayout) itemView.findViewById(R.id.rel_all);
            iv_view_search = (IconFontTextView) itemView.findViewById(R.id.iv_view_search);
            txt_icon = (IconFontTextView) itemView.findViewById(R.id.txt_icon);
            txt_name = (CustomTextView) itemView.findViewById(R.id.txt_name);
        }
    }

    /**
     * Called after every save of the selection, before the list redraws.
     */
    public interface OnSelectChangeListener {
        void onSelect();
    }
}
