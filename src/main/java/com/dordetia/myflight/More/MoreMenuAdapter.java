/*
 * Feeds the More menu's ExpandableListView from a MoreMenuObject loaded once in the constructor.
 * getGroupCount flattens the nested setting sections into listEntities, and getChildrenCount
 * gathers the child lists into childEntities. Both rebuild their list on every call, and the view
 * methods index into those lists, so the counts must be taken before views are drawn. The last
 * group is a fixed row of suggested apps with store links. Other groups show a title, icon and
 * optional section header, and at set positions they can be hidden by a preference or show an
 * expand arrow.
 */
package com.dordetia.myflight.More;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.MoreMenuObject;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuAdapter extends BaseExpandableListAdapter {

    /**
     * Flat list of menu rows, rebuilt by getGroupCount; index i is group position i for every
     * group except the final suggest-app row.
     */
    public List<MoreMenuObject.SettingEntity.ListEntity> listEntities = new ArrayList<>();
    /**
     * Every child entry of the menu, rebuilt by getChildrenCount and read by getChildView at
     * childPosition.
     */
    public List<MoreMenuObject.SettingEntity.ListEntity.ChildEntity> childEntities = new ArrayList<>();

    public MoreMenuObject bean;

    /**
     * Left margin in pixels for child icons, computed once from 42dp so children sit indented
     * under their group.
     */
    private int childViewMarginLeft;
    public LayoutInflater mInflater;
    public Fragment context;

    public Boolean showBaggage;

    /**
     * Needs an attached fragment, because the inflater, the menu data and the dp conversion all
     * read from its activity or context at construction.
     */
    public MoreMenuAdapter(Fragment context, Boolean showBaggage) {
        this.context = context;
        this.showBaggage = showBaggage;
        mInflater = LayoutInflater.from(context.getActivity());

        bean = CommonHKIA.getMenuMainList(context.getActivity(), true);

        childViewMarginLeft = LayoutUtils.getDpAsPixel(context.getContext(), 42);
    }

    @Override
    public int getGroupCount() {
        // Counts every list entry in every setting section and adds one for the suggest-app row.
        // For example, sections with 3 and 4 entries give 7 rows in listEntities and a count of 8,
        // so group 7 is the suggest-app row. With no menu data the count is 1, and only that row
        // shows.
        int count = 0;
        // Cleared first because this runs on every call; without the clear, entries would pile up
        // and the group indices would shift.
        listEntities.clear();
        if (bean != null) {
            for (int i = 0; i < bean.getSetting().size(); i++) {
                for (int j = 0; j < bean.getSetting().get(i).getList().size(); j++) {
                    // As a side effect, this leaves the last entry visited in the public
                    // listEntity field.
                    listEntity = bean.getSetting().get(i).getList().get(j);
                    listEntities.add(listEntity);
                }
                count += bean.getSetting().get(i).getList().size();
            }
        }
        // one extra last row for the suggested apps
        count += 1;

        return count;
    }

    public MoreMenuObject.SettingEntity.ListEntity listEntity;

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // Only group 5 can expand; every other group reports zero children.
        if (groupPosition == 5) {
            childEntities.clear();
            // Child lists from every entry are gathered into childEntities, but count is
            // overwritten by each non-null list, so it ends as the size of the last one found. For
            // example, entries with 2 and 3 children leave 5 items in childEntities and return 3.
            for (int i = 0; i < bean.getSetting().size(); i++) {
                for (int j = 0; j < bean.getSetting().get(i).getList().size(); j++) {
                    if (bean.getSetting().get(i).getList().get(j).getChildList() != null) {
                        for (int k = 0; k < bean.getSetting().get(i).getList().get(j).getChildList().size(); k++) {
                            childEntity = bean.getSetting().get(i).getList().get(j).getChildList().get(k);
                            childEntities.add(childEntity);
                        }
                        count = bean.getSetting().get(i).getList().get(j).getChildList().size();
                    }
                }
            }
        }

        return count;
    }

    public MoreMenuObject.SettingEntity.ListEntity.ChildEntity childEntity;

    @Override
    public Object getGroup(int groupPosition) {
        // Rows are looked up by position in listEntities and childEntities instead, so these
        // lookups return nothing.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0; hasStableIds returning false tells the list not to rely on ids.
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
        View view;
        // The final group position is the suggest-app row. Calling getGroupCount here also
        // refreshes listEntities before the else branch indexes into it.
        if (groupPosition == getGroupCount() - 1) {
            view = mInflater.inflate(R.layout.item_main_menu_suggest_app, null);
            /**  suggest app start  **/
            RelativeLayout rl_suggest_app_1 = (RelativeLayout) view.findViewById(R.id.rl_suggest_app_1);
            RelativeLayout rl_suggest_app_2 = (RelativeLayout) view.findViewById(R.id.rl_suggest_app_2);
            RelativeLayout rl_suggest_app_3 = (RelativeLayout) view.findViewById(R.id.rl_suggest_app_3);

            ImageView myhkguide = (ImageView) view.findViewById(R.id.iv_app_1);
            ImageView hketrans = (ImageView) view.findViewById(R.id.iv_app_2);
            ImageView smartday = (ImageView) view.findViewById(R.id.iv_app_3);

            // Glide loads the three bundled icons into their image views, with the requests tied
            // to the fragment's lifecycle.
            Glide.with(context).load(R.drawable.icon_slidemenu_app1).into(myhkguide);
            Glide.with(context).load(R.drawable.icon_slidemenu_app3).into(hketrans);
            Glide.with(context).load(R.drawable.icon_slidemenu_app4).into(smartday);

            rl_suggest_app_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_APP_1);
                    // Tries the store app first through a market URI. If no activity can handle
                    // it, startActivity throws ActivityNotFoundException and the same page opens
                    // through its https address instead; the other two rows follow the same
                    // pattern.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.DiscoverHongKong.MyHKGuide")));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.DiscoverHongKong.MyHKGuide")));
                    }
                }
            });
            rl_suggest_app_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_APP_2);
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hketransport")));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.hketransport")));
                    }
                }
            });
            rl_suggest_app_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_APP_3);
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=hk.gov.sb.app.v2")));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=hk.gov.sb.app.v2")));
                    }
                }
            });
            /**  suggest app end  **/
        } else {
            view = mInflater.inflate(R.layout.item_main_menu, null);
            RelativeLayout rl_item_main_menu_content = (RelativeLayout) view.findViewById(R.id.rl_item_main_menu_content);
            RelativeLayout rl_item_main_menu_section = (RelativeLayout) view.findViewById(R.id.rl_item_main_menu_section);
            CustomTextView tv_item_main_menu_section = (CustomTextView) view.findViewById(R.id.tv_item_main_menu_section);
            IconFontTextView iv_item_main_menu = (IconFontTextView) view.findViewById(R.id.iv_item_main_menu);
            CustomTextView tv_item_main_menu = (CustomTextView) view.findViewById(R.id.tv_item_main_menu);
            IconFontTextView iv_item_main_menu_indicator = (IconFontTextView) view.findViewById(R.id.iv_item_main_menu_indicator);

            View view_item_main_menu = (View) view.findViewById(R.id.view_item_main_menu);


            // The section header shows only when this entry carries a non-blank group title, and
            // is hidden otherwise.
            if (StringUtils.isBlank(listEntities.get(groupPosition).getGroupTitle())) {
                rl_item_main_menu_section.setVisibility(View.GONE);
            } else {
                rl_item_main_menu_section.setVisibility(View.VISIBLE);
                tv_item_main_menu_section.setText(listEntities.get(groupPosition).getGroupTitle());
            }

            // At group 3, the row's content and divider are hidden when the weather preference is
            // the string "0", and any other value shows them. The section header above is still
            // governed only by the group title.
            if (groupPosition == 3) {
                if (SharedPreferencesUtils.getWeatherShowOrNot(context.getActivity()).equals("0")) {
                    rl_item_main_menu_content.setVisibility(View.GONE);
                    view_item_main_menu.setVisibility(View.GONE);
                } else {
                    rl_item_main_menu_content.setVisibility(View.VISIBLE);
                    view_item_main_menu.setVisibility(View.VISIBLE);
                }
            }

            // Group 5, the one group with children, gets an up or down arrow taken from
            // isExpanded, so the arrow follows each expand or collapse.
            if (groupPosition == 5) {
                iv_item_main_menu_indicator.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    iv_item_main_menu_indicator.setText(context.getResources().getString(R.string.icon_arrow_up));
                } else {
                    iv_item_main_menu_indicator.setText(context.getResources().getString(R.string.icon_arrow_down));
                }
            }

            // Same preference-driven hiding as group 3, keyed on the baggage preference instead.
            if (groupPosition == 11) {
                if (SharedPreferencesUtils.getBaggageShowOrNot(context.getActivity()).equals("0")) {
                    rl_item_main_menu_content.setVisibility(View.GONE);
                    view_item_main_menu.setVisibility(View.GONE);
                } else {
                    rl_item_main_menu_content.setVisibility(View.VISIBLE);
                    view_item_main_menu.setVisibility(View.VISIBLE);
                }
            }


            // The title also serves as the accessibility description of the tappable content area.
            rl_item_main_menu_content.setContentDescription(listEntities.get(groupPosition).getTitle());
            tv_item_main_menu.setText(listEntities.get(groupPosition).getTitle());
            iv_item_main_menu.setText(listEntities.get(groupPosition).getIcon());
        }
        return view;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses the group row layout: the section header is hidden and the icon's left margin is
        // set to the 42dp value, so the child appears nested under its group.
        View view = mInflater.inflate(R.layout.item_main_menu, null);
        RelativeLayout rl_item_main_menu_section = (RelativeLayout) view.findViewById(R.id.rl_item_main_menu_section);
        IconFontTextView iv_item_main_menu = (IconFontTextView) view.findViewById(R.id.iv_item_main_menu);
        CustomTextView tv_item_main_menu = (CustomTextView) view.findViewById(R.id.tv_item_main_menu);
        // The margins are changed on the icon's own LayoutParams object, so they take effect when
        // the view is laid out.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_item_main_menu.getLayoutParams();
        params.setMargins(childViewMarginLeft, 0, 0, 0);
        rl_item_main_menu_section.setVisibility(View.GONE);
        // Indexes the flat childEntities list by childPosition alone, which relies on
        // getChildrenCount having just rebuilt it.
        tv_item_main_menu.setText(childEntities.get(childPosition).getChildTitle());
        iv_item_main_menu.setCustomContentDescription(childEntities.get(childPosition).getChildTitle());
        iv_item_main_menu.setText(childEntities.get(childPosition).getChildIcon());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Must return true for ExpandableListView to deliver child taps to the fragment's
        // OnChildClickListener.
        return true;
    }

}
