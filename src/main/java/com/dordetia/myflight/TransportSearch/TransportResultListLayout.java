/*
 * A FrameLayout that, once setUp has run, shows the routes from a transport search in a list split
 * into regular and overnight tabs, sorted by transfers, fare or time. setUp must be called before
 * any other method, because it inflates the layout, binds the child views, creates the adapter and
 * creates the two tab lists that the other methods use. updateArrayList loads new tab lists from a
 * search result and shows the tab chosen by filterType. changeFilterType and changeSortType switch
 * tab or ordering, and each passes the current sortingType to the adapter. The less-walk switch
 * writes its state into the caller fragment and asks it to search again; turning it on goes
 * through a confirmation dialog first.
 */
package com.dordetia.myflight.TransportSearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.TrafficSearchObject;
import com.dordetia.myflight.Utils.object.TrafficSearchResult;

import java.util.ArrayList;

public class TransportResultListLayout extends FrameLayout {
    /**
     * View references filled in by setUp from view_transport_search_result; they stay null until
     * setUp runs.
     */
    public CustomTextView transfer_title, fare_title, time_title, cb_text, regular, overnight, no_result, suggestion_choices, info_provider;
    public IconFontTextView transfer_arrow, fare_arrow, time_arrow;
    public ListView transfer_result;
    public LinearLayout ll_top;
    public SwitchCompat less_walk;
    public RelativeLayout rl_transfer, rl_fare, rl_time, rl_regular, rl_overnight;
    /**
     * result_list is the list given to setUp for the adapter's first contents. After
     * updateArrayList with a non-null result, regular_list and overnight_list point at the route
     * lists inside that result object rather than copies, so the clear() at the next update
     * empties those same lists.
     */
    public ArrayList<TrafficSearchObject> result_list;
    public ArrayList<TrafficSearchObject> regular_list;
    public ArrayList<TrafficSearchObject> overnight_list;
    public TrafficSearchAdapter trafficSearchAdapter;
    public View regular_line, overnight_line;

    /**
     * setUp starts sortingType at 3 (time) and filterType at 0 (regular). Sort values outside 1 to
     * 3 change nothing, and any filter value other than 1 means regular.
     */
    int sortingType; // 1->transfer  2-->fare  3--> time
    int filterType;  // 0->regular   1-->Overnight
    /**
     * Receives the less-walk choice through enableLessWalk and is asked to rerun the search after
     * it changes.
     */
    TransportSearchFragment callerFragment;
    /**
     * Records whether Yes was tapped in the current less-walk dialog, so the dismiss listener
     * knows whether to turn the switch back off.
     */
    boolean isSelectYes = false;
    boolean ignoreToggle = false;
    /**
     * Kept from the constructor for resources and the dialog. toTNCFragment casts it to
     * MainActivity, so it must be that activity for the notice link to work.
     */
    Context context;


    /**
     * The constructors only store the context; no child views exist until setUp inflates them.
     */
    public TransportResultListLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TransportResultListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TransportResultListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Drops any earlier children before inflating, so calling setUp again rebuilds the views and
     * adapter and resets the sort to time and the tab to regular.
     */
    public void setUp(TransportSearchFragment callerFragment, ArrayList<TrafficSearchObject> result_list) {
        removeAllViews();
        // Inflating with a null root means the layout root's XML layout parameters are not
        // applied; addView gives it the FrameLayout defaults instead.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.view_transport_search_result, null));
        this.callerFragment = callerFragment;
        this.result_list = result_list;
        this.transfer_title = (CustomTextView) this.findViewById(R.id.tv_etran_transfer);
        this.fare_title = (CustomTextView) this.findViewById(R.id.tv_etran_fare);
        this.time_title = (CustomTextView) this.findViewById(R.id.tv_etran_time);
        this.cb_text = (CustomTextView) this.findViewById(R.id.tv_etran_cb_label);
        this.less_walk = (SwitchCompat) this.findViewById(R.id.iv_etran_cb);
        this.transfer_arrow = (IconFontTextView) this.findViewById(R.id.iv_etran_trasfer_arrow);
        this.fare_arrow = (IconFontTextView) this.findViewById(R.id.iv_etran_fare_arrow);
        this.time_arrow = (IconFontTextView) this.findViewById(R.id.iv_etran_time_arrow);
        this.transfer_result = (ListView) this.findViewById(R.id.lv_etran_search);
        this.regular = (CustomTextView) this.findViewById(R.id.tv_etran_top_regular);
        this.overnight = (CustomTextView) this.findViewById(R.id.tv_etran_top_overnight);
        this.no_result = (CustomTextView) this.findViewById(R.id.tv_etran_no_result);
        this.regular_line = (View) this.findViewById(R.id.view_etran_top_left);
        this.overnight_line = (View) this.findViewById(R.id.view_etran_top_right);
        this.rl_regular = (RelativeLayout) this.findViewById(R.id.rl_etran_top_left);
        this.rl_overnight = (RelativeLayout) this.findViewById(R.id.rl_etran_top_right);
        this.ll_top = (LinearLayout) this.findViewById(R.id.ll_etran_top);
        this.rl_transfer = (RelativeLayout) this.findViewById(R.id.rl_etran_transfer);
        this.rl_fare = (RelativeLayout) this.findViewById(R.id.rl_etran_fare);
        this.rl_time = (RelativeLayout) this.findViewById(R.id.rl_etran_time);
        this.info_provider = (CustomTextView) this.findViewById(R.id.tv_etran_notice);
        this.trafficSearchAdapter = new TrafficSearchAdapter(this.result_list, context);
        this.transfer_result.setAdapter(trafficSearchAdapter);
        // The adapter is also given its ListView, in addition to being set as that list's adapter.
        this.trafficSearchAdapter.setListView(transfer_result);
        // Starting with empty lists means a tab switch before the first update shows the no-result
        // text instead of dereferencing null.
        this.regular_list = new ArrayList<TrafficSearchObject>();
        this.overnight_list = new ArrayList<TrafficSearchObject>();
        this.sortingType = 3;
        this.filterType = 0;
        // Html.fromHtml turns the markup in the string resource into styled spans; tapping
        // anywhere on this text opens the terms fragment.
        this.info_provider.setText(Html.fromHtml(context.getResources().getString(R.string.transport_information_provider)), TextView.BufferType.SPANNABLE);

        this.info_provider.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toTNCFragment();
            }
        });
        // View.setOnClickListener makes the view clickable even when given null, so taps on empty
        // parts of the top bar are consumed here.
        this.ll_top.setOnClickListener(null);

        // Both the header cell and its title text map to the same sort key, so a tap on either one
        // sorts the list: 1 transfers, 2 fare, 3 time.
        this.rl_transfer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortType(1);
            }
        });
        this.rl_fare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortType(2);
            }
        });
        this.rl_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortType(3);
            }
        });
        this.transfer_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortType(1);
            }
        });
        this.fare_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortType(2);
            }
        });
        this.time_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortType(3);
            }
        });

        // The analytics event is logged before changeFilterType, so it fires even when the tapped
        // tab is already selected and nothing changes.
        this.rl_regular.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_RESULT_TAB_DAY);
                changeFilterType(0);
            }
        });

        this.rl_overnight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_RESULT_TAB_NIGHT);
                changeFilterType(1);
            }
        });

        // Turning the switch on only opens the dialog; the fragment is not changed until Yes is
        // tapped. A setChecked(false) made by the dialog also comes through here with false, so
        // declining logs the off event, clears the flag and reruns the search.
        this.less_walk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_RESULT_LESS_WALK_ON);
                    showLessWalkingDialog();
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_RESULT_LESS_WALK_OFF);
                    callerFragment.enableLessWalk = false;
                    callerFragment.searchAfterLessWalkChange();
                }
            }
        });
    }

    /**
     * Logs the notice tap, then shows a new TNCFragment through MainActivity, which hides the
     * current fragment.
     */
    public void toTNCFragment() {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_NOTICE);
        TNCFragment tncFragment = new TNCFragment();
        ((MainActivity) context).addFragmentWithHideCurrentFragment(tncFragment);
    }

    /**
     * Returns early when the key is already active. Otherwise it colours the chosen header blue,
     * shows only that header's arrow, stores the key and has the adapter re-sort. Example: with
     * time (3) active, tapping fare turns fare blue, hides the transfer and time arrows and calls
     * sortList(2); a second tap on fare does nothing.
     */
    public void changeSortType(int sortingType) {
        if (this.sortingType == sortingType) {
            return;
        }
        if (sortingType == 1) {
            // when sorting type == 1, the top bar ---> transfer need display
            this.transfer_title.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            this.transfer_arrow.setVisibility(LinearLayout.VISIBLE);

            this.fare_title.setTextColor(context.getResources().getColor(R.color.black));
            // INVISIBLE rather than GONE keeps the arrow's space, so the header row does not shift
            // when the sort changes.
            this.fare_arrow.setVisibility(LinearLayout.INVISIBLE);

            this.time_title.setTextColor(context.getResources().getColor(R.color.black));
            this.time_arrow.setVisibility(LinearLayout.INVISIBLE);
            this.sortingType = sortingType;
            this.trafficSearchAdapter.sortList(this.sortingType);
        } else if (sortingType == 2) {
            // when sorting type == 2 , the top bar ----> fare need to display
            this.fare_title.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            this.fare_arrow.setVisibility(LinearLayout.VISIBLE);

            this.transfer_title.setTextColor(context.getResources().getColor(R.color.black));
            this.transfer_arrow.setVisibility(LinearLayout.INVISIBLE);

            this.time_title.setTextColor(context.getResources().getColor(R.color.black));
            this.time_arrow.setVisibility(LinearLayout.INVISIBLE);
            this.sortingType = sortingType;
            this.trafficSearchAdapter.sortList(this.sortingType);
        } else if (sortingType == 3) {
            // when sorting type == 3 , the top bar ----> time need to display
            this.time_title.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            this.time_arrow.setVisibility(LinearLayout.VISIBLE);

            this.transfer_title.setTextColor(context.getResources().getColor(R.color.black));
            this.transfer_arrow.setVisibility(LinearLayout.INVISIBLE);

            this.fare_title.setTextColor(context.getResources().getColor(R.color.black));
            this.fare_arrow.setVisibility(LinearLayout.INVISIBLE);
            this.sortingType = sortingType;
            this.trafficSearchAdapter.sortList(this.sortingType);
        }
    }

    /**
     * Swaps the tab underline and colour, then either shows the no-result text or gives the tab's
     * list and the current sort key to the adapter. When the list is empty, the adapter keeps its
     * previous rows but the ListView is hidden.
     */
    public void changeFilterType(int filterType) {
        if (this.filterType == filterType) {
            return;
        }
        if (filterType == 1) {
            // display overnight info
            this.regular_line.setVisibility(LinearLayout.INVISIBLE);
            this.regular.setTextColor(context.getResources().getColor(R.color.black));
            this.overnight_line.setVisibility(LinearLayout.VISIBLE);
            this.overnight.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            if (this.overnight_list.isEmpty()) {
                this.transfer_result.setVisibility(LinearLayout.GONE);
                this.no_result.setVisibility(LinearLayout.VISIBLE);
            } else {
                this.transfer_result.setVisibility(LinearLayout.VISIBLE);
                this.no_result.setVisibility(LinearLayout.GONE);
                this.trafficSearchAdapter.setList(this.overnight_list, this.sortingType);

            }
            this.filterType = 1;
        } else {
            // display regular info
            this.regular_line.setVisibility(LinearLayout.VISIBLE);
            this.regular.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            this.overnight_line.setVisibility(LinearLayout.INVISIBLE);
            this.overnight.setTextColor(context.getResources().getColor(R.color.black));
            if (this.regular_list.isEmpty()) {
                this.transfer_result.setVisibility(LinearLayout.GONE);
                this.no_result.setVisibility(LinearLayout.VISIBLE);
            } else {
                this.transfer_result.setVisibility(LinearLayout.VISIBLE);
                this.no_result.setVisibility(LinearLayout.GONE);
                this.trafficSearchAdapter.setList(this.regular_list, this.sortingType);
            }
            this.filterType = 0;
        }
    }

    /**
     * A null result leaves both lists empty, so the current tab shows the no-result text.
     * Otherwise the result's regular and overnight parts are read directly, so both must be
     * non-null. Example: on the overnight tab with zero overnight routes, the list is hidden and
     * no_result is shown even if regular routes exist.
     */
    public void updateArrayList(TrafficSearchResult.result router_results) {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_RESULT_LIST);
        // Clearing first matters for a null result: the previous lists are emptied in place
        // instead of keeping stale routes.
        this.regular_list.clear();
        this.overnight_list.clear();
        if (router_results != null) {
            this.regular_list = router_results.regular.route;
            this.overnight_list = router_results.overnight.route;
        }
        if (this.filterType == 0) {
            // display regular data
            if (this.regular_list.isEmpty()) {
                this.transfer_result.setVisibility(LinearLayout.GONE);
                this.no_result.setVisibility(LinearLayout.VISIBLE);
            } else {
                this.transfer_result.setVisibility(LinearLayout.VISIBLE);
                this.no_result.setVisibility(LinearLayout.GONE);
                this.trafficSearchAdapter.setList(this.regular_list, this.sortingType);
            }
        } else {
            if (this.overnight_list.isEmpty()) {
                this.transfer_result.setVisibility(LinearLayout.GONE);
                this.no_result.setVisibility(LinearLayout.VISIBLE);
            } else {
                this.transfer_result.setVisibility(LinearLayout.VISIBLE);
                this.no_result.setVisibility(LinearLayout.GONE);
                this.trafficSearchAdapter.setList(this.overnight_list, this.sortingType);
            }
        }
    }

    /**
     * Yes sits in the negative-button slot and No in the positive slot. Yes enables less walk and
     * searches again. No, back or an outside tap leave isSelectYes false, so the switch is turned
     * off again.
     */
    public void showLessWalkingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Reset for each dialog, so a Yes from an earlier dialog cannot stop this one's dismiss
        // handling from unchecking the switch.
        isSelectYes = false;
        ignoreToggle = false;
        builder.setMessage(context.getResources().getString(R.string.transport_enable_less_walk));
        builder.setNegativeButton(context.getResources().getString(R.string.transport_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isSelectYes = true;
                callerFragment.enableLessWalk = true;
                // The switch is already on at this point, so this call does not change its state
                // and does not call the change listener.
                less_walk.setChecked(true);
                callerFragment.searchAfterLessWalkChange();
            }
        });
        builder.setPositiveButton(context.getResources().getString(R.string.transport_no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                less_walk.setChecked(false);
                // cancel also triggers the dismiss listener. The switch is already off by then, so
                // that listener's setChecked(false) changes nothing.
                dialog.cancel();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.debug("Sam", "at listener ");
                // Yes also closes the dialog, and dismiss runs afterwards; this flag keeps the
                // switch on in that case.
                if (!isSelectYes) {
                    less_walk.setChecked(false);
                }
            }
        });
        builder.show();
    }
}
