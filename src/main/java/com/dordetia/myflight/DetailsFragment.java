/*
 * Builds one flight page. An adapter creates the fragment and assigns flightObject and
 * shouldHiddenFlag directly on the public fields. onCreateView then inflates the layout and fills
 * it from that object. Text sizes and paddings are picked from the status length, the language
 * string held by the host WearFlightDetailsActivity, and the global CoreData.SHAPE value. A filler
 * page gets a visible cover, while a real page forwards a click to the activity's SendMessage with
 * the flight's Id and Type.
 */
package com.dordetia.myflight;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DetailsFragment extends Fragment {

    /**
     * Host activity captured in onCreate; supplies the font assets and receives the click
     * callback.
     */
    public WearFlightDetailsActivity activity;
    /**
     * Flight shown on this page; it must be assigned before the view is created, because
     * onCreateView reads its fields with no null check.
     */
    public FlightObject flightObject;

    public TextView tv_location;
    public TextView tv_status;
    public TextView tv_flight_num;

    public TextView tv_time;
    public TextView tv_date;
    public TextView tv_gate;

    /**
     * True for a filler page past the end of the shorter list; boxed, so it must be assigned
     * before onCreateView tests it.
     */
    public Boolean shouldHiddenFlag;

    public RelativeLayout rl_cover;
    public RelativeLayout rl_top_loca_detail;
    public LinearLayout ll_screen;
    public RelativeLayout rl_top_location_details_fragment;
    public ImageView iv_status;
    public ImageView iv_gate;


    /**
     * No arguments bundle is used; callers configure the instance through its public fields after
     * this returns.
     */
    public static DetailsFragment newInstance() {
        return new DetailsFragment();
    }

    //Keep the activity instance for calling functions in the main activity
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the default, so the fragment is destroyed and recreated along with its activity
        // rather than kept across configuration changes.
        setRetainInstance(false);
        // The cast requires the host to be a WearFlightDetailsActivity; any other host throws
        // ClassCastException here.
        activity = (WearFlightDetailsActivity) getActivity();
    }


    /**
     * Context.getDrawable(int), used for the departure icons, exists only from API 21, which this
     * annotation acknowledges.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment machinery adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_flight_details, container, false);

        //Connect Ids between Java class and XML class
        tv_location = (TextView) view.findViewById(R.id.tv_location_details_fragment);
        tv_status = (TextView) view.findViewById(R.id.tv_status_details_fragment);
        tv_flight_num = (TextView) view.findViewById(R.id.tv_flight_num_details_fragment);
        tv_time = (TextView) view.findViewById(R.id.tv_bottom_time);
        tv_date = (TextView) view.findViewById(R.id.tv_bottom_date);
        tv_gate = (TextView) view.findViewById(R.id.tv_bottom_gate);
        rl_cover = (RelativeLayout) view.findViewById(R.id.rl_cover);
        // This field and rl_top_location_details_fragment are bound to the same view id, so
        // padding set through either moves the same header.
        rl_top_loca_detail = (RelativeLayout) view.findViewById(R.id.rl_top_location_details_fragment);
        ll_screen = (LinearLayout) view.findViewById(R.id.ll_details_fragment);
        iv_status = (ImageView) view.findViewById(R.id.iv_status);
        iv_gate = (ImageView) view.findViewById(R.id.iv_gate);
        rl_top_location_details_fragment = (RelativeLayout) view.findViewById(R.id.rl_top_location_details_fragment);

        // Both fonts are loaded from assets on every view creation, so the two files must exist
        // under assets/fonts.
        Typeface typeFaceNormal = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        tv_location.setTypeface(typeFaceNormal);
        tv_flight_num.setTypeface(typeFaceNormal);
        tv_time.setTypeface(typeFaceNormal);
        tv_date.setTypeface(typeFaceNormal);
        tv_gate.setTypeface(typeFaceNormal);
        tv_status.setTypeface(typeFaceBold);

        //Cover filler pages; otherwise forward clicks on the page to the activity
        if (shouldHiddenFlag)
            rl_cover.setVisibility(View.VISIBLE);
        else
            ll_screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // flightObject is read at click time, so the message carries whichever object
                    // the field holds then.
                    activity.SendMessage(flightObject.Id, flightObject.Type);
                }
            });

        // Uses contains rather than the equals checks below, so any SHAPE string that includes
        // RECTANGLE gets the 15 px header padding.
        if (CoreData.SHAPE.contains(CoreData.RECTANGLE)) rl_top_loca_detail.setPadding(0, 15, 0, 0);

        // Location and time get a leading space and the date is wrapped in parentheses, so a date
        // D shows as "(D)".
        tv_location.setText(" " + flightObject.Location);
        tv_time.setText(" " + flightObject.Time);
        tv_status.setText(flightObject.Status);

        // Applies before the language bands below, which can override the size: an English
        // 70-character status on a rectangle keeps the 5 px padding but ends at 15sp.
        if (CoreData.SHAPE.contains(CoreData.RECTANGLE) && flightObject.Status.length() > 60) {
            tv_status.setPadding(0, 5, 0, 0);
            tv_status.setTextSize(12);
        }

        tv_date.setText("(" + flightObject.Date + ")");

        //If gate is null, then display "--"
        tv_gate.setText(flightObject.Gate.equals("null") ? " --" : " " + flightObject.Gate);

        //Handle different lang for different text length
        String lang;
        // Any language string containing "[en" takes the English sizing bands; every other value
        // takes the second set.
        lang = ((WearFlightDetailsActivity) getActivity()).currLang;
        Log.d("DetailFragment", "lang is: " + lang);

        if (lang.contains("[en")) {
            Log.d("DetailFragment", "You are en_US flight obj status lang: " + flightObject.Status.length() + "flight obj: " + flightObject.Status + "flight Loca: " + flightObject.Location);
            // English bands: 12–19 chars give 23sp, 20–59 give 17sp or 14sp, and 60+ give 15sp.
            // Statuses of 1–11 chars keep the layout's size, and an empty status only pushes the
            // header down.
            if (flightObject.Status.length() > 11 && flightObject.Status.length() < 20) {
                tv_status.setTextSize(23);
            } else if (flightObject.Status.length() >= 20 && flightObject.Status.length() < 60) {
                // Moto round screens skip the 54-character split and use 17sp for this whole band.
                if (CoreData.SHAPE.equals(CoreData.ROUNDMOTO)) {
                    tv_status.setTextSize(17);
                } else {
                    // For example, a 56-character status gets 18 px top padding and 14sp, while a
                    // 30-character one gets 17sp and a 10 px header padding.
                    if (flightObject.Status.length() >= 54) {
                        Log.d("DetailsFragment", ">54 " + flightObject.Status);
                        tv_status.setPadding(0, 18, 0, 0);
                        tv_status.setTextSize(14);
                    } else {
                        rl_top_loca_detail.setPadding(0, 10, 0, 0);
                        tv_status.setTextSize(17);
                    }

                }

            } else if (flightObject.Status.length() >= 60) {
                if (CoreData.SHAPE.equals(CoreData.ROUNDMOTO)) {
                    // Keeps the existing left, top and right padding and changes only the bottom,
                    // to 3 px.
                    tv_status.setPadding(tv_status.getPaddingLeft(), tv_status.getPaddingTop(), tv_status.getPaddingRight(), 3);
                    rl_top_loca_detail.setPadding(0, 25, 0, 0);
                }
                Log.d("DetailFragment", "5cud");
                tv_status.setTextSize(15);
            } else if (flightObject.Status.length() == 0) {
                if (CoreData.SHAPE.equals(CoreData.RECTANGLE)) {

                    Log.d("DetailsFramgnet", "Rec and set padding to 1000");
                    rl_top_loca_detail.setPadding(0, 80, 0, 0);
                } else {
                    Log.d("DetailsFramgnet", "Other and set padding to 100");
                    rl_top_loca_detail.setPadding(0, 100, 0, 0);
                }
            }
        } else {
            Log.d("DetailFragment", "You are other");

            // Other languages: 7–9 chars give 23sp and 10–14 give 18sp with 15 px top padding.
            // Statuses of 15+ chars give 14sp on a rectangle or 18sp with 2 px bottom padding
            // elsewhere, and 1–6 chars give 25sp.
            if (flightObject.Status.length() >= 7 && flightObject.Status.length() < 15) {
                if (flightObject.Status.length() >= 10) {
                    tv_status.setPadding(0, 15, 0, 0);
                    tv_status.setTextSize(18);
                } else {
                    tv_status.setTextSize(23);
                }
            } else if (flightObject.Status.length() >= 15) {
                if (CoreData.SHAPE.equals(CoreData.RECTANGLE)) {
                    tv_status.setTextSize(14);
                } else {
                    tv_status.setPadding(tv_status.getPaddingLeft(), tv_status.getPaddingTop(), tv_status.getPaddingRight(), 2);
                    tv_status.setTextSize(18);
                }
            } else if (flightObject.Status.length() == 0) {
                if (CoreData.SHAPE.equals(CoreData.RECTANGLE)) {
                    Log.d("DetailsFramgnet", "Rec and set padding to 1000");
                    rl_top_loca_detail.setPadding(0, 80, 0, 0);
                } else {
                    Log.d("DetailsFramgnet", "Other and set padding to 100");
                    rl_top_loca_detail.setPadding(0, 100, 0, 0);
                }
            } else {
                tv_status.setTextSize(25);
            }
        }


        //Format flight number
        //If number of VG <= 3, only 1 line
        String flight_number = "";
        // Up to three numbers are joined on one line with ", ", so [A, B] becomes "A, B" and an
        // empty list leaves the text empty.
        if (flightObject.Number_List.size() <= 3) {
            for (int i = 0; i < flightObject.Number_List.size(); i++) {
                if (i + 1 == flightObject.Number_List.size())
                    flight_number += flightObject.Number_List.get(i);
                else
                    flight_number += flightObject.Number_List.get(i) + ", ";
            }

            tv_flight_num.setText(flight_number);

            // Three numbers shrink to 16sp on a rectangle or 17sp on Moto round; fewer use 19sp or
            // 20sp, and other shapes always use 23sp.
            if (CoreData.SHAPE.equals(CoreData.RECTANGLE)) {
                if (flightObject.Number_List.size() == 3) {
                    tv_flight_num.setTextSize(16);
                } else {
                    tv_flight_num.setTextSize(19);
                }
            } else if (CoreData.SHAPE.equals(CoreData.ROUNDMOTO)) {
                if (flightObject.Number_List.size() == 3) {
                    tv_flight_num.setTextSize(17);
                } else {
                    tv_flight_num.setTextSize(20);
                }
            } else {
                tv_flight_num.setTextSize(23);
            }
        } else {
            //If number of VG > 3, break into 2 lines. The number of VG displays in equal number for each line unless VG is odd
            int separate = flightObject.Number_List.size() / 2;
            // The first line takes size/2 numbers, so the odd extra goes on the second line. With
            // 5 numbers, separate is 2, giving "N0, N1\nN2, N3, N4".
            for (int i = 0; i < flightObject.Number_List.size(); i++) {

                if (i < separate) {
                    if (i + 1 == separate) {
                        flight_number += flightObject.Number_List.get(i) + "\n";
                    } else {
                        flight_number += flightObject.Number_List.get(i) + ", ";
                    }
                } else {
                    if (i + 1 == flightObject.Number_List.size())
                        flight_number += flightObject.Number_List.get(i);
                    else
                        flight_number += flightObject.Number_List.get(i) + ", ";
                }
            }

            tv_flight_num.setText(flight_number);


            // Two-line numbers use 16sp on rectangle and Moto round screens and 19sp otherwise.
            if (CoreData.SHAPE.equals(CoreData.RECTANGLE) || CoreData.SHAPE.equals(CoreData.ROUNDMOTO)) {
                tv_flight_num.setTextSize(16);
            } else {
                tv_flight_num.setTextSize(19);
            }
        }

        // Runs after all earlier sizing, so on Moto round screens the bottom row is 19sp whatever
        // was set before.
        if (CoreData.SHAPE.equals(CoreData.ROUNDMOTO)) {
            tv_gate.setTextSize(19);
            tv_time.setTextSize(19);
            tv_date.setTextSize(19);
        }

        // Type must be non-null; only "Departure" swaps both icons, and every other value keeps
        // the layout's default images.
        if (flightObject.Type.equals("Departure")) {
            iv_status.setImageDrawable(getActivity().getDrawable(R.mipmap.img_departure));
            iv_gate.setImageDrawable(getActivity().getDrawable(R.mipmap.img_gate));
        }

        return view;
    }

    /**
     * Shrinks the text 2 units per pass, recursing, until the last line's baseline fits within the
     * view height or the size drops below 8. It needs a laid-out view with at least one line.
     */
    public void resizeTextView(TextView tv){
        int viewHeight = tv.getHeight(); //Height of the view
        int textLines = tv.getLineCount();
        Rect bounds = new Rect();
        tv.getLineBounds(0, bounds); //gets bounds of first line of text
        // getLineBounds returns the baseline y of the given line; the one for the last line is
        // what gets compared with the view height.
        int bottomytr = tv.getLineBounds(textLines - 1, bounds); //for the last line of text
        float textSize = tv.getTextSize();

        // The size floor ends the recursion even when the text never fits, so the result can still
        // overflow.
        if(bottomytr > viewHeight && textSize >= 8){ //decrease text size
            tv.setTextSize(textSize - 2);
            resizeTextView(tv); //recursively calls itself
        }
    }
}
