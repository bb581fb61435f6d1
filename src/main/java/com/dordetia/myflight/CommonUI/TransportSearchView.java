/*
 * Builds a two-ended transport search box inside a FrameLayout: one end is the airport, picked
 * from a fixed three-entry list, and the other is free text that a keyword search request turns
 * into a list of places to pick from. setupLayout must run before anything else: it inflates the
 * layout, builds the fixed list, binds the views in setUI and then attaches listeners in
 * setContent. The status field (0 from airport, 1 to airport) decides which edit text holds the
 * free end, and swapLocation flips it. from_location and to_location hold the picked places and
 * are nulled on every edit, so typed text is always searched again before use. Once both are set,
 * toTransportSearchFragment serializes the free end into a Bundle and adds a
 * TransportSearchFragment through the host, which must be a MainActivity because the context is
 * cast to it.
 */
package com.dordetia.myflight.CommonUI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.TransportSearch.LocationAdapter;
import com.dordetia.myflight.TransportSearch.TransportSearchFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.RoadConditionDescriptionEntity;
import com.dordetia.myflight.Utils.object.TestLocationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransportSearchView extends FrameLayout {
    /**
     * Stored by every constructor and cast to MainActivity for dialogs, the API interface and
     * fragment navigation, so the view only works when hosted by that activity.
     */
    Context context;

    CustomTextView title;
    CustomEditText et_upper;
    CustomEditText et_lower;
    IconFontTextView iv_arrow;
    IconFontTextView iv_upper_cancel;
    IconFontTextView iv_lower_cancel;
    RelativeLayout rl_upper_picker;
    RelativeLayout rl_upper_textview;
    RelativeLayout rl_lower_picker;
    RelativeLayout rl_lower_textview;
    RelativeLayout rl_search;
    LinearLayout rl_swap;
    CustomTextView tv_upper;
    CustomTextView tv_lower;
    CustomTextView tv_upper_cover;
    CustomTextView tv_lower_cover;
    CustomTextView tv_upper_label;
    CustomTextView tv_lower_label;
    IconFontTextView iv_swap;
    RelativeLayout rl_from_label;
    RelativeLayout rl_to_label;
    RelativeLayout rlRoadCondition;
    CustomTextView tvRoadConditionStatus;
    AppCompatImageView ivRoadCondition;
    /**
     * Rebuilt by setFixedAirportList: index 0 is the whole airport, 1 is terminal 1 and 2 is
     * terminal 2. Index 0 is the default airport end, and the picker maps these positions to map
     * types.
     */
    ArrayList<TestLocationResult.LocationObject> fixed_airport_location;
    InputMethodManager imm;
    /**
     * Both flags are boxed and set only by setupLayout; they are unboxed in setupLayout,
     * setContent and toTransportSearchFragment, so passing null there throws a
     * NullPointerException.
     */
    Boolean showInfo;
    Boolean isFromAirport;
    /**
     * The two picked ends of the trip. The free end stays null until a picker item is chosen, and
     * any edit to its text sets it back to null.
     */
    TestLocationResult.LocationObject from_location;
    TestLocationResult.LocationObject to_location;
    /**
     * Points at the most recently built picker dialog; each call to showSelectLocationDialog
     * replaces it.
     */
    Dialog picker_dialog;
    boolean isKeyboardShowing = false;
    boolean shouldAutoSearch = false;
    /**
     * Language code read in setupLayout; it is sent as the search language and picks which
     * localized name to show when a result has no Place_name.
     */
    String currentLang;
    /**
     * Kept in fields and registered on the two CustomEditText fields in setContent.
     */
    CustomEditText.EditTextImeBackListener upper_et_listener;
    CustomEditText.EditTextImeBackListener lower_et_listener;



    /**
     * Each constructor only saves the context; no child views exist until setupLayout inflates
     * them.
     */
    public TransportSearchView(Context context) {
        super(context);
        this.context = context;
    }

    public TransportSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TransportSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Resets the box to the from-airport state and then swaps once if the trip goes to the
     * airport. Call it again to rebuild the box from scratch.
     */
    public void setupLayout(Boolean isFromAirport, Boolean showInfo) {
        // Clearing old children first means a repeated call replaces the layout instead of
        // stacking a second copy.
        this.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.view_transport_search_box, null);
        addView(view);

        currentLang = LocaleManger.getCurrentLanguage(context, 0);
        this.isFromAirport = isFromAirport;
        this.showInfo = showInfo;
        // The fixed list must exist before its first entry becomes the default origin on the next
        // line.
        setFixedAirportList();
        from_location = fixed_airport_location.get(0);
        to_location = null;
        // Forced to 0 so that the swap below always moves to status 1, never back.
        status = 0;
        // setUI has to run before setContent, because setContent attaches listeners to the fields
        // that setUI fills.
        setUI();
        setContent();
        updateMap(1);

        // For a trip to the airport, swapLocation moves the free field to the upper row, sets
        // status to 1 and the map type to 4, and leaves to_location as the whole airport.
        if(this.isFromAirport==false){
            swapLocation();
        }

    }

    /**
     * Binds every view field from the inflated layout, so it only works after setupLayout has
     * added the view. The casts throw if the layout holds different view types under these ids.
     */
    public void setUI() {
        title = (CustomTextView) this.findViewById(R.id.tv_view_transport_search_title);
        et_upper = (CustomEditText) this.findViewById(R.id.tv_view_transport_search_upper_edittext);
        et_lower = (CustomEditText) this.findViewById(R.id.tv_view_transport_search_lower_edittext);
        iv_arrow = (IconFontTextView) this.findViewById(R.id.iv_view_transport_search_lower_arrow);
        iv_upper_cancel = (IconFontTextView) this.findViewById(R.id.btn_view_transport_search_upper_cancel);
        iv_lower_cancel = (IconFontTextView) this.findViewById(R.id.btn_view_transport_search_lower_cancel);
        rl_upper_picker = (RelativeLayout) this.findViewById(R.id.rl_view_transport_search_upper_picker);
        rl_upper_textview = (RelativeLayout) this.findViewById(R.id.rl_view_transport_search_upper_textview);
        rl_lower_picker = (RelativeLayout) this.findViewById(R.id.rl_view_transport_search_lower_picker);
        rl_lower_textview = (RelativeLayout) this.findViewById(R.id.rl_view_transport_search_lower_textview);
        rl_from_label = (RelativeLayout) this.findViewById(R.id.rl_view_transport_search_from_label);
        rl_to_label = (RelativeLayout) this.findViewById(R.id.rl_view_transport_search_to_label);
        rl_search = (RelativeLayout) this.findViewById(R.id.rl_view_transport_search_middle);
        rl_swap = (LinearLayout) this.findViewById(R.id.rl_view_transport_search_swap);
        tv_upper = (CustomTextView) this.findViewById(R.id.tv_view_transport_search_upper_text);
        tv_lower = (CustomTextView) this.findViewById(R.id.tv_view_transport_search_lower_text);
        tv_upper_label = (CustomTextView) this.findViewById(R.id.tv_view_transport_search_from_label);
        tv_lower_label = (CustomTextView) this.findViewById(R.id.tv_view_transport_search_to_label);
        tv_lower_cover = (CustomTextView) this.findViewById(R.id.tv_view_transport_search_lower_cover);
        tv_upper_cover = (CustomTextView) this.findViewById(R.id.tv_view_transport_search_upper_cover);
        rlRoadCondition = this.findViewById(R.id.rl_road_condition);
        tvRoadConditionStatus = this.findViewById(R.id.tv_road_condition_status);
        ivRoadCondition = this.findViewById(R.id.iv_road_condition_status_photo);
    }

    /**
     * The null check allows this to be called before setUI has bound the road-condition row.
     */
    public void hideRoadCondition() {
        if (rlRoadCondition != null) {
            rlRoadCondition.setVisibility(View.GONE);
        }
    }

    /**
     * A null entity is ignored. An empty description is shown as an empty string. The image is the
     * slow one only when the status equals "slow" exactly; any other value, including null, shows
     * the normal image.
     */
    public void setRoadCondition(RoadConditionDescriptionEntity roadConditionDescriptionEntity) {
        if (roadConditionDescriptionEntity != null) {
            if (tvRoadConditionStatus != null) {
                tvRoadConditionStatus.setText(TextUtils.isEmpty(roadConditionDescriptionEntity.getConditionDecsription()) ? "" : roadConditionDescriptionEntity.getConditionDecsription());
            }
            if (ivRoadCondition != null) {
                ivRoadCondition.setImageResource(TextUtils.equals("slow", roadConditionDescriptionEntity.getRoadStatus()) ? R.drawable.road_condition_slow : R.drawable.road_condition_normal);
            }
        }
    }

    /**
     * Order matters: position 0, 1 and 2 are read back in showSelectLocationDialog and
     * toTransportSearchFragment through the map types 4, 2 and 3. Entries 0 and 1 share the same
     * coordinates, while entry 2 has its own.
     */
    public void setFixedAirportList(){
        fixed_airport_location = new ArrayList<TestLocationResult.LocationObject>();
        fixed_airport_location.clear();

        for(int i=0; i<3; i++) {
            TestLocationResult.LocationObject object = new TestLocationResult.LocationObject();
            if(i==0){
                object.Place_name = getContext().getString(R.string.transport_hkia);
                object.latitude= "22.3152591739";
                object.longitude = "113.9350645832";

                fixed_airport_location.add(object);
            }else if(i==1){
                object.Place_name = getContext().getString(R.string.terminal_1);
                object.latitude= "22.3152591739";
                object.longitude = "113.9350645832";

                fixed_airport_location.add(object);
            }else if(i==2){
                object.Place_name = getContext().getString(R.string.terminal_2);
                object.latitude= "22.3160850951";
                object.longitude = "113.9378584003";

                fixed_airport_location.add(object);
            }
        }
    }

    /**
     * Holds -1 until setupLayout calls updateMap(1). It is then 1 for from-airport, 4 for to the
     * whole airport, and 2 or 3 after terminal 1 or 2 is picked.
     */
    int currentMapType = -1;
    /**
     * Also copies the type into the static CoreData.current_searchType, so code outside this view
     * sees the same value.
     */
    public void updateMap(int type){
        currentMapType = type;
        CoreData.current_searchType = type;
    }
    /**
     * Changed only by swapLocation, and reset to 0 by setupLayout.
     */
    int status = 0; // 0: from airport, 1: to airport
    /**
     * Attaches every listener to the freshly bound views. It assumes setUI has already run and
     * that isFromAirport is non-null.
     */
    public void setContent(){
        rl_search.setContentDescription(context.getResources().getString(R.string.acc_search));
        rl_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A stored "0" blocks the search and shows an alert instead. Any other value logs
                // an analytics event, chosen by CoreData.FLIGHT_POSITION (0 logs arrival,
                // otherwise departure), and then tries to navigate.
                if(SharedPreferencesUtils.getTransportShowOrNot(context).equals("0")){
                    CommonHKIA.showAlertDialog(context,context.getString(R.string.transport_search_not_show),
                            context.getString(R.string.confrim), "", false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }, null, true);

                }else{
                    if (CoreData.FLIGHT_POSITION == 0){
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_TRANSPORT);
                    }
                    else{
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_TRANSPORT);
                    }
                    toTransportSearchFragment();
                }
            }
        });
        // Only the to-airport case changes the title; otherwise the layout's own text stays.
        if(!isFromAirport) {
            title.setText(context.getResources().getString(R.string.flight_to_airpot));
        }
        iv_upper_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also sends the text watcher's callbacks, which null
                // from_location and restore the hint. The explicit null here repeats that.
                et_upper.setText("");
                from_location = null;
                iv_upper_cancel.setVisibility(View.GONE);
            }
        });

        iv_lower_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_lower.setText("");
                to_location = null;
                iv_lower_cancel.setVisibility(View.GONE);
            }
        });

        // The cover shows the name of a picked place over the hidden edit text; tapping it brings
        // the editable field back.
        tv_upper_cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enableUpperEditText();

            }
        });

        et_upper.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit discards the picked place, so the text and from_location cannot
                // disagree. Callers that set text and then a location must set the location after
                // the text.
                isKeyboardShowing = true;
                from_location = null;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cancel icon is shown only while there is text. Emptying the field hides it
                // and sets the origin hint again.
                if(!s.toString().isEmpty()){
                    iv_upper_cancel.setVisibility(View.VISIBLE);
                }else{
                    iv_upper_cancel.setVisibility(View.GONE);

                    et_upper.setHint(context.getResources().getString(R.string.transport_org));
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        et_upper.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masks the action id with IME_MASK_ACTION before comparing it, so only the action
                // bits have to equal SEARCH. Returning false lets the default editor handling
                // still run.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
                    isKeyboardShowing = false;
                    // An empty field sends no request. A non-empty one clears the picked place and
                    // searches, and the result dialog is tagged "et_upper".
                    if (!v.getText().toString().isEmpty()) {
                        iv_upper_cancel.setVisibility(View.GONE);
                        from_location = null;
                        searchPointByRegion(v.getText().toString(), "et_upper");
                    }

                }
                return false;
            }
        });

        // When CustomEditText reports a back event with the field's text, non-empty text starts
        // the same search as the search key. The cancel icon is hidden in both cases.
        upper_et_listener = new CustomEditText.EditTextImeBackListener(){

            @Override
            public void onImeBack(CustomEditText ctrl, String text) {
                isKeyboardShowing = false;
                if (!text.isEmpty()) {
                    from_location = null;
                    searchPointByRegion(text, "et_upper");
                }
                iv_upper_cancel.setVisibility(View.GONE);
            }

            @Override
            public void onselectChange(int count){
                // A selection change also counts as editing: the picked origin is dropped, and the
                // cancel icon shows only for a positive count.
                isKeyboardShowing = true;
                from_location = null;

                if(count>0){
                    iv_upper_cancel.setVisibility(View.VISIBLE);
                }
            }
        };

        et_upper.setOnEditTextImeBackListener(upper_et_listener);

        // Mirrors the upper field for the lower one, which is editable while status is 0.
        tv_lower_cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enableLowerEditText();
            }
        });

        et_lower.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // As in the upper watcher, any edit nulls to_location, so a previously picked
                // destination is never sent with changed text.
                to_location = null;
                isKeyboardShowing = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the cancel icon only while there is text; emptying the field restores the
                // destination hint.
                if (!s.toString().isEmpty()) {
                    iv_lower_cancel.setVisibility(View.VISIBLE);
                } else {
                    iv_lower_cancel.setVisibility(View.GONE);
                    et_lower.setHint(context.getResources().getString(R.string.transport_dest));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        et_lower.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same mask-and-compare on the action id as the upper field, tagged "et_lower" so
                // the pick fills the destination.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
                    isKeyboardShowing = false;
                    if (!v.getText().toString().isEmpty()) {
                        iv_lower_cancel.setVisibility(View.GONE);
                        to_location = null;
                        searchPointByRegion(v.getText().toString(), "et_lower");
                    }

                }
                return false;
            }
        });

        // Lower-field copy of upper_et_listener: non-empty text on an IME back starts a search,
        // and a positive selection count shows the cancel icon.
        lower_et_listener = new CustomEditText.EditTextImeBackListener() {

            @Override
            public void onImeBack(CustomEditText ctrl, String text) {
                isKeyboardShowing = false;
                if (!text.isEmpty()) {
                    to_location = null;
                    searchPointByRegion(text, "et_lower");
                }
                iv_lower_cancel.setVisibility(View.GONE);
            }

            @Override
            public void onselectChange(int count){
                to_location = null;
                isKeyboardShowing = true;
                if (count > 0) {
                    iv_lower_cancel.setVisibility(View.VISIBLE);
                }
            }
        };

        et_lower.setOnEditTextImeBackListener(lower_et_listener);

        // The lower picker row is visible while status is 1. Both it and the arrow open the fixed
        // airport list with the "rl_lower_picker" tag, so a pick sets the map type and
        // to_location.
        rl_lower_picker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectLocationDialog(fixed_airport_location, "rl_lower_picker");

            }
        });

        iv_arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectLocationDialog(fixed_airport_location, "rl_lower_picker");
            }
        });

        rl_swap.setContentDescription(context.getResources().getString(R.string.acc_swap_location));
        // Tapping swap flips the trip direction through swapLocation.
        rl_swap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLocation();
            }
        });
    }

    /**
     * Sends an asynchronous keyword search and shows a loading dialog until the response arrives.
     * The from tag ("et_upper" or "et_lower") is passed on to the picker so a chosen result fills
     * the matching field.
     */
    public void searchPointByRegion(final String search_string, final String from){
        ((MainActivity)context).showLoadingDialog();
        String url = Environment.DOMAIN_API_CMS() + "api/default/GetTypingKeywordSearch";
        Map<String,String> params = new HashMap<String,String>();

        // The query is always asked for page 1 in mode 1, in the current language.
        params.put("querykey", search_string);
        params.put("page", "1");
        params.put("mode", "1");
        params.put("lang", currentLang);

        Callback<TestLocationResult> callback;

        callback = new Callback<TestLocationResult>() {
            @Override
            public void onResponse(Call<TestLocationResult> call, Response<TestLocationResult> response) {
                // Each path closes the loading dialog first. Exceptions thrown in the callback are
                // caught and printed, so they never reach Retrofit.
                try {
                    ((MainActivity) context).closeLoadingDialog();

                    // A missing body is treated as a network or configuration problem, not as zero
                    // results.
                    if(response.body()==null){
                        ((MainActivity)context).showOneBtnDialog(getContext().getString(R.string.msg_network_config),getContext().getString(R.string.confrim));
                        return;
                    }

                    // A non-null result list opens the picker, even if the list is empty. A null
                    // list means no match: the field's cancel icon comes back if it still has
                    // text, and a "no location" message is shown.
                    if(response.body().result!=null) {
                        showSelectLocationDialog(response.body().result, from);

                    }else{
                        if(from.equals("et_upper")){
                            if (!et_upper.getText().toString().isEmpty()) {
                                iv_upper_cancel.setVisibility(View.VISIBLE);
                            }
                        }else if(from.equals("et_lower")){
                            if (!et_lower.getText().toString().isEmpty()) {
                                iv_lower_cancel.setVisibility(View.VISIBLE);
                            }
                        }

                        ((MainActivity)context).showOneBtnDialog(getContext().getString(R.string.transport_msg_no_location),getContext().getString(R.string.ok));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<TestLocationResult> call, Throwable t) {
                // A failed request closes the loading dialog and shows the same network message as
                // an empty body.
                try {
                    ((MainActivity) context).closeLoadingDialog();
                    ((MainActivity)context).showOneBtnDialog(getContext().getString(R.string.msg_network_config),getContext().getString(R.string.confrim));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ((MainActivity)context).apiInterface.GET_SEARCH_BY_KEYWORD(url,params).enqueue(callback);

    }

    /**
     * The from tag decides what a pick fills: "et_upper" sets the origin, "et_lower" sets the
     * destination, and "rl_lower_picker" sets the airport destination and the map type.
     */
    public void showSelectLocationDialog(final ArrayList<TestLocationResult.LocationObject> list, final String from){
        // A new dialog is built on every call and replaces the field. The cancel button and item
        // clicks act on the dialog they belong to.
        final Dialog dialog = new Dialog(context);
        picker_dialog = dialog;
        picker_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        picker_dialog.setContentView(R.layout.picker_transport_search_location);

        // The cancel button closes only this dialog and leaves both locations as they were.
        CustomTextView tv_picker_cancel = (CustomTextView) picker_dialog.findViewById(R.id.tv_etran_location_cancel);

        tv_picker_cancel.setText(context.getResources().getString(R.string.cancel));
        tv_picker_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldAutoSearch = false;
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        ListView lv_location = (ListView) picker_dialog.findViewById(R.id.lv_etran_location);
        lv_location.setAdapter(new LocationAdapter(list, context));
        lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(from.equals("et_upper")) {
                    // A non-blank Place_name is shown as it is. Otherwise the name field for
                    // currentLang is used. For example, "sc" with a blank Place_name shows
                    // Place_name_SC, and any code other than tc, sc, kr or jp falls back to
                    // Place_name_EN.
                    if(StringUtils.isBlank(list.get(position).Place_name)){
                        if(currentLang.equals("tc")) {
                            et_upper.setText(list.get(position).Place_name_TC);
                            tv_upper_cover.setText(list.get(position).Place_name_TC);
                        }
                        else if(currentLang.equals("sc"))
                        {
                            et_upper.setText(list.get(position).Place_name_SC);
                            tv_upper_cover.setText(list.get(position).Place_name_SC);
                        }
                        else if(currentLang.equals("kr"))
                        {
                            et_upper.setText(list.get(position).Place_name_KR);
                            tv_upper_cover.setText(list.get(position).Place_name_KR);
                        }
                        else if(currentLang.equals("jp"))
                        {
                            et_upper.setText(list.get(position).Place_name_JP);
                            tv_upper_cover.setText(list.get(position).Place_name_JP);
                        }
                        else{
                            et_upper.setText(list.get(position).Place_name_EN);
                            tv_upper_cover.setText(list.get(position).Place_name_EN);
                        }
                    }else {
                        et_upper.setText(list.get(position).Place_name);
                        tv_upper_cover.setText(list.get(position).Place_name);
                    }
                    // INVISIBLE, not GONE, keeps the edit text's space in the layout while the
                    // cover shows the chosen name.
                    et_upper.setVisibility(View.INVISIBLE);
                    tv_upper_cover.setVisibility(View.VISIBLE);
                    // Assigned after setText on purpose: setText sends the text watcher's
                    // callbacks, which null from_location, so setting it earlier would be lost.
                    from_location = list.get(position);
                    iv_upper_cancel.setVisibility(View.GONE);
                }else if(from.equals("et_lower")) {
                    if(StringUtils.isBlank(list.get(position).Place_name)){
                        if(currentLang.equals("tc")) {
                            et_lower.setText(list.get(position).Place_name_TC);
                            tv_lower_cover.setText(list.get(position).Place_name_TC);
                        }
                        else if(currentLang.equals("sc"))
                        {
                            et_lower.setText(list.get(position).Place_name_SC);
                            tv_lower_cover.setText(list.get(position).Place_name_SC);
                        }
                        else if(currentLang.equals("kr"))
                        {
                            et_lower.setText(list.get(position).Place_name_KR);
                            tv_lower_cover.setText(list.get(position).Place_name_KR);
                        }
                        else if(currentLang.equals("jp"))
                        {
                            et_lower.setText(list.get(position).Place_name_JP);
                            tv_lower_cover.setText(list.get(position).Place_name_JP);
                        }
                        else{
                            et_lower.setText(list.get(position).Place_name_EN);
                            tv_lower_cover.setText(list.get(position).Place_name_EN);
                        }
                    }else {
                        et_lower.setText(list.get(position).Place_name);
                        tv_lower_cover.setText(list.get(position).Place_name);
                    }
                    et_lower.setVisibility(View.INVISIBLE);
                    tv_lower_cover.setVisibility(View.VISIBLE);
                    // Set after setText for the same reason as the origin: the lower text watcher
                    // nulls to_location.
                    to_location = list.get(position);
                    iv_lower_cancel.setVisibility(View.GONE);
                }else if(from.equals("rl_lower_picker")) {
                    if(StringUtils.isBlank(list.get(position).Place_name)){
                        if(currentLang.equals("tc"))
                            tv_lower.setText(list.get(position).Place_name_TC);
                        else if(currentLang.equals("sc"))
                            tv_lower.setText(list.get(position).Place_name_SC);
                        else if(currentLang.equals("kr"))
                            tv_lower.setText(list.get(position).Place_name_KR);
                        else if(currentLang.equals("jp"))
                            tv_lower.setText(list.get(position).Place_name_JP);
                        else
                            tv_lower.setText(list.get(position).Place_name_EN);
                    }else {
                        tv_lower.setText(list.get(position).Place_name);
                    }
                    // Maps the fixed list position to a map type: 0 gives 4, 1 gives 2, and 2
                    // gives 3. toTransportSearchFragment maps these back to Fixed_list_index 0, 1
                    // and 2.
                    if(position==0)
                        updateMap(4);
                    else if(position==1)
                        updateMap(2);
                    else
                        updateMap(3);

                    to_location = list.get(position);
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // A pick that completes both ends navigates right away. With status 0 the origin
                // is already the airport, so choosing a destination result opens the results
                // directly.
                if(to_location!=null && from_location!=null){
                    toTransportSearchFragment();
                }
            }
        });

        if(!picker_dialog.isShowing()) {
            picker_dialog.show();
        }
    }



    /**
     * Moves the free text and the picked place to the other row and resets the airport end to the
     * whole airport (fixed entry 0), flipping status between 0 and 1.
     */
    public void swapLocation(){

        if(status==0){
            rl_upper_picker.setVisibility(View.GONE);
            rl_upper_textview.setVisibility(View.VISIBLE);
            // Text is copied only when the source is non-empty; an empty source leaves the
            // target's text untouched and hides its cancel icon.
            if(!et_lower.getText().toString().isEmpty()) {
                et_upper.setText(et_lower.getText().toString());
            }else{
                iv_upper_cancel.setVisibility(View.GONE);
            }
            // The target row copies the source's visibility state, so a picked place keeps showing
            // as a cover instead of an edit text.
            et_upper.setVisibility(et_lower.getVisibility());
            tv_upper_cover.setText(tv_lower_cover.getText());
            tv_upper_cover.setVisibility(tv_lower_cover.getVisibility());
            rl_lower_picker.setVisibility(View.VISIBLE);
            // The airport picker is reset to the whole airport, matching the map type 4 set below.
            tv_lower.setText(context.getResources().getString(R.string.transport_hkia));
            rl_lower_textview.setVisibility(View.GONE);

            // Assigned after the setText above, because that call's text watcher nulls
            // from_location; the old destination becomes the origin.
            from_location = to_location;
            to_location = fixed_airport_location.get(0);
            iv_upper_cancel.setVisibility(View.GONE);

            status = 1;
            updateMap(4);
        }else{
            rl_lower_picker.setVisibility(View.GONE);
            rl_lower_textview.setVisibility(View.VISIBLE);
            if(!et_upper.getText().toString().isEmpty()) {
                et_lower.setText(et_upper.getText().toString());
            }else{
                iv_lower_cancel.setVisibility(View.GONE);
            }
            et_lower.setVisibility(et_upper.getVisibility());
            tv_lower_cover.setText(tv_upper_cover.getText());
            tv_lower_cover.setVisibility(tv_upper_cover.getVisibility());
            rl_upper_picker.setVisibility(View.VISIBLE);
            rl_upper_textview.setVisibility(View.GONE);

            TestLocationResult.LocationObject temp = new TestLocationResult.LocationObject();
            temp = from_location;
            // Going back to status 0, the airport becomes the origin and the old origin becomes
            // the destination, with map type 1.
            from_location = fixed_airport_location.get(0);
            to_location = temp;
            iv_lower_cancel.setVisibility(View.GONE);

            status = 0;
            updateMap(1);
        }

        if(from_location!=null&& to_location!=null){
        }
    }

    /**
     * Swaps the cover back to the editable field, focuses it and asks for the keyboard with
     * SHOW_IMPLICIT. The cancel icon returns only if text remains.
     */
    public void enableUpperEditText(){
        et_upper.setVisibility(View.VISIBLE);
        tv_upper_cover.setVisibility(View.GONE);
        et_upper.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_upper, InputMethodManager.SHOW_IMPLICIT);

        if(!et_upper.getEditableText().toString().isEmpty()){
            iv_upper_cancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lower-field counterpart of enableUpperEditText.
     */
    public void enableLowerEditText(){
        et_lower.setVisibility(View.VISIBLE);
        tv_lower_cover.setVisibility(View.GONE);
        et_lower.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_lower, InputMethodManager.SHOW_IMPLICIT);

        if(!et_lower.getEditableText().toString().isEmpty()){
            iv_lower_cancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the free end for the current status before navigating. Empty text shows a message and
     * focuses that field. Typed text without a picked place starts a search instead, and picking a
     * result calls back here once both ends are set.
     */
    public void toTransportSearchFragment(){
        if (status == 0) {
            if (TextUtils.isEmpty(et_lower.getText().toString())) {
                ((MainActivity) context).showOneBtnDialog(context.getResources().getString(R.string.transport_empty_location), context.getResources().getString(R.string.ok));
                et_lower.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_lower, InputMethodManager.SHOW_IMPLICIT);
                return;
            } else if (to_location == null) {
                searchPointByRegion(et_lower.getText().toString(), "et_lower");
                return;
            }
        } else {
            if (TextUtils.isEmpty(et_upper.getText().toString())) {
                ((MainActivity) context).showOneBtnDialog(context.getResources().getString(R.string.transport_empty_location), context.getResources().getString(R.string.ok));
                et_upper.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_upper, InputMethodManager.SHOW_IMPLICIT);
                return;
            } else if (from_location == null) {
                searchPointByRegion(et_upper.getText().toString(), "et_upper");
                return;
            }
        }

        // The key spelled "isFromAirpot" carries status, so 0 means from the airport and 1 means
        // to it.
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBackArrow", true);
        bundle.putInt("isFromAirpot", status);

        // FromSection is 1 when showInfo is true and 0 otherwise.
        if(showInfo){
            bundle.putInt("FromSection", 1);
        }else{
            bundle.putInt("FromSection", 0);
        }

        // Only the free end is serialized to JSON with Gson. The airport end is sent as an index
        // into the fixed list instead.
        if (status == 0) {
            Gson gson = new Gson();
            String json_location = gson.toJson(to_location);
            bundle.putString("Non_airport_location", json_location);
            bundle.putInt("Fixed_list_index", 0);
        } else {
            Gson gson = new Gson();
            String json_location = gson.toJson(from_location);
            bundle.putString("Non_airport_location", json_location);
            // Turns the map type back into a fixed list index. For example, picking terminal 2
            // (position 2) sets type 3, which reaches the else branch and sends index 2. A type of
            // 1 would also send 2, but status 1 never carries type 1.
            if (currentMapType == 4) {
                bundle.putInt("Fixed_list_index", 0);
            } else if(currentMapType == 2) {
                bundle.putInt("Fixed_list_index", 1);
            }else{
                bundle.putInt("Fixed_list_index", 2);
            }
        }

        // The new fragment receives the bundle as its arguments and is added through the hosting
        // MainActivity.
        TransportSearchFragment transportSearchFragment = new TransportSearchFragment();
        transportSearchFragment.setArguments(bundle);
        ((MainActivity) context).addFragment(transportSearchFragment);
    }

}
