/*
 * Custom frame layout that shows a flight's gate or baggage belt, its time and its status, filled
 * from a FlightDetailResponseObject. setupLayout inflates the layout into this view and then calls
 * update. update stores the data, looks up the child views and rewrites their contents, so it must
 * only follow a setupLayout. setContent chooses arrival or departure labels from data.arrival. It
 * shows a previous gate, and, when an estimated time exists, it puts the scheduled time beside
 * that estimate. The whole content step runs inside one try block, so any exception stops the
 * remaining updates and is only printed.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;

public class FlightDetailStatusView extends FrameLayout {
    //data
    Context context;
    /**
     * Set by update. The gate map click reads this field when tapped, so the click always uses the
     * data from the latest update.
     */
    FlightDetailResponseObject flightDetailResponseObject;

    //UI
    LinearLayout statusLayout;
    CustomTextView main_status;
    CustomTextView sub_status;
    CustomTextView gate_tab;
    CustomTextView time_tab;
    CustomTextView gate;
    CustomTextView time;

    CustomTextView old_time;
    CustomTextView old_gate;
    IconFontTextView gate_map;
    /**
     * These rows hold the previous time and the previous gate. They are shown only when there is
     * an earlier value to display.
     */
    RelativeLayout rl_old_time, rl_old_gate;


    /**
     * The stored context is used to inflate views, read resources and, when the map is tapped, to
     * act as a MainActivity. The map click therefore needs this view to live inside a
     * MainActivity.
     */
    public FlightDetailStatusView(Context context) {
        super(context);
        this.context = context;
    }

    public FlightDetailStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FlightDetailStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setupLayout( FlightDetailResponseObject flightDetailResponseObject) {
        // Clears any earlier inflation, so repeated setupLayout calls replace the layout instead
        // of stacking copies of it.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the root's XML layout_ attributes are dropped
        // and FrameLayout defaults apply.
        addView(inflater.inflate(R.layout.view_flight_detail_status, null));
        setUI();
        update(flightDetailResponseObject);

    }

    public void update(FlightDetailResponseObject flightDetailResponseObject) {
        this.flightDetailResponseObject = flightDetailResponseObject;
        // Looks the views up again on every update. findViewById returns the same children each
        // time, so this is idempotent.
        setUI();
        setContent();
    }

    public void setUI() {
        statusLayout = (LinearLayout) findViewById(R.id.ll_fragment_flight_detail_top_status);
        rl_old_time = (RelativeLayout)findViewById(R.id.rl_flight_detail_status_time_update);
        rl_old_gate = (RelativeLayout)findViewById(R.id.el_flight_detail_status_gate_update);

        main_status = (CustomTextView) findViewById(R.id.tv_flight_detail_status_main_status);
        sub_status = (CustomTextView) findViewById(R.id.tv_flight_detail_status_sub_status);
        gate_tab = (CustomTextView) findViewById(R.id.tv_flight_detail_status_gate_tab);
        gate = (CustomTextView) findViewById(R.id.tv_flight_detail_status_gate);
        time_tab = (CustomTextView) findViewById(R.id.tv_flight_detail_status_time_tab);
        time = (CustomTextView) findViewById(R.id.iv_flight_detail_status_time);

        old_time = (CustomTextView)findViewById(R.id.iv_flight_detail_status_time_update);
        old_gate = (CustomTextView)findViewById(R.id.iv_flight_detail_status_gate_update);

        gate_map = (IconFontTextView)findViewById(R.id.iv_flight_detail_status_gate_map);
    }

    public void setContent() {
        try {
            // parseBoolean is true only for the text "true", in any case. Null or any other text
            // is treated as a departure. A null object or null data throws here, and everything
            // below is skipped.
            if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                gate_tab.setText(context.getResources().getString(R.string.flight_baggage_reclaim));
                time_tab.setText(context.getResources().getString(R.string.flight_arrival_time));


                //gate
                if (flightDetailResponseObject != null){
                    if (flightDetailResponseObject.data != null){
                        if (flightDetailResponseObject.data.statusAndLocation != null){
                            if (flightDetailResponseObject.data.statusAndLocation.reclaimBelt != null){
                                // An empty belt is treated like a missing one: it shows "--" and
                                // the map icon is hidden, since there is nothing to locate. In the
                                // arrival branch the previous-gate row is never touched, so it
                                // keeps its layout default or the state an earlier departure
                                // update left.
                                if (TextUtils.isEmpty(flightDetailResponseObject.data.statusAndLocation.reclaimBelt)) {
                                    gate.setText("--");
                                    gate_map.setVisibility(View.GONE);
                                }else{
                                    gate.setText(flightDetailResponseObject.data.statusAndLocation.reclaimBelt);
                                    gate_map.setVisibility(View.VISIBLE);
                                }
                            }else{
                                gate.setText("--");
                                gate_map.setVisibility(View.GONE);
                            }


                        }else{
                            gate.setText("--");
                            gate_map.setVisibility(View.GONE);
                        }
                    }else{
                        gate.setText("--");
                        gate_map.setVisibility(View.GONE);
                    }
                }else{
                    gate.setText("--");
                    gate_map.setVisibility(View.GONE);
                }
            } else {
                gate_tab.setText(context.getResources().getString(R.string.flight_boarding_gate));
                time_tab.setText(context.getResources().getString(R.string.flight_departure_time));
                //gate

                if (flightDetailResponseObject != null){
                    if (flightDetailResponseObject.data != null){
                        if (flightDetailResponseObject.data.statusAndLocation != null){
                            if (flightDetailResponseObject.data.statusAndLocation.gate != null){
                                // An empty gate hides both the previous-gate row and the map icon.
                                if (TextUtils.isEmpty(flightDetailResponseObject.data.statusAndLocation.gate)){
                                    rl_old_gate.setVisibility(View.GONE);
                                    gate.setText("--");
                                    gate_map.setVisibility(View.GONE);

                                }else{
                                    gate_map.setVisibility(View.VISIBLE);
                                    gate.setText(flightDetailResponseObject.data.statusAndLocation.gate);
                                    // A null lastGate throws a NullPointerException here, which
                                    // skips the time, status and map setup.
                                    if (! flightDetailResponseObject.data.statusAndLocation.lastGate.equals("")){
                                        rl_old_gate.setVisibility(View.VISIBLE);
                                        // The previous gate is padded with two spaces on each side
                                        // and shown in grey next to the current gate.
                                        old_gate.setText("  " + flightDetailResponseObject.data.statusAndLocation.lastGate + "  ");
                                        old_gate.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                                    }else{
                                        rl_old_gate.setVisibility(View.GONE);
                                    }
                                }
                            }else{
                                rl_old_gate.setVisibility(View.GONE);
                                gate.setText("--");
                                gate_map.setVisibility(View.GONE);
                            }
                        }else{
                            rl_old_gate.setVisibility(View.GONE);
                            gate.setText("--");
                            gate_map.setVisibility(View.GONE);
                        }
                    }else{
                        rl_old_gate.setVisibility(View.GONE);
                        gate.setText("--");
                        gate_map.setVisibility(View.GONE);
                    }
                }else{
                    rl_old_gate.setVisibility(View.GONE);
                    gate.setText("--");
                    gate_map.setVisibility(View.GONE);
                }
            }


            //time
            String newEsttime = "";
            if (flightDetailResponseObject != null){
                if (flightDetailResponseObject.data != null){
                    if (flightDetailResponseObject.data.statusAndLocation != null){
                        if (flightDetailResponseObject.data.statusAndLocation.status != null){
                            // An empty result means there is no estimated time, which selects the
                            // scheduled-only display below.
                            newEsttime = FlightHelper.getEstTime(flightDetailResponseObject.data.statusAndLocation.status);
                        }
                    }
                }
            }



            // Without an estimate, the scheduled time fills the main slot and the old-time row is
            // hidden. With an estimate, the estimate takes the main slot and the scheduled time
            // moves to the old-time row in grey. Example: scheduled 10:30 with estimate 10:55
            // shows 10:55, with 10:30 in the old-time row.
            if (TextUtils.isEmpty(newEsttime)){
                rl_old_time.setVisibility(View.GONE);
                if (   flightDetailResponseObject != null){
                    if (flightDetailResponseObject.data != null){
                        if (flightDetailResponseObject.data.scheduledInfo != null){
                            if (flightDetailResponseObject.data.scheduledInfo.time != null){
                                time.setText(flightDetailResponseObject.data.scheduledInfo.time);
                            }else{
                                time.setText("");
                            }
                        }else{
                            time.setText("");
                        }
                    }else{
                        time.setText("");
                    }
                }else{
                    time.setText("");
                }


            }else{
                // If scheduledInfo.time is missing here, the row stays visible but its text is
                // empty.
                rl_old_time.setVisibility(View.VISIBLE);

                if (   flightDetailResponseObject != null){
                    if (flightDetailResponseObject.data != null){
                        if (flightDetailResponseObject.data.scheduledInfo != null){
                            if (flightDetailResponseObject.data.scheduledInfo.time != null){
                                old_time.setText(flightDetailResponseObject.data.scheduledInfo.time);

                                old_time.setVisibility(View.VISIBLE);
                                old_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                            }else{
                                old_time.setText("");
                            }
                        }else{
                            old_time.setText("");
                        }
                    }else{
                        old_time.setText("");
                    }
                }else{
                    old_time.setText("");
                }

                time.setText(newEsttime);
            }








            //status
            String main = "";
            String sub = "";
            // Element 0 is the main status and element 1 is the sub status. The helper is called
            // once for each.
            main = FlightHelper.getDisplayStatus(context, flightDetailResponseObject.data)[0];
            sub = FlightHelper.getDisplayStatus(context, flightDetailResponseObject.data)[1];

            // The whole status block is hidden when both parts are empty, or when main is exactly
            // "No Status" (a case-sensitive match).
            if (((main.equals("")) && sub.equals("")) || main.equals("No Status")) {
                statusLayout.setVisibility(View.GONE);

            } else {
                statusLayout.setVisibility(View.VISIBLE);
                //status icon
                if (main.equals("")) {
                    main_status.setVisibility(View.GONE);
                } else {
                    main_status.setVisibility(View.VISIBLE);
                    main_status.setText(main);
                    main_status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, main)));
                }
                if (sub.equals("")) {
                    sub_status.setVisibility(View.GONE);
                } else {
                    sub_status.setVisibility(View.VISIBLE);
                    sub_status.setText(sub);
                    // The sub line takes its colour from the main status, so both lines share one
                    // colour.
                    sub_status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, main)));
                }

                // Each view gets its own blinking animation. Otherwise clearAnimation stops any
                // blinking left from an earlier update.
                if(FlightHelper.viewBeedFlash(context, main)) {
                    main_status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                    sub_status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                } else {
                    main_status.clearAnimation();
                    sub_status.clearAnimation();
                }
            }

            //map

            gate_map.setCustomContentDescription(context.getResources().getString(R.string.home_map));
            // A new listener replaces the old one on every update. It runs later, outside this try
            // block, so an exception thrown in the click, such as a failed MainActivity cast, is
            // not caught here.
            gate_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String value = "";
                    if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_BELT_MAP);
                        // Looks up the map point id for the reclaim belt under the baggage-reclaim
                        // category.
                        value = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_BAG_RECLAIM, flightDetailResponseObject.data.statusAndLocation.reclaimBelt);

                        LogUtils.debug("FlightDetailStatusView", "sam para: " +value);

                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_GATE_MAP);
                        // For departures, looks up the map point id for the gate under the
                        // boarding-gate category.
                        value = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_BORD_GATE, flightDetailResponseObject.data.statusAndLocation.gate);

                        LogUtils.debug("FlightDetailStatusView", "sam para: " +value);

                    }
                    ((MainActivity) context).callMapFragmentByPoiId_strArr(new String[]{value});
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
