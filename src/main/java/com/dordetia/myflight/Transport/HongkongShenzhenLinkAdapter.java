/*
 * Feeds an expandable list where each Departing entry is one group with exactly one child. The
 * group row shows the entry's title in the current language, with an arrow and separator that
 * change with its expanded state; the child shows the entry's HTML description in a WebView above
 * its footer image. Language codes en and tc pick those fields, and any other code uses the
 * simplified Chinese ones. Rows are inflated afresh on every call and convertView is not reused.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.HKSZLinkObject;

import java.util.ArrayList;

public class HongkongShenzhenLinkAdapter extends BaseExpandableListAdapter {
    Context context;
    LayoutInflater mInflater;
    ArrayList<HKSZLinkObject.Departing> list = null;

    public HongkongShenzhenLinkAdapter(Context context, ArrayList<HKSZLinkObject.Departing> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getGroupCount() {
        // One group per entry, while getChildrenCount fixes each group at a single child.
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // getGroup and getChild return null and every id is 0, so rows are built only from list by
        // position.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        convertView = mInflater.inflate(R.layout.row_hk_sz, null);

        CustomTextView tv_title = (CustomTextView) convertView.findViewById(R.id.row_hk_sz_title);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.row_hk_sz_arrow);
        View line = (View) convertView.findViewById(R.id.row_hk_sz_separator);

        if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
            tv_title.setText(list.get(groupPosition).title_en);
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
            tv_title.setText(list.get(groupPosition).title_tc);
        } else {
            tv_title.setText(list.get(groupPosition).title_sc);

        }

        // Collapsed groups show the separator and the up arrow; expanded ones hide the separator
        // above their child and show the down arrow.
        if (!isExpanded) {
            line.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.icon_up_arrow_thick);
        } else {
            line.setVisibility(View.GONE);
            arrow.setImageResource(R.drawable.icon_down_arrow_thick);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = mInflater.inflate(R.layout.row_hk_sz_child, null);
        WebView wv = (WebView) convertView.findViewById(R.id.wv_row_hk_sz_child);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_row_hk_sz_child);

        if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
            // The description is loaded as an HTML string in UTF-8, with an empty base URL and
            // history URL.
            wv.loadDataWithBaseURL("",
                    list.get(groupPosition).desc_en,
                    "text/html",
                    "UTF-8",
                    "");
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
            wv.loadDataWithBaseURL("",
                    list.get(groupPosition).desc_tc,
                    "text/html",
                    "UTF-8",
                    "");
        } else {
            wv.loadDataWithBaseURL("",
                    list.get(groupPosition).desc_sc,
                    "text/html",
                    "UTF-8",
                    "");

        }

        Glide.with(context).load(
                list.get(groupPosition).footer_image
        ).into(iv);
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows do not register as selectable items.
        return false;
    }


}
