/*
 * Lists a user's baggage tags, with the first airline's tags followed by the "other" tags, and
 * lets the user toggle each tag into a selection saved in SharedPreferences. arrangeList copies
 * both lists from the tag info, and getCount and getView both treat positions as airline tags
 * first, then other tags offset by the airline count. Each bind reloads the saved selection and
 * styles the row as selected or not. Tapping most parts of a row calls selectTag, which toggles
 * the tag code in clickHistory, saves it through updateList and redraws. Both the arrow tap and
 * every styling pass call the OnItemClickListener, so it must be set before rows are drawn.
 */
package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Description : Baggage Arrival List Tab List data Adapter Class
 * */
@SuppressWarnings("unchecked")
public class BaggageArrivalListExpandableBindTagAdapter extends BaseAdapter {

    /**
     * Created in the constructor from the same context used for resources.
     */
    LayoutInflater inflater;
    private Context mContext;

    /**
     * Source for arrangeList, which reads it without a null check, so it must be non-null.
     */
    BaggageSetupObject.ResultEntity.Tag_infoEntity tag_infoEntity;
    private List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity> airlineEntities = new ArrayList<>();
    private List<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> otherEntities = new ArrayList<>();
    /**
     * Tag codes the user selected. getView reloads it from preferences on each bind, and selectTag
     * edits it before saving.
     */
    ArrayList<String> clickHistory = new ArrayList<>();

    /**
     * Original pixel sizes, captured from the first bound row, that rescaling starts from. Zero
     * means not yet measured.
     */
    float groupTextSize = 0.0f, childNameTextSize = 0.0f, childStatusTextSize = 0.0f;


    /**
     * OnItemClick receives the row's tag fields plus arrow_click, which getView always passes as
     * 1. selectTag is called each time a row is styled.
     */
    public interface OnItemClickListener {
        void OnItemClick(String id, String tag_name, String tag_code, String flight_id, int status_code, int arrow_click);

        void selectTag();
    }

    /**
     * arrangeList runs before the inflater and context are set, because it only touches the tag
     * lists.
     */
    public BaggageArrivalListExpandableBindTagAdapter(Context mContext, BaggageSetupObject.ResultEntity.Tag_infoEntity tag_infoEntity) {
        this.tag_infoEntity = tag_infoEntity;
        arrangeList();
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    /**
     * Must be called before the list draws, since getView and setLayoutStyle call the listener
     * without a null check.
     */
    public void setOnItemClick(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener onItemClickListener;

    /**
     * Saves the current selection and redraws. It always returns true, because
     * setShopDineSearchHistory does.
     */
    public boolean updateList() {
        boolean result = this.setShopDineSearchHistory();
        this.notifyDataSetChanged();
        return result;
    }

    //Save the selected tags and reload them
    public boolean setShopDineSearchHistory() {
        // The round trip makes clickHistory the list as read back from preferences rather than the
        // one just edited.
        SharedPreferencesUtils.setBaggageSetupSelect(mContext, clickHistory);
        clickHistory = SharedPreferencesUtils.getBaggageSetupSelect(mContext);
        return true;
    }

    /**
     * Replaces the tag info, rebuilds both lists and redraws.
     */
    public void updateList(BaggageSetupObject.ResultEntity.Tag_infoEntity tag_infoEntity) {
        this.tag_infoEntity = tag_infoEntity;
        arrangeList();
        this.notifyDataSetChanged();

    }

    /**
     * A null airline or other list leaves that list empty.
     */
    public void arrangeList() {
        // Both lists are cleared before refilling, so repeated calls do not pile up duplicates.
        airlineEntities.clear();
        otherEntities.clear();
        if (tag_infoEntity.getAirline() != null) {
            airlineEntities.addAll(tag_infoEntity.getAirline());
        }
        if (tag_infoEntity.getOther() != null) {
            otherEntities.addAll(tag_infoEntity.getOther());
        }
    }


    @Override
    public int getCount() {

        // Only the first airline entry's tag list counts. With 3 airline tags and 2 other tags the
        // result is 5, and with no airline entries it is just the other count.
        int listCount = 0;
        if (airlineEntities != null && airlineEntities.size() > 0) {
            if (airlineEntities.get(0).getList() != null && airlineEntities.get(0).getList().size() > 0) {
                listCount = airlineEntities.get(0).getList().size();
            }
        }

        if (otherEntities != null && otherEntities.size() > 0) {
            listCount = listCount + otherEntities.size();
        }

        return listCount;
    }


    @Override
    public Object getItem(int position) {
        // Rows take their data straight from the tag lists in getView, so no item object is
        // returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        String id;
        String tag_name;
        String tag_code;
        String flight_id;
        int status_code;

        if (convertView == null) {
            // Inflated with a null parent, so the row's own layout params are not applied from the
            // ListView.
            convertView = inflater.inflate(R.layout.item_baggage_arrival_add_tag,
                    null);
            holder = new ItemHolder();
            holder.cv_all = (CardView) convertView.findViewById(R.id.cv_view_search);
            holder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            holder.view_header_bg = convertView.findViewById(R.id.view_header_bg);
            holder.view_content = convertView.findViewById(R.id.view_content);
            holder.iv_view_search = convertView.findViewById(R.id.iv_view_search);
            holder.txt_icon = convertView.findViewById(R.id.txt_icon);
            holder.txt_arrow = convertView.findViewById(R.id.txt_arrow);
            holder.txt_name = convertView.findViewById(R.id.txt_name);
            holder.txt_status = convertView.findViewById(R.id.txt_status);

            convertView.setTag(holder);

        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Positions below the airline tag count map to airline tags. The rest map to
        // otherEntities, offset by that count; with 3 airline tags, position 4 reads
        // otherEntities.get(1). With no airline entity or tag list, every position maps straight to
        // otherEntities.
        if (airlineEntities.size() > 0 && airlineEntities.get(0).getList() != null) {
            if (position < airlineEntities.get(0).getList().size()) {
                // Airline tags also carry a flight id, which is passed to the listener on an arrow
                // tap.
                BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity.ListEntity listEntity = airlineEntities.get(0).getList().get(position);
                id = listEntity.getId();
                tag_name = listEntity.getTag_name();
                tag_code = listEntity.getTag_code();
                flight_id = listEntity.getFlight_id();
                status_code = listEntity.getStatus_code();
                holder.txt_name.setText(listEntity.getTag_name());
                holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_item_txt_blue));

                String[] icon_color = CommonHKIA.returnBaggageIconAndColor(mContext,
                        tag_code);

                // Element 0 picks the old or new baggage glyph, and element 1 is a color string.
                // setLayoutStyle later sets the icon color again for every row.
                holder.txt_icon.setText(icon_color[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD) ? mContext.getString(R.string.icon_smart_baggage_old) : mContext.getString(R.string.icon_smart_baggage_new));
                holder.txt_icon.setTextColor(Color.parseColor(icon_color[1]));
                holder.txt_name.setText(tag_name);
            } else {
                BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity otherEntity = otherEntities.get(position - airlineEntities.get(0).getList().size());
                id = otherEntity.getId();
                tag_name = otherEntity.getTag_name();
                tag_code = otherEntity.getTag_code();
                // Other tags have no flight, so the listener receives an empty flight id.
                flight_id = "";
                status_code = otherEntity.getStatus_code();

                //set tag icon
                String[] icon_color = CommonHKIA.returnBaggageIconAndColor(mContext,
                        tag_code);
                holder.txt_icon.setText(icon_color[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD) ? mContext.getString(R.string.icon_smart_baggage_old) : mContext.getString(R.string.icon_smart_baggage_new));
                holder.txt_name.setText(tag_name);
            }
        } else {
            BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity otherEntity = otherEntities.get(position);
            id = otherEntity.getId();
            tag_name = otherEntity.getTag_name();
            tag_code = otherEntity.getTag_code();
            flight_id = "";
            status_code = otherEntity.getStatus_code();

            //set tag icon
            String[] icon_color = CommonHKIA.returnBaggageIconAndColor(mContext,
                    tag_code);
            holder.txt_icon.setText(icon_color[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD) ? mContext.getString(R.string.icon_smart_baggage_old) : mContext.getString(R.string.icon_smart_baggage_new));
            holder.txt_name.setText(tag_name);
        }

        // load binding tag history
        clickHistory = SharedPreferencesUtils.getBaggageSetupSelect(mContext);
        if (clickHistory.size() > 0) {
            if (clickHistory.size() > 0) {
                if (clickHistory.contains(tag_code)) {
                    setLayoutStyle(holder, status_code, true, tag_code);
                    holder.iv_view_search.setImageResource(R.drawable.icon_baggage_check);
                } else {
                    setLayoutStyle(holder, status_code, false, tag_code);
                    holder.iv_view_search.setImageResource(R.drawable.icon_baggage_add);
                }
            }
        } else {
            // With nothing saved, every row uses the unselected style, and setLayoutStyle sets the
            // add image.
            setLayoutStyle(holder, status_code, false, tag_code);
        }

        // Measured once from the first bound row, and every row is then scaled from that value.
        if (childNameTextSize == 0) {
            childNameTextSize = holder.txt_name.getTextSize();
        }

        if (childStatusTextSize == 0) {
            childStatusTextSize = holder.txt_status.getTextSize();
        }

        //set dynamic text size in original size
        holder.txt_name.setTextSize(CommonHKIA.returnTextSize(mContext, childNameTextSize));
        holder.txt_status.setTextSize(CommonHKIA.returnTextSize(mContext, childStatusTextSize));

        holder.txt_arrow.setVisibility(View.VISIBLE);
        // The lambdas capture this row's locals, so a recycled view reports the tag it is
        // currently showing.
        holder.txt_arrow.setOnClickListener(v -> {
            onItemClickListener.OnItemClick(id, tag_name, tag_code, flight_id, status_code, 1);
        });

        // The image, content area, header background, icon and name all toggle the same tag, which
        // leaves the arrow as the only control that opens details.
        holder.iv_view_search.setOnClickListener(v -> {
            selectTag(tag_code);
        });
        holder.view_content.setOnClickListener(v -> {
            selectTag(tag_code);
        });

        holder.view_header_bg.setOnClickListener(v -> {
            selectTag(tag_code);
        });

        holder.txt_icon.setOnClickListener(v -> {
            selectTag(tag_code);
        });

        holder.txt_name.setOnClickListener(v -> {
            selectTag(tag_code);
        });

        return convertView;
    }


    /**
     * Toggles membership. With history [A, B], tapping B leaves [A] and tapping C gives [A, B, C].
     * Iterator.remove avoids a ConcurrentModificationException and removes every copy of the code.
     * updateList then saves the list and redraws, and the next bind reloads it.
     */
    private void selectTag(String tag_code) {
        if (clickHistory.contains(tag_code)) {
            Iterator<String> iterator = clickHistory.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(tag_code)) {
                    iterator.remove();
                }
            }
        } else {
            clickHistory.add(tag_code);
        }
        this.updateList();
    }


    /**
     * Notifies the listener first, then sets the colors, images and status label for a selected or
     * unselected row.
     */
    private void setLayoutStyle(ItemHolder holder, int status_code, boolean isOpen, String tag_code) {
        onItemClickListener.selectTag();
        String[] icon_color = CommonHKIA.returnBaggageIconAndColor(mContext,
                tag_code);
        if (isOpen) {
            holder.iv_view_search.setImageResource(R.drawable.icon_baggage_check);
            holder.iv_view_search.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_blue_circle));

            // Resource id 0 clears the header background for selected rows.
            holder.view_header_bg.setBackgroundResource(0);

            holder.cv_all.setCardBackgroundColor(Color.WHITE);
            holder.txt_icon.setTextColor(Color.parseColor(icon_color[1]));
            holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_no_arrival));
            holder.txt_arrow.setTextColor(mContext.getResources().getColor(R.color.baggage_list_header_airline_blue));
        } else {
            holder.iv_view_search.setImageResource(R.drawable.icon_baggage_add);
            holder.iv_view_search.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey_circle));

            holder.view_header_bg.setBackground(mContext.getResources().getDrawable(R.drawable.background_baggage_list_bind_grey));

            holder.cv_all.setCardBackgroundColor(Color.WHITE);
            // half-transparent icon color
            StringBuilder sb = new StringBuilder(icon_color[1]);
            // This expects a "#RRGGBB" string. Inserting "80" after the '#' turns "#1A2B3C" into
            // "#801A2B3C", which is the same color at about half alpha.
            sb.insert(1, "80");
            holder.txt_icon.setTextColor(Color.parseColor(sb.toString()));
            holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
            holder.txt_arrow.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_other));
        }

        // status 0: delivered
        if (status_code == 0) {
            holder.txt_status.setVisibility(View.VISIBLE);
            holder.txt_status.setTextColor(mContext.getResources().getColor(R.color.baggage_list_status_delivered));
            holder.txt_status.setText("● " + mContext.getString(R.string.baggage_home_viewpage_status_delivered));
        } else {
            // GONE frees the label's space for every status other than 0.
            holder.txt_status.setVisibility(View.GONE);
        }

    }

    class ItemHolder {
        public CardView cv_all;
        public LinearLayout ll_all;
        public View view_header_bg, view_content;
        public ImageView iv_view_search;
        public IconFontTextView txt_icon, txt_arrow;
        public TextView txt_name, txt_status;
    }

    class GroupHolder {
        public LinearLayout ll_btn;
        public CustomTextView txt_airline, txt_name, txt_btn;
    }
}
