/*
 * Shows the detail screen for one ferry route, built from a JSON route object and a date string
 * passed in the fragment arguments. onCreateView parses the arguments, findView binds every
 * widget, and setView fills them in. setView chooses the departure or arrival layout by whether
 * route.type equals "D", copies a few route values into static CoreData fields, and wires taps to
 * web pages, the map, or info pages loaded by toInfoPage. Arrival notes are HTML shown through
 * setTextViewHTML, which replaces each link span with one that opens the link inside the app.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.WebDetailFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.CoachFerryMoreReponseObject;
import com.dordetia.myflight.Utils.object.FerryDetailResponseObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds a parsed route and references to its widgets between onCreateView and the click listeners,
 * so every listener reads the route object as it was when the view was built.
 */
public class FerryDetailFragment extends _AbstractFragment {


    Context context;
    /**
     * Set only in onCreateView; onResume and all listeners read route fields from it, so it must
     * be populated before any of them run.
     */
    FerryDetailResponseObject ferryDetailResponseObject;
    /**
     * Shown unchanged in the date field and copied to CoreData.FERRY_DETAIL_DATE; it is never
     * parsed or formatted here.
     */
    String dateString;
    View rootView;
    IconFontTextView depart_port;
    IconFontTextView ticket_counter;
    ImageView top_icon;
    ImageView agent_icon;
    ImageView operator_icon;
    CustomTextView from_to;
    CustomTextView location;
    CustomTextView date;
    CustomTextView time;
    CustomTextView agent;
    CustomTextView operator;
    CustomTextView trasnfer;
    CustomTextView sea_port;
    CustomTextView baggage;
    CustomTextView tax;
    CustomTextView contact;
    CustomTextView counter;
    LinearLayout bottomView;

    /**
     * The three info points and the closing line are filled from string resources on departure and
     * from per-language HTML constants in CoreData on arrival.
     */
    CustomTextView tv_pt1;
    CustomTextView tv_pt2;
    CustomTextView tv_pt3;
    CustomTextView tv_last;
    CustomTextView tv_id;

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FERRY_DETAIL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not kept across configuration changes, so a recreated fragment goes
        // through onCreateView again and re-parses its arguments.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any other type value gets the arrival title, so "A" or "X" both read as arrival.
        // Exceptions are swallowed so that a null route, a null type or a host that is not
        // MainActivity leaves the title unchanged instead of crashing.
        try {
            if (ferryDetailResponseObject.result.route.type.equals("D")) {
                ((MainActivity) getActivity()).setTopToolBarTitle(getActivity().getResources().getString(R.string.flight_departure));
            } else {
                ((MainActivity) getActivity()).setTopToolBarTitle(getActivity().getResources().getString(R.string.flight_arrival));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ferry_detail, container, false);
        context = getActivity();
        Gson gson = new Gson();
        // Requires an arguments bundle carrying "FerryDetailResponseObject" and "date"; Gson
        // returns null for a null JSON string, and setView would then fail on the first route
        // access.
        String json = getArguments().getString("FerryDetailResponseObject");
        // Parses the "FerryDetailResponseObject" argument, a JSON string, into the route detail
        // shown on this screen.
        ferryDetailResponseObject = gson.fromJson(json, FerryDetailResponseObject.class);
        dateString = getArguments().getString("date");
        // findView must run before setView, because setView writes to and sets listeners on the
        // fields that findView assigns.
        findView(rootView);
        setView();
        return rootView;
    }

    public void findView(View v) {
        top_icon=(ImageView)v.findViewById(R.id.iv_fragment_ferry_detail_icon);
        agent_icon=(ImageView)v.findViewById(R.id.iv_fragment_ferry_detail_agent);
        operator_icon=(ImageView)v.findViewById(R.id.iv_fragment_ferry_detail_operator);
        from_to=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_to_from);
        location=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_location);
        date=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_date);
        time=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_time);
        agent=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_agent);
        operator=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_operator);
        trasnfer=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_ferry_transfer);
        sea_port=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_ferry_sea_port);
        baggage=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_ferry_baggage);
        tax=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_ferry_tax);
        contact=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_ferry_contact);
        bottomView=(LinearLayout)v.findViewById(R.id.ll_fragment_ferry_detail_bottom);
        counter=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_counter);
        tv_pt1=(CustomTextView)v.findViewById(R.id.tv_ferry_pt1);
        tv_pt2=(CustomTextView)v.findViewById(R.id.tv_ferry_pt2);
        tv_pt3=(CustomTextView)v.findViewById(R.id.tv_ferry_pt3);
        tv_last=(CustomTextView)v.findViewById(R.id.tv_ferry_last);
        tv_id=(CustomTextView)v.findViewById(R.id.tv_fragment_ferry_detail_id);
        depart_port=(IconFontTextView)v.findViewById(R.id.iv_fragment_ferry_detail_terminus);
        // Both map pin icons get the same accessibility description and, in setView, open the same
        // map location.
        depart_port.setCustomContentDescription(getActivity().getResources().getString(R.string.home_map));
        ticket_counter=(IconFontTextView)v.findViewById(R.id.iv_fragment_ferry_detail_counter);
        ticket_counter.setCustomContentDescription(getActivity().getResources().getString(R.string.home_map));
    }

    /**
     * Html.fromHtml yields spans that cannot be edited, so they are copied into a
     * SpannableStringBuilder where each URLSpan can be swapped out. Without LinkMovementMethod the
     * TextView would not deliver taps to the new ClickableSpans. HTML with no links passes through
     * with no span changes.
     */
    public void setTextViewHTML(CustomTextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags, so a tap opens the
     * URL in CustomWebViewFragment rather than an external browser. Unlike the agent and operator
     * taps, this bundle sets no "bottom_bar" value.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Start, end and flags are read before removeSpan, since a removed span no longer reports
        // its position.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                CustomWebViewFragment customWebViewFragmentFrag = new CustomWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("wb_url", span.getURL());
                customWebViewFragmentFrag.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(customWebViewFragmentFrag);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public void setView() {
        Glide.with(getActivity()).load(ferryDetailResponseObject.result.route.a_image).into(top_icon);
        Glide.with(getActivity()).load(ferryDetailResponseObject.result.route.a_image).into(agent_icon);
        Glide.with(getActivity()).load(ferryDetailResponseObject.result.route.o_image).into(operator_icon);
        tv_id.setText(ferryDetailResponseObject.result.route.route_number);
        // Uppercases the label text the layout already holds; running it again gives the same
        // result.
        trasnfer.setText(trasnfer.getText().toString().toUpperCase());
        sea_port.setText(sea_port.getText().toString().toUpperCase());
        baggage.setText(baggage.getText().toString().toUpperCase());
        tax.setText(tax.getText().toString().toUpperCase());
        contact.setText(contact.getText().toString().toUpperCase());
        // "D" selects the departure layout; every other value, including lowercase "d", takes the
        // arrival branch.
        if (ferryDetailResponseObject.result.route.type.equals("D")) {
            from_to.setText(getActivity().getResources().getString(R.string.flight_to));
            // Departure keeps only the transfer and contact rows, which is why the sea port,
            // baggage and tax listeners below log only arrival events.
            sea_port.setVisibility(View.GONE);//for departure
            baggage.setVisibility(View.GONE);//for departure
            tax.setVisibility(View.GONE);//for departure

            // Departure notes are plain resource strings set with setText, so they get no link
            // handling.
            tv_pt1.setText(getResources().getString(R.string.transport_ferry_info_point_1));
            tv_pt2.setText(getResources().getString(R.string.transport_ferry_info_point_2));
            tv_pt3.setText(getResources().getString(R.string.transport_ferry_info_point_3));
            tv_last.setText(getResources().getString(R.string.transport_ferry_info_line_2));
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_DETAIL_DEPARTURE);
        } else {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_DETAIL_ARRIVAL);
            // Arrival hides the bottom section and replaces the four note lines with HTML from
            // CoreData.
            bottomView.setVisibility(View.GONE);
            from_to.setText(getActivity().getResources().getString(R.string.flight_from));
            // Maps the locale code to an index: "tc" gives 1, "sc" 2, "kr" 3, "jp" 4. Any other
            // code stays 0 and falls through to the English set in the final else.
            String lang = LocaleManger.getCurrentLanguage(getActivity(), 0);
            int mLang = 0;
            if (lang.equals("tc")) {
                mLang = 1;
            } else if (lang.equals("sc")) {
                mLang = 2;
            } else if (lang.equals("kr")) {
                mLang = 3;
            } else if (lang.equals("jp")) {
                mLang = 4;
            }
            if (mLang == 1) {
                setTextViewHTML(tv_pt1, CoreData.FERRY_ARR_PT1_TCH);
                setTextViewHTML(tv_pt2, CoreData.FERRY_ARR_PT2_TCH);
                setTextViewHTML(tv_pt3, CoreData.FERRY_ARR_PT3_TCH);
                setTextViewHTML(tv_last, CoreData.FERRY_ARR_PAR_2_TCH);
            } else if (mLang == 2) {
                setTextViewHTML(tv_pt1, CoreData.FERRY_ARR_PT1_SCH);
                setTextViewHTML(tv_pt2, CoreData.FERRY_ARR_PT2_SCH);
                setTextViewHTML(tv_pt3, CoreData.FERRY_ARR_PT3_SCH);
                setTextViewHTML(tv_last, CoreData.FERRY_ARR_PAR_2_SCH);
            } else if (mLang == 3) {
                setTextViewHTML(tv_pt1, CoreData.FERRY_ARR_PT1_KR);
                setTextViewHTML(tv_pt2, CoreData.FERRY_ARR_PT2_KR);
                setTextViewHTML(tv_pt3, CoreData.FERRY_ARR_PT3_KR);
                setTextViewHTML(tv_last, CoreData.FERRY_ARR_PAR_2_KR);
            } else if (mLang == 4) {
                setTextViewHTML(tv_pt1, CoreData.FERRY_ARR_PT1_JP);
                setTextViewHTML(tv_pt2, CoreData.FERRY_ARR_PT2_JP);
                setTextViewHTML(tv_pt3, CoreData.FERRY_ARR_PT3_JP);
                setTextViewHTML(tv_last, CoreData.FERRY_ARR_PAR_2_JP);
            } else {
                setTextViewHTML(tv_pt1, CoreData.FERRY_ARR_PT1_ENG);
                setTextViewHTML(tv_pt2, CoreData.FERRY_ARR_PT2_ENG);
                setTextViewHTML(tv_pt3, CoreData.FERRY_ARR_PT3_ENG);
                setTextViewHTML(tv_last, CoreData.FERRY_ARR_PAR_2_ENG);
            }
        }
        location.setText(ferryDetailResponseObject.result.route.port_name);
        date.setText(dateString);
        // Expects route.time as at least four characters in HHmm form: "0930" becomes "09:30", and
        // "093000" also becomes "09:30" because anything after the fourth character is dropped. A
        // string shorter than four characters throws StringIndexOutOfBoundsException here.
        time.setText(ferryDetailResponseObject.result.route.time.substring(0, 2) + ":" + ferryDetailResponseObject.result.route.time.substring(2, 4));
        agent.setText(ferryDetailResponseObject.result.route.a_name);
        operator.setText(ferryDetailResponseObject.result.route.o_name);


        // Agent and operator taps open their own links (a_link and o_link) in the in-app web view,
        // passing -1 for "bottom_bar".
        agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("wb_url", ferryDetailResponseObject.result.route.a_link);
                bundle.putInt("bottom_bar", -1);
                customWebViewFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(customWebViewFragment);
            }
        });
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("wb_url", ferryDetailResponseObject.result.route.o_link);
                bundle.putInt("bottom_bar", -1);
                customWebViewFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(customWebViewFragment);
            }
        });
        // Looks up the ferry POI ID from MainActivity by the fixed ferry category and key, then
        // opens the map on that single ID. The ticket counter pin below does the same lookup and
        // differs only in the analytics event it logs.
        depart_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts context, which onCreateView set to the host activity, so the host must be
                // MainActivity.
                String hallIcon = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_FERRIES_DETAIL_CAT, CoreData.MAP_CAT_FERRIES_DETAIL_KEY);
                LogUtils.debug("FlightDetailDetailView", "hallIcon: " + hallIcon);
                toMapFragment(new String[]{hallIcon});
                if (ferryDetailResponseObject.result.route.type.equals("D")) {//departure
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_DEP_DETAIL_PIN_PORT);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_DETAIL_PIN_PORT);
                }
            }
        });
        ticket_counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hallIcon = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_FERRIES_DETAIL_CAT, CoreData.MAP_CAT_FERRIES_DETAIL_KEY);
                LogUtils.debug("FlightDetailDetailView", "hallIcon: " + hallIcon);
                toMapFragment(new String[]{hallIcon});
                if (ferryDetailResponseObject.result.route.type.equals("D")) {//departure
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_DEP_DETAIL_PIN_COUNTER);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_DETAIL_PIN_COUNTER);
                }
            }
        });
        LogUtils.debug("FerryDetailFrag", "date is : " + dateString);
        // These static fields are overwritten on every setView, so they always hold the route
        // shown most recently. The arrival flag is true for any type other than "D".
        CoreData.FERRY_DETAIL_SHARE_TO = ferryDetailResponseObject.result.route.port_name;
        CoreData.FERRY_DETAIL_DATE = dateString;
        CoreData.FERRY_DETAIL_RECORD_ID = ferryDetailResponseObject.result.route.id;
        CoreData.FERRY_DETAIL_SHARE_ISARRIVAL = !ferryDetailResponseObject.result.route.type.equals("D");

        // Transfer and contact appear on both layouts, so they log a departure or arrival event by
        // route type. The three rows below log only arrival events.
        trasnfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInfoPage("ferry_transfer");
                if (ferryDetailResponseObject.result.route.type.equals("D")) {//departure
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_DEP_DETAIL_LIST_FERRY_TRANSFER);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_DETAIL_LIST_FERRY_TRANSFER);
                }
            }
        });
        sea_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInfoPage("ferry_checkin");
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_DETAIL_LIST_AIRLINE_CHECK_IN_AT_PRD_SEAPORTS);
            }
        });
        baggage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInfoPage("ferry_baggage");
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_DETAIL_LIST_BAGGAGE_TAG_THROUGH);
            }
        });
        tax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInfoPage("ferry_tax");
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_DETAIL_LIST_TAX_REFUND);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInfoPage("ferry_contact");
                if (ferryDetailResponseObject.result.route.type.equals("D")) {//departure
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_DEP_DETAIL_LIST_LIST_USEFUL_CONTACT);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_DETAIL_LIST_LIST_USEFUL_CONTACT);
                }
            }
        });
    }

    /**
     * Delegates to MainActivity through context, so it works only while context holds a
     * MainActivity.
     */
    public void toMapFragment(String[] id) {
        ((MainActivity) context).callMapFragmentByPoiId_strArr(id);
    }

    /**
     * Shows the loading dialog, then sends an asynchronous request to the CMS endpoint with the
     * topic key and current language. The response callback closes the dialog and pushes a
     * WebDetailFragment; the failure callback only closes the dialog and shows nothing to the
     * user.
     */
    public void toInfoPage(final String key) {
        ((MainActivity) getActivity()).showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        String lang = LocaleManger.getCurrentLanguage(getActivity(), 0);
        params.put("lang", lang);
        // The endpoint is built from the environment's CMS domain, so the same key can return
        // different content per environment.
        String Url = Environment.DOMAIN_API_CMS() + "api/getLocalTransport";
        Call<CoachFerryMoreReponseObject> getResponse = ((MainActivity) getActivity()).apiInterface.GET_TRANSPORT_MORE(Url, params);
        getResponse.enqueue(new Callback<CoachFerryMoreReponseObject>() {
            @Override
            public void onResponse(Call<CoachFerryMoreReponseObject> call, Response<CoachFerryMoreReponseObject> response) {
                // Closing the dialog may throw if the fragment has already detached, because
                // getActivity then returns null. The exception is ignored so that the detach check
                // below still decides whether to continue.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {

                }
                // Stops without navigating when the fragment has left its activity or the server
                // sent no body, so a late reply cannot push a page onto a screen that has gone.
                if (getActivity() == null || response.body() == null) {
                    return;
                }
                WebDetailFragment webDetailFragment = new WebDetailFragment();
                Bundle bundle = new Bundle();

                // The five keys passed from setView all map to local string titles. Only some
                // other key falls back to the title sent by the server.
                if (key.equals("ferry_contact")) {
                    bundle.putString("web_detail_title", getActivity().getString(R.string.transport_ferry_contact));
                } else if (key.equals("ferry_transfer")) {
                    bundle.putString("web_detail_title", getActivity().getString(R.string.transport_ferry_transfer));
                } else if (key.equals("ferry_checkin")) {
                    bundle.putString("web_detail_title", getActivity().getString(R.string.transport_ferry_sea_port));
                } else if (key.equals("ferry_baggage")) {
                    bundle.putString("web_detail_title", getActivity().getString(R.string.transport_ferry_baggabe));
                } else if (key.equals("ferry_tax")) {
                    bundle.putString("web_detail_title", getActivity().getString(R.string.transport_ferry_tax));
                } else {
                    bundle.putString("web_detail_title", response.body().result.title);
                }

                // Body, image and a fixed "green" color always come from the response, whichever
                // title branch was chosen above.
                bundle.putString("web_detail_html", response.body().result.detail);
                bundle.putString("web_detail_image", response.body().result.image);
                bundle.putString("color", "green");

                webDetailFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(webDetailFragment);
            }

            @Override
            public void onFailure(Call<CoachFerryMoreReponseObject> call, Throwable t) {
                // On failure the same guarded dialog close runs, so a detached fragment does not
                // crash when the request fails.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {

                }
            }
        });
    }
}
