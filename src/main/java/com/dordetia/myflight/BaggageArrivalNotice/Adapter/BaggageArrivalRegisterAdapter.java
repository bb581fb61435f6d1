/*
 * Binds a list of registered luggage tags to list rows, one row per entry, each showing a coloured
 * baggage icon, the tag name and the tag code. Only the first row also shows a header, and its
 * text depends on the type string given at construction: "Found" or anything else. Rows are
 * recycled through a ViewHolder kept in each row's tag. The title text size is read once from the
 * first bound row and used as the base size for every row.
 */
package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.object.LuggageTagRegisterBean;

import java.util.ArrayList;
import java.util.List;

public class BaggageArrivalRegisterAdapter extends BaseAdapter{

    /**
     * The constructor replaces this empty default with the caller's list, holding it by reference
     * rather than copying it, so it can end up null if the caller passes null.
     */
    List<LuggageTagRegisterBean.TagAndRemarkEntity> mBeans = new ArrayList<>();
    Context mContext;
    String type;
    /**
     * Base title size in pixels, taken from the layout on the first bind; 0 means it has not been
     * read yet.
     */
    float titleSize;

    public BaggageArrivalRegisterAdapter(Context context, List<LuggageTagRegisterBean.TagAndRemarkEntity> beans, String type){
        this.mContext = context;
        this.mBeans = beans;
        this.type = type;
    }
    @Override
    public int getCount() {
        // A null or empty list yields 0 rows, so getView is not asked for any position.
        if(mBeans != null && mBeans.size()>0){
            return mBeans.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Inflates and looks up child views only for a new row; a recycled row gets its cached
        // holder back from the tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_baggage_arrival_register_message, parent, false);

            viewHolder.ll_header = (LinearLayout) convertView.findViewById(R.id.ll_header);
            viewHolder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            viewHolder.txt_icon = (IconFontTextView) convertView.findViewById(R.id.if_txt_icon);
            viewHolder.txt_header_title = (TextView) convertView.findViewById(R.id.txt_header_title);
            viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.txt_tag_id = (TextView) convertView.findViewById(R.id.txt_tag_id);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled row that once showed position 0 would
        // otherwise keep its header at another position.
        if(position != 0){
            viewHolder.ll_header.setVisibility(View.GONE);
        }else{
            viewHolder.ll_header.setVisibility(View.VISIBLE);
            if(type.equals("Found")) {
                viewHolder.txt_header_title.setText(mContext.getString(R.string.baggage_found_list_head));
            } else {
                viewHolder.txt_header_title.setText(mContext.getString(R.string.baggage_email_list_head));
            }
        }

        // Read only once, before any setTextSize call, so every row passes the same original
        // layout size to returnTextSize instead of the size a recycled view was last given.
        if(titleSize == 0){
            titleSize = viewHolder.txt_title.getTextSize();
        }

        // Element 0 chooses the old or new baggage glyph; element 1 is a colour string for
        // Color.parseColor, which throws IllegalArgumentException if it cannot parse it.
        String[] typeAndColor = CommonHKIA.returnBaggageIconAndColor(mContext, mBeans.get(position).getTag_code());
        viewHolder.txt_icon.setText(typeAndColor[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD) ? mContext.getString(R.string.icon_smart_baggage_old) : mContext.getString(R.string.icon_smart_baggage_new));
        viewHolder.txt_icon.setTextColor(Color.parseColor(typeAndColor[1]));
        viewHolder.txt_title.setTextSize(CommonHKIA.returnTextSize(mContext, titleSize));
        viewHolder.txt_title.setText(mBeans.get(position).getTag_name());
        // Concatenating with an empty string turns the tag code into text for setText.
        viewHolder.txt_tag_id.setText("" + mBeans.get(position).getTag_code());

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder{
        LinearLayout ll_header, ll_all;
        IconFontTextView txt_icon;
        TextView txt_header_title, txt_title, txt_tag_id;
    }
}
