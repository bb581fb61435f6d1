/*
 * Shows the detail page for one coach route, rebuilt from a JSON string passed in the fragment
 * arguments. onCreateView parses that JSON into coachDetailResponseObject and then calls setView,
 * setStationLayout and setContent, in that order, because each later step reads the parsed object
 * and the widgets bound before it. Route type "D" selects the departure wording and hides the land
 * port link. Any other type selects the arrival wording and hides the bottom section. Clicks
 * either start asynchronous Retrofit calls (toInfoPage, getHKSZLinkAPI) whose responses push a new
 * fragment, or open map and contact screens, all through the host MainActivity.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.WebDetailFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.UsefulInfo.UsefulInfoMainFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.CoachDetailResponseObject;
import com.dordetia.myflight.Utils.object.CoachFerryMoreReponseObject;
import com.dordetia.myflight.Utils.object.HKSZLinkObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must be a MainActivity, since navigation, dialogs, the API interface and the
 * map lookups all cast getActivity() or context to it.
 */
public class CoachDetailFragment extends _AbstractFragment implements View.OnClickListener {

    View rootView;
    /**
     * Set to the activity in onCreateView; the map pin listeners and the contact colour lookup
     * read it later.
     */
    Context context;


    /**
     * Filled by setView; the link, skylimo, land port, coach and contact views keep their layout
     * labels, which setContent upper-cases, while the rest receive route data.
     */
    CustomTextView tv_id, tv_from_to, tv_locaiton, tv_date, tv_time, tv_terminus
            , tv_counter, tv_gateway, tv_city, tv_region, tv_coach, tv_land_port, tv_link, tv_contact, tv_skylimo;

    ImageView iv_icon;
    IconFontTextView iv_terminus, iv_counter;
    LinearLayout stationView, bottomView

            ;

    /**
     * Parsed once per onCreateView from the "coachDetailResponseObject" argument and null until
     * then.
     */
    CoachDetailResponseObject coachDetailResponseObject;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_COACH_DETAIL;
    }


    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a retained instance the fragment is rebuilt with its activity, so its state
        // always comes back from the arguments in onCreateView.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title follows the route type; the empty catch swallows any failure, such as a null
        // parsed object or a missing activity, and leaves the title unchanged.
        try {
            if (coachDetailResponseObject.result.route.type.equals("D")) {
                ((MainActivity) getActivity()).setTopToolBarTitle(getActivity().getResources().getString(R.string.flight_departure));
            } else {
                ((MainActivity) getActivity()).setTopToolBarTitle(getActivity().getResources().getString(R.string.flight_arrival));
            }
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coach_detail, container, false);
        context = getActivity();

        Gson gson = new Gson();

        // Callers must supply this key, because every later step dereferences the parsed object
        // without a null check.
        String coachDetailResponseObjectString = getArguments().getString("coachDetailResponseObject");
        coachDetailResponseObject = gson.fromJson(coachDetailResponseObjectString, CoachDetailResponseObject.class);


        // setView must run first, since both following methods use the fields it assigns.
        setView(rootView);
        setStationLayout();
        setContent();
        return rootView;
    }


    public void setView(View view) {
        iv_icon = (ImageView) view.findViewById(R.id.iv_fragment_coach_detail_icon);
        tv_id = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_id);
        tv_from_to = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_to_from);
        tv_locaiton = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_location);
        tv_date = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_date);
        tv_time = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_time);
        tv_terminus = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_terminus);
        tv_counter = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_counter);
        tv_gateway = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_gateway);
        tv_city = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_city);
        tv_region = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_region);
        tv_coach = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_mainland_coach);
        tv_land_port = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_ferry_land_port);
        tv_link = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_link);
        tv_contact = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_contact);
        tv_skylimo = (CustomTextView) view.findViewById(R.id.tv_fragment_coach_detail_skylimo);

        // Home Map Icon
        iv_terminus = (IconFontTextView) view.findViewById(R.id.iv_fragment_coach_detail_terminus);
        // The icon-font glyphs get a spoken description from R.string.home_map so accessibility
        // tools can announce them.
        iv_terminus.setCustomContentDescription(getActivity().getResources().getString(R.string.home_map));

        iv_counter = (IconFontTextView) view.findViewById(R.id.iv_fragment_coach_detail_counter);
        iv_counter.setCustomContentDescription(getActivity().getResources().getString(R.string.home_map));

        stationView = (LinearLayout) view.findViewById(R.id.ll_fragment_coach_detail_stop);
        bottomView = (LinearLayout) view.findViewById(R.id.ll_fragment_coach_detail_bottom);
        // Only the contact label routes through this fragment's own onClick; the other listeners
        // are anonymous classes set in setContent.
        tv_contact.setOnClickListener(this);
    }

    /**
     * Adds one inflated row per stop to stationView in list order, choosing the road segment image
     * by position. For three stops, index 0 gets path_road_u_3, index 1 gets path_road_c_3 and
     * index 2 gets path_road_d_3. An empty list adds no rows.
     */
    public void setStationLayout() {
        for (int i = 0; i < coachDetailResponseObject.result.route.stop.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the row's size comes from the LayoutParams passed to
            // addView below.
            View stationItem = inflater.inflate(R.layout.item_coach_detail_stop, null);
            ImageView road = (ImageView) stationItem.findViewById(R.id.iv_item_coach_detail_stop_icon);
            TextView location = (TextView) stationItem.findViewById(R.id.tv_item_coach_detail_stop);

            if (i == 0) {
                road.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.path_road_u_3));
            } else if (i != coachDetailResponseObject.result.route.stop.size() - 1) {
                road.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.path_road_c_3));
            } else {
                road.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.path_road_d_3));
            }

            // A single stop first takes the start image from the branch above; this check then
            // replaces it with img_origin.
            if (coachDetailResponseObject.result.route.stop.size() == 1) {
                road.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_origin));
            }
            // Every segment image receives the same grey tint, whichever drawable was chosen.
            road.setColorFilter(Color.parseColor("#FFBEBEBE"));
            location.setText(coachDetailResponseObject.result.route.stop.get(i));

            stationView.addView(stationItem, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setContent() {
        // Image loading is wrapped so that an exception here only prints a stack trace and the
        // rest of the page still fills.
        try {
            Glide.with(getActivity()).load(coachDetailResponseObject.result.route.image).into(iv_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These labels come from the layout and are upper-cased with the default locale's rules.
        tv_link.setText(tv_link.getText().toString().toUpperCase());
        tv_skylimo.setText(tv_skylimo.getText().toString().toUpperCase());
        tv_land_port.setText(tv_land_port.getText().toString().toUpperCase());
        tv_coach.setText(tv_coach.getText().toString().toUpperCase());
        tv_contact.setText(tv_contact.getText().toString().toUpperCase());


        tv_id.setText(coachDetailResponseObject.result.route.operator_name);

        // Both branches set the direction label, hide the section that does not apply to that
        // direction and log a direction-specific analytics event.
        if (coachDetailResponseObject.result.route.type.equals("D")) {
            tv_from_to.setText(getActivity().getResources().getString(R.string.flight_to));
            tv_land_port.setVisibility(View.GONE);
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_DETAIL_DEPARTURE);
        } else {
            bottomView.setVisibility(View.GONE);
            tv_from_to.setText(getActivity().getResources().getString(R.string.flight_from));
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_DETAIL_ARRIVAL);
        }

        tv_locaiton.setText(coachDetailResponseObject.result.route.district_name);
        tv_date.setText(DateUtils.yyyyMMddToddMMMyyy(coachDetailResponseObject.result.route.date, getActivity()));
        tv_time.setText(coachDetailResponseObject.result.route.time);
        tv_counter.setText(coachDetailResponseObject.result.route.counter);

        // point_name can hold several gateway codes separated by "/", and borderGatewayMap turns
        // them into display text.
        tv_gateway.setText(borderGatewayMap(coachDetailResponseObject.result.route.point_name));

        tv_city.setText(coachDetailResponseObject.result.route.city_name);
        tv_region.setText(coachDetailResponseObject.result.route.district_name);


        // These are static fields, so they keep the values of the most recently opened route after
        // this fragment is gone.
        CoreData.COACH_DETAIL_SHARE_ISARRIVAL = !coachDetailResponseObject.result.route.type.equals("D");
        CoreData.COACH_DETAIL_SHARE_TO = coachDetailResponseObject.result.route.city_name;
        CoreData.COACH_DETAIL_RECORD_ID = coachDetailResponseObject.result.route.id;

        // The link label fetches the Hong Kong–Shenzhen link content and logs an event; navigation
        // happens later in the response callback.
        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHKSZLinkAPI();
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_ARR_DETAIL_LIST_HK_SHEN_ZHEN_AIRPORT_LINK);
            }
        });

        tv_coach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each info label passes its own key to toInfoPage, and that key later decides the
                // page title.
                toInfoPage("coach_mainland");
                if (coachDetailResponseObject.result.route.type.equals("D")) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_DEP_DETAIL_LIST_MAINLAND_COACH);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_ARR_DETAIL_LIST_MAINLAND_COACH);
                }
            }
        });

        tv_skylimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toInfoPage("coach_skylimo");
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_ARR_DETAIL_SKY_LIMO);
            }
        });

        tv_land_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toInfoPage("coach_checkin");
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_ARR_DETAIL_LIST_AIRLINE_CHECK_IN_AT_PRD_LAND_PORT);
            }
        });


        iv_counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both pin icons resolve the same point-of-interest id and open the map on it;
                // they differ only in the analytics event they log.
                String poiid = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_TRANS_TO_MAINLAND, CoreData.MAP_KEY_TRANS_TO_MAINLAND);
                LogUtils.debug("FlightDetailDetailView", "transfer Desk: " + poiid);
                toMapFragment(new String[]{poiid});

                if (coachDetailResponseObject.result.route.type.equals("D")) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_DEP_DETAIL_PIN_SERVICE_DESK);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_ARR_DETAIL_PIN_SERVICE_DESK);
                }
            }
        });

        iv_terminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String poiid = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_TRANS_TO_MAINLAND, CoreData.MAP_KEY_TRANS_TO_MAINLAND);
                LogUtils.debug("FlightDetailDetailView", "transfer Desk: " + poiid);
                toMapFragment(new String[]{poiid});

                if (coachDetailResponseObject.result.route.type.equals("D")) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_DEP_DETAIL_PIN_COACH_TERMINUS);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_ARR_DETAIL_PIN_COACH_TERMINUS);
                }
            }
        });
    }


    /**
     * Shows the loading dialog and requests link content from the CMS domain. On success it
     * serializes the response body back to JSON and passes it, with a fixed title, to a new
     * HongkongShenzhenLinkFragment. On failure it shows a one-button network message.
     */
    public void getHKSZLinkAPI() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoadingDialog();
        }
        String url = Environment.DOMAIN_API_CMS() + "api/content/getHKtoSZIALink";
        // The cast is unchecked; it relies on GET_HK_SZ_LINK returning a call typed for
        // HKSZLinkObject.
        Call<HKSZLinkObject> mService = (Call<HKSZLinkObject>) ((MainActivity) getActivity()).apiInterface.GET_HK_SZ_LINK(url);
        mService.enqueue(new Callback<HKSZLinkObject>() {
            @Override
            public void onResponse(Call<HKSZLinkObject> call, Response<HKSZLinkObject> response) {
                // Closing is wrapped because the fragment may already be detached when the
                // response arrives, leaving getActivity() null.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                }

                // An empty body or a detached fragment ends the callback here without navigating;
                // the dialog has already been closed above.
                if (response.body() == null || getActivity() == null) {
                    return;
                }

                if (response != null) {
                    HongkongShenzhenLinkFragment hongkongShenzhenLinkFragment = new HongkongShenzhenLinkFragment();

                    Bundle arguments = new Bundle();
                    Gson gson = new Gson();
                    String obj = gson.toJson(response.body());
                    arguments.putString("HKSZLinkObject", obj);


                    // getResources() works only while the fragment is attached, which the check
                    // above ensures.
                    arguments.putString("HKSZTitle", getResources().getString(R.string.transport_coach_hk_zh_link));

                    hongkongShenzhenLinkFragment.setArguments(arguments);

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).addFragment(hongkongShenzhenLinkFragment);
                    }
                }
            }

            @Override
            public void onFailure(Call<HKSZLinkObject> call, Throwable t) {
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                }
                // A failure message is shown only if the fragment is still attached to an
                // activity.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
                }
            }
        });
    }


    /**
     * Removes every space and splits on "/", then maps each part and rejoins the parts with "/".
     * For example, "HG / SZB" becomes "HG/SZB", which splits into HG and SZB and gives the two
     * mapped strings joined by "/". When there is no "/", the original argument, spaces included,
     * is mapped instead, so " HG" is returned unchanged. Unknown codes pass through as they are.
     */
    public String borderGatewayMap(String string) {
        String borderGateway = "";
        String sourceString = string.replaceAll(" ", "");
        String[] gateway = sourceString.split("/");
        if (gateway.length == 1) {
            borderGateway = getMappedString(string);
        } else {
            for (int i = 0; i < gateway.length; i++) {
                if (i > 0) {
                    borderGateway += "/";
                }
                borderGateway += getMappedString(gateway[i]);
            }
        }

        return borderGateway;
    }

    /**
     * Matches four codes exactly and case-sensitively to localized strings and returns any other
     * value unchanged; a null argument throws.
     */
    public String getMappedString(String gateway) {
        if (gateway.equals("HG")) {
            return getActivity().getString(R.string.transport_coach_mapping_hg);
        } else if (gateway.equals("SZB")) {
            return getActivity().getString(R.string.transport_coach_mapping_szb);
        } else if (gateway.equals("STK")) {
            return getActivity().getString(R.string.transport_coach_mapping_stk);
        } else if (gateway.equals("MKT")) {
            return getActivity().getString(R.string.transport_coach_mapping_mkt);
        } else {
            return gateway;
        }
    }


    /**
     * Uses the context saved in onCreateView rather than getActivity(), so it needs that context
     * to be a MainActivity.
     */
    public void toMapFragment(String[] poi_ids) {
        ((MainActivity) context).callMapFragmentByPoiId_strArr(poi_ids);
    }

    /**
     * Requests local transport content for the key in the current language, then opens a
     * WebDetailFragment with the returned HTML, the image and the "orange" colour tag. On failure
     * it only closes the dialog and shows no message.
     */
    public void toInfoPage(final String key) {

        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoadingDialog();
        }
        // key is final so that the callback below can read it when choosing the title.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("lang", LocaleManger.getCurrentLanguage(getActivity(), 0));

        String url = Environment.DOMAIN_API_CMS() + "api/getLocalTransport";
        Call<CoachFerryMoreReponseObject> mService = (Call<CoachFerryMoreReponseObject>) ((MainActivity) getActivity()).apiInterface.GET_TRANSPORT_MORE(url, params);
        mService.enqueue(new Callback<CoachFerryMoreReponseObject>() {
            @Override
            public void onResponse(Call<CoachFerryMoreReponseObject> call, Response<CoachFerryMoreReponseObject> response) {
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                }

                if (response.body() == null || getActivity() == null) {
                    return;
                }

                WebDetailFragment fragment = new WebDetailFragment();

                Bundle arguments = new Bundle();
                // The three keys used by this fragment map to fixed localized titles; any other
                // key falls back to the title the server returns.
                if (key.equals("coach_mainland")) {
                    arguments.putString("web_detail_title", getActivity().getString(R.string.transport_coach_mainland_coach));
                } else if (key.equals("coach_skylimo")) {
                    arguments.putString("web_detail_title", getActivity().getString(R.string.transport_coach_skylimo));
                } else if (key.equals("coach_checkin")) {
                    arguments.putString("web_detail_title", getActivity().getString(R.string.transport_coach_land_port));
                } else {
                    arguments.putString("web_detail_title", response.body().result.title);
                }

                arguments.putString("web_detail_html", response.body().result.detail);
                arguments.putString("web_detail_image", response.body().result.image);
                arguments.putString("color", "orange");
                fragment.setArguments(arguments);

                // The attachment is checked again here, since a detached fragment would have no
                // activity to add the page to.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).addFragment(fragment);
                }

            }

            @Override
            public void onFailure(Call<CoachFerryMoreReponseObject> call, Throwable t) {
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Only the contact label is handled here. It opens the useful-information screen with the
     * ferry contact title and the coach orange colour, then logs an event that depends on the
     * route type.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_fragment_coach_detail_contact) {


            UsefulInfoMainFragment usefulInfoMainFragment = new UsefulInfoMainFragment();

            Bundle bundle = new Bundle();
            bundle.putString("useful_info_title", getActivity().getString(R.string.transport_ferry_contact));
            // ContextCompat resolves the colour using the context saved in onCreateView.
            bundle.putInt("useful_info_color", ContextCompat.getColor(context, R.color.coach_orange));
            usefulInfoMainFragment.setArguments(bundle);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).addFragment(usefulInfoMainFragment);
            }
            if (coachDetailResponseObject.result.route.type.equals("D")) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_DEP_DETAIL_LIST_USEFUL_CONTACT);
            } else {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_ARR_DETAIL_LIST_USEFUL_CONTACT);
            }
        }

    }
}
