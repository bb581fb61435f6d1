/*
 * Shows one facilities entry: a list header with the entry's image, title, optional HTML detail
 * and location links, above an ExpandableListView with one group per child item, each holding a
 * single child row with that item's HTML detail and locations. Expanding a group collapses the
 * previously expanded one, and after a 200 ms delay a Handler runnable scrolls the new group to
 * the top and makes sure it is expanded; mPosition is the state the expand listener and that
 * runnable share. Links in the HTML open as mailto/tel intents or in CustomWebViewFragment. Text
 * sizes follow the multiplier saved in SharedPreferencesUtils, applied at bind time and reapplied
 * by updateTextSize(), which depends on fields set in onCreateView.
 */
package com.dordetia.myflight.Facilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.Facilities;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class FacilitiesListFragment extends _AbstractFragment {

    private final String TAG = "FacilitiesListFragment";
    /**
     * Text views that updateTextSize() rescales, held by this fragment alone. The list is replaced
     * on every onCreateView, so only views added after the latest call are rescaled.
     */
    public ArrayList<CustomTextView> locationTitleArr;
    /**
     * Entry from the "contents" argument; its title is read directly in onCreateView, onResume and
     * onHiddenChanged, so the argument has to be present.
     */
    private Facilities.Contents mContents;

    private ExpandableListView mExpandableListView;
    private FacilitiesAdapter mFacilitiesAdapter;

    /**
     * Header row of the expandable list; as the header it takes flat list position 0, which the
     * scroll runnable skips with its +1.
     */
    private View mHeaderView;
    private LayoutInflater mLayoutInflater;

    /**
     * Created on the first group expansion; onPause checks it for null because it does not exist
     * before then.
     */
    private Handler mScrollHandler;
    /**
     * Group index that the expand listener and the delayed scroll runnable work on.
     */
    private int mPosition;

    public WebView webview;
    /**
     * Web view of the header's HTML detail; it is set only when the entry has a non-empty detail,
     * so updateTextSize guards its use.
     */
    public WebView webview2;

    /**
     * The entry travels as a Serializable argument, so Facilities.Contents has to be serializable
     * for the bundle.
     */
    public static FacilitiesListFragment newInstance(int position, Facilities.Contents contents) {
        FacilitiesListFragment fragment = new FacilitiesListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("contents", contents);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FACL_SERV_DETAIL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facilities_list, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Until a group is expanded, mPosition holds the row index from the facilities list.
            // The expand listener collapses that index only when it is an expanded group.
            mPosition = bundle.getInt("position", 0);
            mContents = (Facilities.Contents) bundle.getSerializable("contents");
        }

        //Log the Flurry Event
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FAC_DETAIL);

        mLayoutInflater = LayoutInflater.from(getActivity());
        // Inflated afresh on every onCreateView, so each view creation gets its own header.
        mHeaderView = mLayoutInflater.inflate(R.layout.view_facilities_header, null);

        mExpandableListView = (ExpandableListView) view.findViewById(R.id.expandable_listview);
        mFacilitiesAdapter = new FacilitiesAdapter(getActivity());
        mFacilitiesAdapter.setContents(mContents);

        // The header is added before setAdapter, which keeps this working on older platform
        // versions that reject headers added after an adapter is set.
        mExpandableListView.addHeaderView(mHeaderView);
        mExpandableListView.setAdapter(mFacilitiesAdapter);
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: group 2 is expanded (mPosition 2) and the user expands group 4; 2
                // differs from 4 and is expanded, so group 2 collapses and the event is logged,
                // then onScrollPosition(4) moves mPosition to 4. Re-expanding the same group skips
                // the collapse.
                if (mPosition != groupPosition && mExpandableListView.isGroupExpanded(mPosition)) {
                    //Log the Flurry Event
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FAC_DETAIL_ACTION);
                    mExpandableListView.collapseGroup(mPosition);
                }
                // The scroll is deferred and debounced rather than done here.
                onScrollPosition(groupPosition);
            }
        });

        ImageView header = (ImageView) mHeaderView.findViewById(R.id.header_image);
        LinearLayout container2 = (LinearLayout) mHeaderView.findViewById(R.id.container);
        CustomTextView title = (CustomTextView) mHeaderView.findViewById(R.id.title);
        title.setText(mContents.title);


        try {
            // The header height comes from LayoutUtils; if that fails the layout's own height
            // stays and the error is only printed.
            header.getLayoutParams().height = LayoutUtils.getImageviewHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //load header image
        Glide.with(getActivity()).load(mContents.image)

                .into(header);

        //load a web view
        if (mContents.detail != null && !("").equalsIgnoreCase(mContents.detail)) {
            // Only a non-empty detail gets a web view; the header's views are added to the
            // header's container below its title.
            View rowView = mLayoutInflater.inflate(R.layout.row_facilities_child_list, null);
            webview2 = (WebView) rowView.findViewById(R.id.webview);

            // The HTML is loaded as UTF-8 with no base URL and no history URL.
            webview2.loadDataWithBaseURL(null, mContents.detail, "text/html; charset=utf-8", "utf-8", null);

            webview2.setVisibility(View.VISIBLE);

            // Every link is intercepted and true is returned, so the web view never navigates
            // itself: mailto and tel links go to ACTION_VIEW, any other URL opens a new
            // CustomWebViewFragment with "wb_url" and "bottom_bar" set to -1.
            webview2.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.debug("DepArrDetailFragment", "url clicked: " + url);
                    if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } else {
                        CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
                        Bundle args = new Bundle();
                        args.putString("wb_url", url);
                        args.putInt("bottom_bar", -1);
                        customWebViewFragment.setArguments(args);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).addFragment(customWebViewFragment);
                        }

                    }
                    return true;
                }
            });
            container2.addView(rowView);
        }

        // A new list per view creation; header location views go in now, and child rows add theirs
        // as they bind.
        locationTitleArr = new ArrayList<>();
        if (mContents.locations != null && mContents.locations.size() > 0) {
            // The header's own locations are listed under the shop_location heading.
            addLocation(getResources().getString(R.string.shop_location), mContents.locations, container2);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Wrapped so that a host other than MainActivity only logs the failure.
        try {
            ((MainActivity) getActivity()).setTopToolBarTitle(mContents.title);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("DepArrDetailFragment", "set Top Tool Bar Title error: " + e.toString());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the toolbar title whenever this fragment is shown again after being hidden.
        if (!hidden) {
            ((MainActivity) getActivity()).setTopToolBarTitle(mContents.title);
        }
    }

    /**
     * Reapplies the saved font multiplier. With a multiplier of 1.5, WebView zoom becomes 150 and
     * the location text views become 21 (14 × 1.5), the same size addLocation() first set.
     */
    public void updateTextSize() {
        LogUtils.debug(TAG, "updateTetxtSize running");
        // Rebinding the visible rows makes getGroupView and getChildView read the multiplier again
        // for titles and child web views.
        mFacilitiesAdapter.notifyDataSetChanged();
        try {
            // Guarded because webview2 stays null when the entry has no header detail; (int)
            // truncates, so 1.255 gives 125.
            webview2.getSettings().setTextZoom((int) (100 * SharedPreferencesUtils.getFontSize(getActivity())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Rescales every title and location view that addLocation registered and a child
            // rebind has not removed.
            for (int i = 0; i < locationTitleArr.size(); i++) {
                locationTitleArr.get(i).setTextSize(14 * SharedPreferencesUtils.getFontSize(getActivity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending scroll so it does not run while the fragment is paused.
        if (mScrollHandler != null) {
            mScrollHandler.removeCallbacks(mScrollRunnable);
        }
    }

    /**
     * Debounces scrolling: each call cancels any pending run and reposts, so expanding groups 1
     * then 3 within 200 ms gives a single run with mPosition 3.
     */
    private void onScrollPosition(int position) {
        mPosition = position;
        if (mScrollHandler != null) {
            mScrollHandler.removeCallbacks(mScrollRunnable);
        } else {
            mScrollHandler = new Handler();
        }
        mScrollHandler.postDelayed(mScrollRunnable, 200);
    }

    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The target group's flat position is mPosition + 1: the header takes 0, and every
            // earlier group has been collapsed and is one row, so group 3 is at flat position 4.
            mExpandableListView.smoothScrollToPositionFromTop(mPosition + 1, 0);
            // Expands the group again if it was collapsed during the delay; an already expanded
            // group is left alone.
            if (!mExpandableListView.isGroupExpanded(mPosition)) {
                mExpandableListView.expandGroup(mPosition);
            }
        }
    };

    /**
     * One group per entry in mContents.child, each with exactly one child row that shows the same
     * Child's detail and locations.
     */
    private class FacilitiesAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private Facilities.Contents mContents;

        private WeakHashMap<String, View> mChildView = new WeakHashMap<>();

        public FacilitiesAdapter(Context context) {
            mContext = context;
        }

        public void setContents(Facilities.Contents contents) {
            mContents = contents;
        }

        @Override
        public int getGroupCount() {
            // No groups when the entry or its child list is null.
            if (mContents != null && mContents.child != null) {
                return mContents.child.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mContents.child.get(groupPosition);
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Group rows are recycled; a new one is inflated only when none is offered.
                convertView = mLayoutInflater.inflate(R.layout.row_facilities_list_title, null);
            }
            Facilities.Child child = mContents.child.get(groupPosition);

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
            CustomTextView title = (CustomTextView) convertView.findViewById(R.id.title);
            LinearLayout container = (LinearLayout) convertView.findViewById(R.id.container);
            // An empty thumbnail hides the icon; otherwise Glide loads it into the icon and any
            // error there is ignored.
            if (TextUtils.isEmpty(child.thumbnail)) {
                icon.setVisibility(View.GONE);
            } else {
                try {
                    Glide.with(getActivity()).load(child.thumbnail)

                            .into(icon);
                } catch (Exception e) {
                }
            }
            title.setText(child.title);

            try {
                float fontSize = SharedPreferencesUtils.getFontSize(getActivity());
                // Title size is 14 times the saved multiplier, e.g. 14 × 1.2 = 16.8.
                title.setTextSize(14 * fontSize);
            } catch (Exception e) {
            }
            // A collapsed group gets the fully rounded background and the up arrow; an expanded
            // one gets the top piece and the down arrow, so it joins its child row's bottom piece.
            if (!isExpanded) {
                container.setBackground(mContext.getResources().getDrawable(R.drawable.background_expand_list));
                arrow.setImageResource(R.drawable.icon_up_arrow_thick);

            } else {
                container.setBackground(mContext.getResources().getDrawable(R.drawable.background_expand_list_top));
                arrow.setImageResource(R.drawable.icon_down_arrow_thick);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per group, and getChild returns the group's own Child.
            return 1;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mContents.child.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected; taps inside them are handled by their web view and
            // map icons.
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.row_facilities_list, null);
            }
            Facilities.Child child = mContents.child.get(groupPosition);

            final LinearLayout container = (LinearLayout) convertView.findViewById(R.id.container);
            // Since each group has one child, isLastChild is true here and the bottom background
            // is used.
            if (isLastChild) {
                container.setBackground(mContext.getResources().getDrawable(R.drawable.background_expand_list_bottom));
            } else {
                container.setBackground(mContext.getResources().getDrawable(R.drawable.background_expand_list_center));
            }
            // A recycled row may hold views from another group, so its content is rebuilt from
            // scratch on every bind; the text views it drops leave locationTitleArr too.
            for (int i = 0; i < container.getChildCount(); i++) {
                // Removal is by object identity, so only this row's own title and location views
                // leave the list.
                locationTitleArr.remove(container.getChildAt(i).findViewById(R.id.title));
                locationTitleArr.remove(container.getChildAt(i).findViewById(R.id.location));
            }
            container.removeAllViews();

            // A null detail gets no web view; unlike the header, an empty string still gets one.
            if (child.detail != null) {
                View rowView = mLayoutInflater.inflate(R.layout.row_facilities_child_list, null);
                final WebView webview = (WebView) rowView.findViewById(R.id.webview);

                webview.loadDataWithBaseURL(null, child.detail, "text/html; charset=utf-8", "utf-8", null);


                try {
                    float fontSize = SharedPreferencesUtils.getFontSize(getActivity());
                    // Zoom is 100 times the multiplier, e.g. 1.5 gives 150 percent; a failure
                    // keeps the default zoom.
                    webview.getSettings().setTextZoom((int) (100 * fontSize));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // JavaScript is turned on for these child web views only, not for the header's.
                webview.getSettings().setJavaScriptEnabled(true);
                webview.setVisibility(View.VISIBLE);

                // Links are handled the same way as in the header's web view.
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } else {
                            CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
                            Bundle args = new Bundle();
                            args.putString("wb_url", url);
                            args.putInt("bottom_bar", -1);
                            customWebViewFragment.setArguments(args);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).addFragment(customWebViewFragment);
                            }

                        }
                        return true;
                    }
                });
                container.addView(rowView);
            }

            // addLocation returns at once when this item has no locations.
            addLocation(getResources().getString(R.string.shop_location), child.locations, container);

            return convertView;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
    }

    /**
     * Appends a heading row, then one row per location, each inflated from
     * row_facilities_child_list with a different part made visible; every title and location text
     * view is added to locationTitleArr so updateTextSize() can rescale it. A null title skips the
     * heading row, and a null or empty list adds nothing.
     */
    private void addLocation(String title, List<Facilities.Location> location, LinearLayout container) {
        if (location == null || location.size() <= 0) {
            return;
        }

        View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.row_facilities_child_list, null);
        if (title != null) {
            CustomTextView title_tv = rowView.findViewById(R.id.title);
            title_tv.setText(title);
            title_tv.setVisibility(View.VISIBLE);
            locationTitleArr.add(title_tv);

            try {
                float fontSize = SharedPreferencesUtils.getFontSize(getActivity());
                title_tv.setTextSize(14 * fontSize);
            } catch (Exception e) {
            }

            container.addView(rowView);
        }


        for (int i = 0; i < location.size(); i++) {
            final Facilities.Location location_obj = location.get(i);
            rowView = LayoutInflater.from(getActivity()).inflate(R.layout.row_facilities_child_list, null);
            LinearLayout location_container = rowView.findViewById(R.id.location_container);
            CustomTextView location_tv = rowView.findViewById(R.id.location);
            locationTitleArr.add(location_tv);
            ImageView location_iv = rowView.findViewById(R.id.location_iv);
            // A name that starts with a space loses its first character and is then trimmed: "
            // Gate 5 " becomes "Gate 5". Any other name is shown as it is, trailing spaces
            // included.
            location_tv.setText(location.get(i).location_name.startsWith(" ") ? location.get(i).location_name.substring(1, location.get(i).location_name.length()).trim() : location.get(i).location_name);
            try {
                float fontSize = SharedPreferencesUtils.getFontSize(getActivity());
                location_tv.setTextSize(14 * fontSize);

                location_iv.setContentDescription(getActivity().getResources().getString(R.string.home_map));
            } catch (Exception e) {
            }
            // The map icon is hidden when map_type is empty, or when it is "poi_id", "category" or
            // "brand_id" and the matching field is empty; any other map_type keeps the icon
            // visible, but tapping it then only logs the event.
            if (TextUtils.isEmpty(location.get(i).map_type)) {
                location_iv.setVisibility(View.GONE);
            } else {
                if (location_obj.map_type.equals("poi_id")) {
                    if (TextUtils.isEmpty(location_obj.poi_id)) {
                        location_iv.setVisibility(View.GONE);
                    }
                } else if (location_obj.map_type.equals("category")) {
                    if (TextUtils.isEmpty(location_obj.category)) {
                        location_iv.setVisibility(View.GONE);
                    }
                } else if (location_obj.map_type.equals("brand_id")) {
                    if (TextUtils.isEmpty(location_obj.brand_id)) {
                        location_iv.setVisibility(View.GONE);
                    }
                }
            }
            location_container.setVisibility(View.VISIBLE);
            location_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Log the Flurry Event
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FAC_DETAIL_MAP);
                    try {
                        // Each map type opens the map through its own MainActivity call with the
                        // matching field; every exception in the dispatch is ignored.
                        if (TextUtils.isEmpty(location_obj.map_type)) {
                            if (!TextUtils.isEmpty(location_obj.poi_id)) {
                                ((MainActivity) getActivity()).callMapFragmentByPoiId_strArr(new String[]{location_obj.poi_id});
                            }
                        } else {
                            if (location_obj.map_type.equals("poi_id")) {
                                if (!TextUtils.isEmpty(location_obj.poi_id)) {
                                    ((MainActivity) getActivity()).callMapFragmentByPoiId_strArr(new String[]{location_obj.poi_id});
                                }

                            } else if (location_obj.map_type.equals("category")) {
                                if (!TextUtils.isEmpty(location_obj.category)) {
                                    ((MainActivity) getActivity()).callMapFragmentByPOI_CATEGORY_ID(location_obj.category, null);
                                }
                            } else if (location_obj.map_type.equals("brand_id")) {
                                if (!TextUtils.isEmpty(location_obj.brand_id)) {
                                    ((MainActivity) getActivity()).callMapFragmentWithBrandId(location_obj.brand_id);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });


            container.addView(rowView);
        }
    }

    /**
     * Same bottom bar index as the facilities list screen.
     */
    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
