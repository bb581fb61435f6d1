/*
 * Renders the location details of one flight from a FlightDetailResponseObject and runs the
 * save/unsave ("bookmark") flow for it, including baggage-tag follow-ups. setupLayout inflates the
 * layout, setUI binds the views and setContent fills them, choosing arrival or departure fields
 * from data.arrival and wiring map-icon clicks to MainActivity. The save button calls
 * handleBookmarkFlight, which after confirmation calls setMonitoring; that toggles PMPMapSDK
 * monitoring on a worker thread, then calls BookmarkFlight or UnBookmarkFlight to sync the server,
 * local bookmark store and preferences. Successful calls may then lead to the
 * notification-permission dialogs, getTagList and reSetAllAirline. The isSave field, changed only
 * through setSaveButtonBg, is the shared state that decides which way the next button press goes.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalBindTagFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageResetObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.PushSettingObject;
import com.dordetia.myflight.Utils.object.SubscriptFlightObject;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightDetailDetailView extends FrameLayout {
    /**
     * View references are filled by setUI after inflation; until setupLayout or update has run
     * they are null, and setContent must not be called earlier.
     */
    CustomTextView terminalTextview, parkingTextView, hallTextView, checkInTextView, dropOffTextView, transferDeskTextView;
    LinearLayout parkingLayout, hallLayout, checkInLayout, dropOffLayout, transferDeskLayout;
    IconFontTextView terminalIcon, hallIcon, checkInIcon, dropOffIcon, transferDeskIcon;
    /**
     * The flight currently shown. update replaces it, and every click listener reads this field
     * when clicked rather than a captured copy, so listeners pick up the newest data without being
     * re-registered.
     */
    FlightDetailResponseObject flightDetailResponseObject;
    /**
     * Kept for resources and dialogs, and cast to MainActivity for map navigation, loading
     * dialogs, one-button dialogs and the shared ApiInterface, so this view only works when hosted
     * directly by a MainActivity.
     */
    Context context;

    //Save flight
    IconFontTextView iv_view_save;
    /**
     * Label under the save icon; its text and the icon glyph swap together in setSaveButtonBg.
     */
    CustomTextView txt_save_flight;
    RelativeLayout rel_save_flight;
    /**
     * Mirrors what the save button currently shows: true means saved. Only setSaveButtonBg writes
     * it, and handleBookmarkFlight reads it to decide between saving and unsaving.
     */
    boolean isSave;
    /**
     * Holds the last tag list returned by getTagList; each response overwrites it, including with
     * null when the body is empty.
     */
    BaggageSetupObject mTagListBean = new BaggageSetupObject();

    /**
     * Each constructor stores the context, because the inflation and all dialogs use this field
     * rather than getContext().
     */
    public FlightDetailDetailView(Context context) {
        super(context);
        this.context = context;
    }

    public FlightDetailDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FlightDetailDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Entry point for first display: removing existing children first keeps repeated calls from
     * stacking a second copy of the layout inside this FrameLayout.
     */
    public void setupLayout(FlightDetailResponseObject flightDetailResponseObject) {
        this.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.view_flight_detail_detail, null);
        this.addView(view);

        // Binding here is repeated inside update, so update alone is enough once the layout has
        // been inflated.
        setUI();
        update(flightDetailResponseObject);
    }

    /**
     * Looks up every child view and sets the map icons' accessibility description; any exception,
     * such as a missing view id, is printed and leaves the later fields unassigned, which would
     * then fail in setContent.
     */
    public void setUI() {

        try {
            parkingLayout = this.findViewById(R.id.ll_flight_detail_parking);
            hallLayout = this.findViewById(R.id.ll_flight_detail_hall);
            checkInLayout = this.findViewById(R.id.ll_flight_detail_check_in);
            dropOffLayout = this.findViewById(R.id.ll_flight_detail_drop_off);
            transferDeskLayout = this.findViewById(R.id.ll_flight_detail_transfer_desk);

            rel_save_flight = this.findViewById(R.id.rel_save_flight);
            terminalTextview = this.findViewById(R.id.tv_flight_detail_terminal);
            parkingTextView = this.findViewById(R.id.tv_flight_detail_parking);
            hallTextView = this.findViewById(R.id.tv_flight_detail_hall);
            checkInTextView = this.findViewById(R.id.tv_flight_detail_check_in);
            dropOffTextView = this.findViewById(R.id.tv_flight_detail_drop_off);
            transferDeskTextView = this.findViewById(R.id.tv_flight_detail_transfer_desk);

            terminalIcon = this.findViewById(R.id.tv_flight_detail_terminal_map);
            // All five map icons share the same spoken description taken from the home_map string.
            terminalIcon.setCustomContentDescription(context.getResources().getString(R.string.home_map));
            hallIcon = this.findViewById(R.id.tv_flight_detail_hall_map);
            hallIcon.setCustomContentDescription(context.getResources().getString(R.string.home_map));
            dropOffIcon = this.findViewById(R.id.tv_flight_detail_drop_off_map);
            dropOffIcon.setCustomContentDescription(context.getResources().getString(R.string.home_map));
            transferDeskIcon = this.findViewById(R.id.tv_flight_detail_transfer_desk_map);
            transferDeskIcon.setCustomContentDescription(context.getResources().getString(R.string.home_map));
            checkInIcon = this.findViewById(R.id.tv_flight_detail_check_in_map);
            checkInIcon.setCustomContentDescription(context.getResources().getString(R.string.home_map));

            iv_view_save = this.findViewById(R.id.iv_view_save);
            txt_save_flight = this.findViewById(R.id.txt_save_flight);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the flight data and redraws; it re-binds views first, so it can be called on a view
     * whose layout was inflated earlier by setupLayout.
     */
    public void update(FlightDetailResponseObject flightDetailResponseObject) {
        this.flightDetailResponseObject = flightDetailResponseObject;
        setUI();
        setContent();
    }

    /**
     * Chooses between arrival and departure rendering from data.arrival parsed as a boolean, so
     * any value other than "true" (ignoring case), including null, is treated as a departure.
     */
    public void setContent() {
        // Arrival branch: check-in, drop-off and transfer rows are hidden, and only terminal,
        // parking stand and hall are shown.
        if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
            checkInLayout.setVisibility(GONE);
            dropOffLayout.setVisibility(GONE);
            transferDeskLayout.setVisibility(GONE);
            checkInIcon.setVisibility(GONE);

            // Arrival flights always show T1 as terminal, regardless of
            // statusAndLocation.terminal.
            terminalTextview.setText("T1");

            // An empty or null stand shows the "--" placeholder, the same placeholder the
            // departure fields use.
            if (TextUtils.isEmpty(flightDetailResponseObject.data.stand)) {
                parkingTextView.setText("--");
            } else {
                parkingTextView.setText(flightDetailResponseObject.data.stand);
            }

            // Without a hall the map icon becomes INVISIBLE rather than GONE, so the row keeps its
            // layout width while nothing can be tapped.
            if (TextUtils.isEmpty(flightDetailResponseObject.data.statusAndLocation.hall)) {
                hallIcon.setVisibility(INVISIBLE);
                hallTextView.setText("--");
            } else {
                hallIcon.setVisibility(VISIBLE);
                hallTextView.setText(flightDetailResponseObject.data.statusAndLocation.hall);
            }

            // Hall map click: the POI id is looked up by joining the arrival-hall key prefix, an
            // underscore and the hall value, so hall "B" becomes the key prefix followed by "_B";
            // nothing opens when the hall is empty.
            hallIcon.setOnClickListener(v -> {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_HALL_MAP);
                if (!TextUtils.isEmpty(flightDetailResponseObject.data.statusAndLocation.hall)) {
                    String poiid = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_ARRIVAL_HALL, CoreData.MAP_KEY_ARRIVAL_HALL + "_" + flightDetailResponseObject.data.statusAndLocation.hall);
                    LogUtils.debug("FlightDetailDetailView", "hallIcon: " + poiid);
                    toMapFragment(new String[] {poiid});
                }
            });

        } else {
            // Departure branch: arrival-only rows (parking, hall) are hidden and the hall icon is
            // made invisible before the departure rows are filled.
            hallIcon.setVisibility(INVISIBLE);
            parkingLayout.setVisibility(GONE);
            hallLayout.setVisibility(GONE);
            checkInIcon.setVisibility(VISIBLE);

            // Both null/empty and the literal "--" from the server count as no terminal: the text
            // shows "--" and the icon is hidden.
            if (!TextUtils.isEmpty(flightDetailResponseObject.data.statusAndLocation.terminal)) {
                if (flightDetailResponseObject.data.statusAndLocation.terminal.equals("--")) {
                    terminalIcon.setVisibility(INVISIBLE);
                    terminalTextview.setText("--");
                } else {
                    terminalIcon.setVisibility(VISIBLE);
                    terminalTextview.setText(flightDetailResponseObject.data.statusAndLocation.terminal);
                }
            } else {
                terminalIcon.setVisibility(INVISIBLE);
                terminalTextview.setText("--");
            }

            // The check-in icon is shown only when there is a check-in value; its visibility set
            // above is overwritten here.
            if (TextUtils.isEmpty(flightDetailResponseObject.data.statusAndLocation.checkIn)) {
                checkInTextView.setText("--");
                checkInIcon.setVisibility(INVISIBLE);
            } else {
                checkInTextView.setText(flightDetailResponseObject.data.statusAndLocation.checkIn);
                checkInIcon.setVisibility(VISIBLE);

            }

            // Same empty-or-"--" rule as the terminal: either case shows "--" and hides the
            // transfer-desk icon.
            if (!TextUtils.isEmpty(flightDetailResponseObject.data.statusAndLocation.transferArea)) {
                if (flightDetailResponseObject.data.statusAndLocation.transferArea.equals("--")) {
                    transferDeskTextView.setText("--");
                    transferDeskIcon.setVisibility(INVISIBLE);
                } else {
                    transferDeskTextView.setText(flightDetailResponseObject.data.statusAndLocation.transferArea);
                    transferDeskIcon.setVisibility(VISIBLE);
                }
            } else {
                transferDeskTextView.setText("--");
                transferDeskIcon.setVisibility(INVISIBLE);
            }


            // Check-in map click. A value longer than one character is treated as several
            // single-letter aisles, one lookup per character, so "AB" gives two POI ids for keys
            // "A" and "B"; a one-character value is looked up whole.
            checkInIcon.setOnClickListener(v -> {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_CHECK_IN_MAP);
                String poiid;
                if (flightDetailResponseObject.data.statusAndLocation.checkIn.length() > 1) {
                    // The result array has one slot per character, in the same order as the
                    // characters.
                    String[] checkInAreas = new String[flightDetailResponseObject.data.statusAndLocation.checkIn.length()];
                    for (int j = 0; j < flightDetailResponseObject.data.statusAndLocation.checkIn.length(); j++) {
                        poiid = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_CHECK_IN_AISLE, "" + flightDetailResponseObject.data.statusAndLocation.checkIn.charAt(j));
                        checkInAreas[j] = poiid;
                    }
                    toMapFragment(checkInAreas);
                } else {
                    poiid = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_CHECK_IN_AISLE, flightDetailResponseObject.data.statusAndLocation.checkIn);
                    LogUtils.debug("FlightDetailDetailView", "Check in 1: " + poiid);
                    toMapFragment(new String[] {poiid});
                }
            });

            // The drop-off text is derived from the check-in value by FlightHelper rather than
            // read from the response.
            dropOffTextView.setText(FlightHelper.getDropOffZone(flightDetailResponseObject.data.statusAndLocation.checkIn));
            dropOffIcon.setOnClickListener(v -> {

            });
            // Transfer-desk map click: nothing opens when the transfer area is empty.
            transferDeskIcon.setOnClickListener(v -> {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_TRANSFER_MAP);
                if (TextUtils.isEmpty(flightDetailResponseObject.data.statusAndLocation.transferArea)) {
                    return;
                }

                String poiid;
                // Several desks are sent joined by "/": "E1/E2" splits into two names, and each
                // array slot is overwritten in place with its POI id before the whole array is
                // passed to the map.
                if (flightDetailResponseObject.data.statusAndLocation.transferArea.contains("/")) {
                    String[] transferAreas = flightDetailResponseObject.data.statusAndLocation.transferArea.split("/");
                    for (int j = 0; j < transferAreas.length; j++) {
                        poiid = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_TRANSFER_DESK, transferAreas[j]);
                        transferAreas[j] = poiid;
                        LogUtils.debug("FlightDetailDetailView", "transfer Desk arr: " + transferAreas[j]);
                    }
                    toMapFragment(transferAreas);
                } else {
                    poiid = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_TRANSFER_DESK, flightDetailResponseObject.data.statusAndLocation.transferArea);
                    LogUtils.debug("FlightDetailDetailView", "transfer Desk: " + poiid);
                    toMapFragment(new String[] {poiid});
                }
            });

        }

        //Handle home map of terminal icon
        terminalIcon.setOnClickListener(v -> {
            // The terminal icon is shared by both flight kinds, so only the analytics event
            // differs here.
            if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_TERMINAL_MAP);
            } else {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_TERMINAL_MAP);
            }

            // The "_DepartureKerb" suffix is used for arrival flights too. An empty or "--"
            // terminal falls back to T1.
            if (!TextUtils.isEmpty(terminalTextview.getText().toString())) {
                // The check reads statusAndLocation.terminal, not the displayed text, so an
                // arrival flight whose displayed "T1" is hard-coded still opens the terminal from
                // the data when that is present; for example "T2" opens "T2_DepartureKerb".
                if (!TextUtils.isEmpty(flightDetailResponseObject.data.statusAndLocation.terminal)
                        && !flightDetailResponseObject.data.statusAndLocation.terminal.equals("--")) {
                    toMapFragment(new String[] {flightDetailResponseObject.data.statusAndLocation.terminal + "_DepartureKerb"});
                } else {
                    toMapFragment(new String[] {"T1_DepartureKerb"});
                }
            }
        });

        //check is FlightBookmarkDB.isRecorded?
        if (FlightBookmarkDB.isRecorded(flightDetailResponseObject.data.scheduledInfo.recordId, context)) {
            setSaveButtonBg(true);
        } else {
            setSaveButtonBg(false);
        }

        //Handle flight tracking
        rel_save_flight.setOnClickListener(v -> {
            // The click only starts the flow; the final button state is set by the async
            // callbacks, not here.
            handleBookmarkFlight();
        });
    }


    /**
     * Sets isSave and the button's glyph, background color and label in one place, so state and
     * look cannot diverge. Saved shows the tick glyph with the un-save label, unsaved shows the
     * cross glyph with the save label.
     */
    final void setSaveButtonBg(boolean isSave) {
        this.isSave = isSave;
        if (isSave) {
            iv_view_save.setText(R.string.icon_nike);

            rel_save_flight.setBackgroundColor(context.getResources().getColor(R.color.flight_save_select));
            txt_save_flight.setText(context.getResources().getString(R.string.flight_un_save_flight));
        } else {
            iv_view_save.setText(R.string.icon_verical_cross);

            rel_save_flight.setBackgroundColor(context.getResources().getColor(R.color.flight_save_select_no));
            txt_save_flight.setText(context.getResources().getString(R.string.flight_save_flight));
        }
    }

    /**
     * Toggles the bookmark based on isSave. Saving first checks canBookmarkFlight and only code 0
     * may proceed; unsaving is always offered. Both paths confirm in a dialog, then show a loading
     * dialog and hand over to setMonitoring, which decides the final button state.
     */
    public void handleBookmarkFlight() {

        if (!isSave) {//Save the Flight
            int canBookedMark = canBookmarkFlight();
            if (canBookedMark == 0) {
                // Code 0: the positive button logs the arrival/departure "track on" event, shows
                // loading and starts setMonitoring(true); cancel reasserts the unsaved look.
                CommonHKIA.showAlertDialog(context,
                        context.getString(R.string.flight_bookmark_dialog_msg),
                        context.getString(R.string.confrim),
                        context.getString(R.string.cancel),
                        true,
                        (dialogInterface, i) -> {
                            if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_TRACK_ON);
                            } else {
                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_TRACK_ON);
                            }

                            ((MainActivity) context).showLoadingDialog();
                            setMonitoring(true);
                        },
                        (dialog, i) -> {
                            setSaveButtonBg(false);
                            dialog.cancel();
                        },
                        false);
                //Bookmark success call setSaveButtonBg true in BookmarkFlight()
            } else {
                // Any refusal code leaves the button unsaved. Code 3 (already departed) shows its
                // message only for departure flights, so an arrival flight with that code gets no
                // dialog; code 2 means landed and 1 means cancelled.
                setSaveButtonBg(false);
                if (canBookedMark == 3) {
                    if (!Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                        ((MainActivity) context).showOneBtnDialog(
                                context.getString(R.string.flight_take_off),
                                context.getString(R.string.confrim));
                    }
                } else if (canBookedMark == 2) {
                    ((MainActivity) context).showOneBtnDialog(
                            context.getString(R.string.flight_laned),
                            context.getString(R.string.confrim));
                } else {//1
                    ((MainActivity) context).showOneBtnDialog(
                            context.getString(R.string.flight_cancelled),
                            context.getString(R.string.confrim));
                }
            }

        } else {//Unsave the Flight
            // Unsave path: confirming starts setMonitoring(false); cancelling reasserts the saved
            // look, since nothing has changed.
            CommonHKIA.showAlertDialog(context,
                    context.getString(R.string.flight_bookmark_dialog_msg_cancel),
                    context.getString(R.string.confrim),
                    context.getString(R.string.cancel),
                    true,
                    (dialogInterface, i) -> {

                        if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_TRACK_OFF);
                        } else {
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_TRACK_OFF);
                        }
                        ((MainActivity) context).showLoadingDialog();
                        setMonitoring(false);
                    },
                    (dialog, i) -> {
                        setSaveButtonBg(true);
                        dialog.cancel();
                    },
                    false);

            //UnBookmark success call setSaveButtonBg false in UnBookmarkFlight()
        }
    }

    /**
     * Registers this device for flight notifications: it builds a PushSettingObject from stored
     * push identifiers, the OS release, the current language, the FCM token and the member and
     * installation ids, encrypts it and posts it as a text/plain "params=" body.
     */
    public void RegLatestNotice() {
        PushSettingObject pushSettingObject = new PushSettingObject(SharedPreferencesUtils.getBaiduUserId(context),
                SharedPreferencesUtils.getBaiduUser(context),
                CoreData.BAIDU_DT,
                Build.VERSION.RELEASE,
                LocaleManger.getCurrentLanguage(context, 1),
                SharedPreferencesUtils.getFcmToken(context),
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);

        String params = "params=" + EncryptionUtils.encryptPushSetting(pushSettingObject);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
        // The endpoint path is appended to the flight API domain chosen by Environment.
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/regFlightNotification";
        ApiInterface apiInterface = ((MainActivity) context).apiInterface;
        apiInterface.REG_LATEST_FLIGHT_NOTICE(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // An empty body or a network failure leaves the notification preference unchanged,
                // and there is no dialog or retry.
                if (response.body() == null) {
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    if (jsonArray != null && jsonArray.length() != 0) {
                        // The server answers with a JSON array; only a first element of "1" counts
                        // as success, which turns on the latest-push preference and PMPMapSDK
                        // notifications.
                        if (jsonArray.get(0).toString().equals("1")) {
                            SharedPreferencesUtils.setAllowReceiveLatestPush(context, true);
                            PMPMapSDK.setEnableNotification(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Reached from setMonitoring's worker thread after monitoring was enabled. It registers
     * notifications in parallel, then subscribes the flight by gId and localId; the callback
     * either completes the save (local store, preferences, bus event, button) or reverts the
     * button to unsaved, and every outcome closes the loading dialog.
     */
    public void BookmarkFlight() {
        //開啟近日通知
        RegLatestNotice();

        SubscriptFlightObject subscriptFlightObject = new SubscriptFlightObject(SharedPreferencesUtils.getBaiduUser(context),
                flightDetailResponseObject.data.gId,
                flightDetailResponseObject.data.localId,
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);

        String params = "params=" + EncryptionUtils.encryptFlightBookmark(subscriptFlightObject);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/subscriptFlight";
        ApiInterface apiInterface = ((MainActivity) context).apiInterface;
        apiInterface.BOOKMARK_FLIGHT(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A null body still closes the loading dialog, but leaves the button as it was
                // before this call.
                if (response.body() == null) {
                    ((MainActivity) context).closeLoadingDialog();
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    if (jsonArray != null && jsonArray.length() != 0) {
                        // Success is again a JSON array whose first element is "1"; an empty array
                        // or any other first element reverts the button to unsaved.
                        if (jsonArray.get(0).toString().equals("1")) {
                            // The flight is stored locally, and also kept as JSON in preferences
                            // as the current bookmark, so other screens can read it without the
                            // store.
                            FlightBookmarkDB.Bookmark(flightDetailResponseObject, context);

                            String bookmarkFlight = new Gson().toJson(flightDetailResponseObject);
                            SharedPreferencesUtils.setCurrentBookmarkFlight(context, bookmarkFlight);

                            //Handle rxBus event to update changes to flight list
                            Bundle bundle = new Bundle();
                            // The bus event key matches the active home page mode, so only the
                            // list that is currently shown refreshes.
                            if (SharedPreferencesUtils.getHomePageModeStatus(context).equals(CoreData.mode_personalize)) {
                                bundle.putString("key", "rxKey_refreshPersonalizeData");
                                MainBus.getInstance().post(bundle);
                            } else {
                                bundle.putString("key", "rxKey_refreshClassicViewData");
                                MainBus.getInstance().post(bundle);
                            }

                            // Arrival flights may offer baggage-arrival notifications. The message
                            // comes from preferences written by an earlier getTagList: "want
                            // notified" when tags exist, switched to the reset variant when an
                            // airline tag exists, and it stays null when no tags were stored.
                            if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {

                                //是否有 TagInfo
                                String baggageNotificationMsg = null;
                                if (SharedPreferencesUtils.getBaggageListDataIsHave(context)) {
                                    baggageNotificationMsg = context.getString(R.string.baggage_bookmark_want_notified);
                                    if (SharedPreferencesUtils.getBaggageListDataIsAirline(context)) {
                                        baggageNotificationMsg = context.getString(R.string.baggage_bookmark_want_notified_reset);
                                    }
                                }

                                // The dialog appears only when the chosen message passes the blank
                                // check; choosing "need" runs the notification-permission check,
                                // which leads to the tag-binding screen.
                                if (!StringUtils.isBlank(baggageNotificationMsg)) {
                                    //Show tag notification alert
                                    CommonHKIA.showAlertDialog(context,
                                            baggageNotificationMsg,
                                            context.getString(R.string.baggage_bookmark_need),
                                            context.getString(R.string.baggage_bookmark_not_need),
                                            true,
                                            (dialog, i) -> {
                                                dialog.cancel();
                                                checkNotificationPermissions();
                                            },
                                            (dialog, i) -> dialog.cancel(),
                                            true);
                                }
                            }

                            // Set after the optional dialog has been queued, so the button turns
                            // saved even while that dialog is still open.
                            setSaveButtonBg(true);
                            ((MainActivity) context).closeLoadingDialog();
                        } else {
                            setSaveButtonBg(false);
                            ((MainActivity) context).closeLoadingDialog();
                        }
                    } else {
                        setSaveButtonBg(false);
                        ((MainActivity) context).closeLoadingDialog();
                    }

                } catch (JSONException e) {
                    // Malformed JSON or an unreadable body is treated as a failed save: unsaved
                    // look and the loading dialog closed.
                    e.printStackTrace();
                    setSaveButtonBg(false);
                    ((MainActivity) context).closeLoadingDialog();
                } catch (IOException e) {
                    e.printStackTrace();
                    setSaveButtonBg(false);
                    ((MainActivity) context).closeLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((MainActivity) context).closeLoadingDialog();
                ((MainActivity) context).showOneBtnDialog(
                        context.getString(R.string.msg_network_config),
                        context.getString(R.string.confrim));
                // A network failure shows the network message and reverts to unsaved, even though
                // monitoring was already enabled in setMonitoring.
                setSaveButtonBg(false);
            }
        });
    }

    /**
     * Mirror of BookmarkFlight for unsaving: it posts the same encrypted subscription object to
     * the unsubscribe endpoint. A first array element of "1" removes the local bookmark and
     * refreshes lists; any other outcome restores the saved look.
     */
    public void UnBookmarkFlight() {

        SubscriptFlightObject subscriptFlightObject = new SubscriptFlightObject(SharedPreferencesUtils.getBaiduUser(context),
                flightDetailResponseObject.data.gId,
                flightDetailResponseObject.data.localId,
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);

        String params = "params=" + EncryptionUtils.encryptFlightBookmark(subscriptFlightObject);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/unsubscriptFlight";
        ApiInterface apiInterface = ((MainActivity) context).apiInterface;
        apiInterface.UN_BOOKMARK_FLIGHT(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The loading dialog is closed before the body is checked, inside a try that
                // ignores errors, so it never stays open whatever happens next.
                try {
                    ((MainActivity) context).closeLoadingDialog();
                } catch (Exception e) {
                }

                if (response.body() == null) {
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    if (jsonArray != null && jsonArray.length() != 0) {
                        // The stored current bookmark is cleared for any non-empty array, before
                        // the "1" check, so it is gone even when the server did not confirm the
                        // unsubscribe.
                        SharedPreferencesUtils.setCurrentBookmarkFlight(context, null);
                        if (jsonArray.get(0).toString().equals("1")) {

                            FlightBookmarkDB.deleteBookmark(flightDetailResponseObject.data.scheduledInfo.recordId, context);

                            Bundle bundle = new Bundle();
                            if (SharedPreferencesUtils.getHomePageModeStatus(context).equals(CoreData.mode_personalize)) {
                                bundle.putString("key", "rxKey_refreshPersonalizeData");
                                MainBus.getInstance().post(bundle);
                            } else {
                                bundle.putString("key", "rxKey_refreshClassicViewData");
                                MainBus.getInstance().post(bundle);
                            }

                            setSaveButtonBg(false);

                            // After a confirmed unsave the tag list is fetched in reset mode,
                            // which may offer to release airline baggage tags bound to this
                            // flight.
                            getTagList(true);

                        } else {
                            setSaveButtonBg(true);
                        }
                    } else {//訂閱失敗
                        setSaveButtonBg(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    setSaveButtonBg(true);

                } catch (IOException e) {
                    e.printStackTrace();
                    setSaveButtonBg(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    ((MainActivity) context).closeLoadingDialog();
                    ((MainActivity) context).showOneBtnDialog(
                            context.getString(R.string.msg_network_config),
                            context.getString(R.string.confrim));
                } catch (Exception e) {
                }

                // On network failure the button returns to saved, matching the state before the
                // attempt.
                setSaveButtonBg(true);
            }
        });
    }


    /**
     * Switches PMPMapSDK flight monitoring on (isSave true) or off, then chains to BookmarkFlight
     * or UnBookmarkFlight. The SDK call runs on a new thread, and failures come back through a
     * Handler, so this must be called from a thread with a Looper, such as the UI thread where the
     * dialogs invoke it. The returned false carries no result.
     */
    public boolean setMonitoring(boolean isSave) {
        // value records the current monitoring state for this recordId and is used only in the
        // debug logs.
        boolean value = PMPMapSDK.isEnableMonitoring(flightDetailResponseObject.data.scheduledInfo.recordId);
        LogUtils.debug("FlightDetailDetailView", "setEnableMonitoring value: " + (value ? "true" : "false") + " isSave: " + (isSave ? "true" : "false"));
        LogUtils.debug("FlightDetailDetailView", "date: " + flightDetailResponseObject.data.date + " time: " + flightDetailResponseObject.data.scheduledInfo.time);

        // Created on the calling thread so that handleMessage, and the button and dialog updates
        // in it, run there rather than on the worker thread.
        Handler flighthandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // msg.obj is the requested isSave; a failed save (true) restores the unsaved
                    // look and a failed unsave (false) restores the saved look, so the button
                    // returns to its state before the attempt.
                    if ((boolean) msg.obj) {
                        setSaveButtonBg(false);
                    } else {
                        setSaveButtonBg(true);
                    }

                    try {
                        ((MainActivity) context).closeLoadingDialog();
                        ((MainActivity) context).showOneBtnDialog(
                                context.getString(R.string.msg_network_config),
                                context.getString(R.string.confrim));
                    } catch (Exception e) {
                    }
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // The response date in "dd-MMM-yyyy" with English month abbreviations is
                // reformatted to "yyyy-MM-dd" for the SDK; if parsing fails, todayDate stays ""
                // and the call is still made.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String todayDate = "";
                try {
                    Date date = sdf.parse(flightDetailResponseObject.data.date);
                    todayDate = simpleDateFormat.format(date);
                    LogUtils.debug("FlightDetailView", "date 2: " + todayDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                LogUtils.debug("Alex", "bookmark value " + value);
                String fcmToken = SharedPreferencesUtils.getFcmToken(context);
                // The FCM token is used only when it is non-empty and not the
                // "HaveGoogleServiceButNotHaveToken" marker; otherwise the getBaiduUser value is
                // sent as the device token.
                boolean usingBaiduToken = true;
                if (!TextUtils.isEmpty(fcmToken) && !TextUtils.equals("HaveGoogleServiceButNotHaveToken", fcmToken)) {
                    usingBaiduToken = false;
                }
                // mainFlightNum is passed twice, in both flight-number positions, and direction is
                // "A" for arrival and "D" for departure based on the same boolean parse as
                // elsewhere.
                boolean result = PMPMapSDK.setEnableMonitoring(
                        isSave,
                        flightDetailResponseObject.data.gId,
                        flightDetailResponseObject.data.scheduledInfo.recordId,
                        flightDetailResponseObject.data.mainFlightNum,
                        flightDetailResponseObject.data.mainFlightNum,
                        todayDate,
                        flightDetailResponseObject.data.scheduledInfo.time,
                        Boolean.parseBoolean(flightDetailResponseObject.data.arrival) ? "A" : "D",
                        "0",
                        usingBaiduToken ? SharedPreferencesUtils.getBaiduUser(context) : fcmToken,
                        "Android",
                        CoreData.INSTALLATION_ID,
                        CoreData.ACCESS_MagentoId);

                LogUtils.debug("Alex", "bookmark " + result);

                // Only a false result goes to the UI thread through the handler; on success the
                // follow-up requests are started directly from this worker thread, and they report
                // back through their enqueue callbacks.
                if (!result) {
                    Message message = flighthandler.obtainMessage();
                    message.what = 1;
                    message.obj = isSave;
                    flighthandler.sendMessage(message);
                } else {
                    if (isSave) {
                        BookmarkFlight();
                    } else {
                        UnBookmarkFlight();
                    }
                }

                LogUtils.debug("FlightDetailDetailView", result ? "Bookmark success" : "Bookmark fail");

            }
        }.start();
        return false;
    }

    /**
     * Classifies whether the flight may still be saved: 1 cancelled, 2 when the baggage status
     * code contains "W", 3 when the status text contains the localized "departed" or "dep"
     * strings, otherwise 0. Cancellation is checked first; a present baggage code decides alone,
     * so the departed test is reached only when that code is null.
     */
    public int canBookmarkFlight() {

        if (Boolean.parseBoolean(flightDetailResponseObject.data.cancel)) {//Cancelled
            return 1;
        } else {//Not Cancelled
            if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode != null) {//Baggage Status not null

                if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W")) {
                    return 2;
                } else {
                    return 0;
                }

            } else {

                // The status is matched against strings in the current app language, so the match
                // depends on the server sending status text in that same language.
                if (flightDetailResponseObject.data.statusAndLocation.status.contains(context.getString(R.string.flight_status_departed)) ||
                        flightDetailResponseObject.data.statusAndLocation.status.contains(context.getString(R.string.flight_status_dep))) {
                    return 3;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * All map navigation goes through MainActivity with an array of POI ids, even when there is a
     * single id.
     */
    public void toMapFragment(String[] poi_ids) {
        ((MainActivity) context).callMapFragmentByPoiId_strArr(poi_ids);
    }

    //===== Start of Tag setup=====
    private void getTagList(boolean isReSetAll) {
        // Fetches the user's baggage tags and caches in preferences whether any tags exist,
        // whether an airline tag exists, and that first airline tag's flight number and id. With
        // isReSetAll false it then opens the tag-binding screen for this flight; with true it
        // offers to release all airline tags when the first airline tag belongs to this flight.
        try {
            ((MainActivity) context).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String method = "api/baggage/getTagList";
        String url = Environment.DOMAIN_API_CMS() + method;
        // The getBaiduUser value is the token and the FCM token goes as token_gcm, while
        // token_type stays "baidu".
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(context));
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(context));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId);

        Call<BaggageSetupObject> objectCall = ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_LIST(url, params);
        objectCall.enqueue(new Callback<BaggageSetupObject>() {
            @Override
            public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                try {
                    // A null body becomes the new mTagListBean and leads to the error dialog
                    // below.
                    mTagListBean = response.body();
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                }

                if (mTagListBean != null ) {
                    // Only status 0 with non-null tag_info counts as success; other statuses and a
                    // missing tag_info show the generic error dialog.
                    if (mTagListBean.getStatus() == 0) {
                        if (mTagListBean.getResult().getTag_info() != null) {
                            int airlineTagListSize = mTagListBean.getResult().getTag_info().getAirline().size();
                            int othersTagListSize = mTagListBean.getResult().getTag_info().getOther().size();

                            // Only the first airline tag is recorded; when none exist, flight
                            // number and id are cleared to "" so older values cannot match later.
                            if (airlineTagListSize > 0) {
                                SharedPreferencesUtils.setBaggageListDataIsAirline(context, true);
                                SharedPreferencesUtils.setBaggageListDataFlightNo(context, mTagListBean.getResult().getTag_info().getAirline().get(0).getFlight_no());
                                SharedPreferencesUtils.setBaggageListDataFlightId(context, mTagListBean.getResult().getTag_info().getAirline().get(0).getFlight_id());
                            } else {
                                SharedPreferencesUtils.setBaggageListDataIsAirline(context, false);
                                SharedPreferencesUtils.setBaggageListDataFlightNo(context, "");
                                SharedPreferencesUtils.setBaggageListDataFlightId(context, "");
                            }

                            // The "have" flag is true when either list has at least one tag, for
                            // example 0 airline plus 2 other gives true.
                            if (airlineTagListSize <= 0 && othersTagListSize <= 0) {
                                SharedPreferencesUtils.setBaggageListDataIsHave(context, false);
                            } else {
                                SharedPreferencesUtils.setBaggageListDataIsHave(context, true);
                            }

                            try {
                                ((MainActivity) context).closeLoadingDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Non-reset mode opens the binding fragment with this flight and the
                            // "alert" source.
                            if (!isReSetAll) {
                                ((MainActivity) context).addFragment(BaggageArrivalBindTagFragment.newInstance(flightDetailResponseObject, "alert", true, null, true));

                            } else {
                                if (SharedPreferencesUtils.getBaggageListDataIsAirline(context)) {
                                    // Reset is offered only when the cached airline tag's flight
                                    // number equals this flight's mainFlightNum; a tag on another
                                    // flight is left alone without a prompt.
                                    if (mTagListBean.getResult().getTag_info().getAirline().get(0).getFlight_no().equals(flightDetailResponseObject.data.mainFlightNum)) {
                                        // 是否需要解除所有綁定 alert
                                        CommonHKIA.showAlertDialog(context,
                                                getContext().getString(R.string.baggage_dialog_disassociate_all_tag),
                                                getContext().getString(R.string.yes),
                                                getContext().getString(R.string.no),
                                                true,
                                                (dialog, i) -> {
                                                    dialog.dismiss();
                                                    reSetAllAirline();
                                                },
                                                (dialog, i) -> {
                                                    dialog.dismiss();
                                                },
                                                false);
                                    }
                                }
                            }

                        } else {
                            //alert
                            showErrorDialog();
                        }
                    } else {
                        //alert
                        showErrorDialog();
                    }
                } else {
                    //alert
                    showErrorDialog();
                }

            }

            @Override
            public void onFailure(Call<BaggageSetupObject> call, Throwable t) {
                showErrorDialog();
            }
        });
    }
    //===== End of Tag setup=====


    final void reSetAllAirline() {
        // Asks the CMS to release every baggage tag for this device; member_id is sent only when a
        // member id is present. Status 0 just closes the loading dialog, and any other status,
        // empty body or failure shows the error dialog.
        try {
            ((MainActivity) context).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String method = "api/baggage/resetAllTag";
        String url = Environment.DOMAIN_API_CMS() + method;
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(context));
        params.put("token_type", "baidu");
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
            params.put("member_id", CoreData.ACCESS_MagentoId);
        }

        Call<BaggageResetObject> objectCall = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_GET_RESETALL(url, params);
        objectCall.enqueue(new Callback<BaggageResetObject>() {
            @Override
            public void onResponse(Call<BaggageResetObject> call, Response<BaggageResetObject> response) {

                // Starts null so that an exception while reading the body falls through to the
                // null branch and its error dialog.
                BaggageResetObject objects = null;
                try {
                    objects = response.body();
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                }

                try {
                    ((MainActivity) context).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (objects != null) {
                    if (objects.getStatus() == 0) {
                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<BaggageResetObject> call, Throwable t) {
                showErrorDialog();
            }
        });
    }

    //===== Start of Error Dialog =====
    final void showErrorDialog() {
        // Closes any loading dialog first, so the error does not stay behind it, then shows a
        // one-button alert with the bind-failed message; the empty negative label and null
        // listener leave only the confirm button.
        try {
            ((MainActivity) context).closeLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonHKIA.showAlertDialog(context,
                context.getResources().getString(R.string.baggage_setup_bind_failed),
                context.getResources().getString(R.string.confrim),
                "",
                false,
                (dialog, i) -> dialog.cancel(),
                null,
                false);
    }

    //===== End of Error Dialog =====


    //===== Start of Notification Permissions =====
    final void checkNotificationPermissions() {
        // Leads to the tag-binding screen only when app notifications are enabled; otherwise the
        // user is sent through the settings dialogs first.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            getTagList(false);
        } else {
            showNotificationPermissionsGoToSetting();
        }
    }

    /**
     * The first button only dismisses; the second opens this app's settings page and immediately
     * queues a follow-up dialog, which is waiting when the user returns.
     */
    private void showNotificationPermissionsGoToSetting() {
        CommonHKIA.showAlertDialog(context,
                context.getString(R.string.baggage_dialog_notification),
                context.getString(R.string.cancel),
                context.getString(R.string.scanner_to_setting),
                true,
                (dialog, whichButton) -> dialog.cancel(),
                (dialog, whichButton) -> {
                    dialog.cancel();
                    goToSetting();
                    showNotificationPermissionsAlreadyTurn();
                },
                false);
    }

    private void showNotificationPermissionsAlreadyTurn() {
        // Re-checks notifications when the user confirms: enabled leads to getTagList(false),
        // still disabled shows the settings prompt again, so the two dialogs loop until
        // notifications are on or the user dismisses.
        CommonHKIA.showAlertDialog(context,
                context.getString(R.string.baggage_dialog_notification_turn),
                context.getString(R.string.baggage_dialog_notification_turn_yes),
                "",
                false,
                (dialog, whichButton) -> {
                    dialog.cancel();

                    if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        getTagList(false);
                    } else {
                        showNotificationPermissionsGoToSetting();
                    }
                },
                null,
                false);
    }

    private void goToSetting() {
        // Opens the system app-details screen for this package, using a "package:" URI built from
        // the context's package name, where notification permission can be changed.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
    //===== End of Notification Permissions =====

}
