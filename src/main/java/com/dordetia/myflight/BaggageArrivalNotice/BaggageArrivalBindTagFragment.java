/*
 * Lets the user pick baggage tags and bind them to one flight so they get baggage arrival notices.
 * onCreateView reads the arguments, builds the views and adapter, then loads the tag colour
 * mapping and, once that succeeds, the tag list that fills the adapter. The chosen tag codes are
 * not kept in a field: they live in SharedPreferences
 * (getBaggageSetupSelect/setBaggageSetupSelect), so the adapter, the done button and the bind
 * request all share them through there. Pressing done runs a chain of callbacks: getMessage, then
 * getFlightDetail, then either reSetAllAirline or bindFlight directly, or first
 * handleBookmarkFlight, setMonitoring and BookmarkFlight before the same reset-or-bind step.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordetia.myflight.BaggageArrivalNotice.Adapter.BaggageArrivalListExpandableBindTagAdapter;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.GsonUtil;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageBindObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageColorMappingObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageGetMessageObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageMappingObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageResetObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.SubscriptFlightObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every network callback below checks notFinish() and isAdded() before it touches getString or
 * dialogs, because responses can arrive after the fragment has been detached.
 */
public class BaggageArrivalBindTagFragment extends _AbstractFragment {
    Context mContext;
    View rootView;
    /**
     * Compared only against "bookmark" in setTopToolBar, to choose between the two baggage
     * toolbars.
     */
    String type;
    /**
     * Starts as the flight passed to newInstance. getFlightDetail replaces it with the fresh
     * server response, and every later step in the chain (canBookmarkFlight, setMonitoring,
     * BookmarkFlight, bindFlight) reads that replaced object.
     */
    FlightDetailResponseObject flightDetailResponseObject;
    ListView ex_list;
    BaggageArrivalListExpandableBindTagAdapter mAdapter;
    RelativeLayout rel_all;
    TextView txt_done;
    TextView txt_mainAirport;
    /**
     * True only while at least one tag code is stored as selected. It starts false, so the done
     * button stays disabled until the adapter reports a selection.
     */
    boolean isEdtMsg;
    /**
     * Starts as an empty object so the item click handler has a value before the list loads.
     * getTagList overwrites it with the response body, which may be null.
     */
    BaggageSetupObject mBean = new BaggageSetupObject();
    /**
     * When true, every successful path resets all tags on the server (reSetAllAirline) before
     * binding. When false it binds directly.
     */
    boolean isModify = false;
    /**
     * Created lazily in setMonitoring on the thread that calls it, so the background monitoring
     * thread can post its failure back to that thread's looper.
     */
    private Handler flighthandler;

    /**
     * When true, getTagList stores every returned tag code as selected, replacing any preselection
     * made in findView.
     */
    boolean isFirstTime = false;

    /**
     * Packs all five values under the keys that onCreateView reads back. The tag list is stored as
     * a Serializable ArrayList, so its elements must be serializable too.
     */
    public static BaggageArrivalBindTagFragment newInstance(FlightDetailResponseObject obj, String type, boolean isModify, ArrayList<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> wantBindList, boolean isFirstTime) {
        BaggageArrivalBindTagFragment fragment = new BaggageArrivalBindTagFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("flight", obj);
        bundle.putString("type", type);
        bundle.putBoolean("isModify", isModify);
        bundle.putSerializable("tagList", wantBindList);
        bundle.putBoolean("isFirstTime", isFirstTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the activity; nearly every call below casts it to MainActivity to reach its
        // dialogs, fragments and apiInterface.
        mContext = getActivity();
    }

    @Override
    protected int setTopToolBar() {
        if (type.equals("bookmark")) {
            return CoreData.TOPBAR_BAGGAGE_BOOKMARK_BACK;
        } else {
            return CoreData.TOPBAR_BAGGAGE_BACK;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below run in a fixed order: arguments first, then findView creates mAdapter,
        // which setListener needs, and the network load comes last so the adapter exists when the
        // list arrives.
        rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_setup, container, false);
        if (getArguments() != null) {
            final Bundle bundle = getArguments();
            if (getArguments().getSerializable("flight") != null) {
                flightDetailResponseObject = (FlightDetailResponseObject) bundle.getSerializable("flight");
            }
            if (bundle.getString("type") != null) {
                type = getArguments().getString("type");
            }
            isModify = bundle.getBoolean("isModify");
            isFirstTime = bundle.getBoolean("isFirstTime");
            // The field list is cleared and then replaced by the argument list. That argument may
            // be null when no list was passed, which findView checks for.
            wantBindList.clear();
            wantBindList = (ArrayList<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity>) bundle.getSerializable("tagList");
        }
        findView();
        setListener();
        // Starts the load chain; getTagList runs only from this request's success callback.
        getTagColorMapping();
        // isEdtMsg is still false here, so the done button starts grey and disabled.
        setTxtBg();

        return rootView;
    }


    List<BaggageMappingObject> mappingBeans = new ArrayList<>();

    /**
     * Fetches the tag colour mapping and caches it in SharedPreferences as a JSON string, then
     * requests the tag list. On failure or a non-zero status it only closes the loading dialog, so
     * the tag list is never requested and the list stays empty.
     */
    private void getTagColorMapping() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/tagColorCodeMapping";
        ApiInterface apih = ApiClient.getClient().create(ApiInterface.class);
        apih.BAGGAGE_GET_COLOR_MAPPING(url).enqueue(new Callback<BaggageColorMappingObject>() {
            @Override
            public void onResponse(Call<BaggageColorMappingObject> call, Response<BaggageColorMappingObject> response) {
                // The cast and call are wrapped so a ClassCastException or NullPointerException
                // does not stop the rest of the callback.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaggageColorMappingObject result = null;
                try {
                    result = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Status 0 is the only success value checked here and in the other CMS calls
                // below.
                if (result != null && result.getStatus() == 0) {
                    SharedPreferencesUtils.setBaggageListColorMapping(mContext, new Gson().toJson(result));
                    getTagList();
                }
            }

            @Override
            public void onFailure(Call<BaggageColorMappingObject> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getTagList() {
        // Skipped when the fragment is finishing or detached, because the callbacks and retry
        // dialog need getString and an attached context.
        if (!notFinish() || !isAdded()) return;
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
        Map<String, String> params = new HashMap<>();
        // Identifies the device by its Baidu user token, with token_type fixed to "baidu". The FCM
        // token is sent alongside under token_gcm.
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId);
        ApiInterface apih = ApiClient.getClient().create(ApiInterface.class);
        apih.GET_BAGGAGE_LIST(url, params).enqueue(new Callback<BaggageSetupObject>() {
            @Override
            public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                // Returning here also skips the closeLoadingDialog at the end of this callback.
                if (!notFinish() || !isAdded()) return;
                try {
                    // A null body leaves mBean null; the status check below then fails, and only
                    // the loading dialog is closed.
                    mBean = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mBean != null && mBean.getStatus() == 0) {
                    // A missing tag_info counts as a network problem and offers a retry that calls
                    // getTagList again.
                    if (mBean.getResult().getTag_info() != null) {
                        List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity.ListEntity> airlineList = new ArrayList<>();
                        if (mBean.getResult().getTag_info().getAirline() != null && mBean.getResult().getTag_info().getAirline().size() > 0) {
                            // Only the first airline entry's tag list is used; if there are no
                            // airline entries, airlineList stays an empty list.
                            airlineList = mBean.getResult().getTag_info().getAirline().get(0).getList();
                        }
                        List<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> otherList = mBean.getResult().getTag_info().getOther();
                        List<String> checkDefaultSelectedList = new ArrayList<>();
                        if (flightDetailResponseObject != null) {
                            checkDefaultSelectedList.clear();
                            for (int i = 0; i < flightDetailResponseObject.data.scheduledInfo.flightParts.size(); i++) {
                                checkDefaultSelectedList.add(flightDetailResponseObject.data.scheduledInfo.flightParts.get(i).flightNum);
                            }
                        }
                        if (airlineList.size() > 0) {
                            mBean.getResult().getTag_info().getAirline().get(0).setList(airlineList);
                        }
                        if (otherList.size() > 0) {
                            mBean.getResult().getTag_info().setOther(otherList);
                        }
                        // airlineSize counts airline entries, not tags, while otherSize counts the
                        // other tags themselves.
                        int airlineSize = mBean.getResult().getTag_info().getAirline() == null ? 0 : mBean.getResult().getTag_info().getAirline().size();
                        int otherSize = mBean.getResult().getTag_info().getOther().size();

                        // Preselects every tag: the codes from the first airline's list followed
                        // by all other codes. For example, 2 airline tags and 3 other tags store 5
                        // codes.
                        if (isFirstTime) {
                            ArrayList<String> Bean = new ArrayList<>();
                            if (airlineSize > 0) {
                                for (int i1 = 0; i1 < mBean.getResult().getTag_info().getAirline().get(0).getList().size(); i1++) {
                                    Bean.add(mBean.getResult().getTag_info().getAirline().get(0).getList().get(i1).getTag_code());
                                }
                            }
                            for (int i2 = 0; i2 < otherSize; i2++) {
                                Bean.add(mBean.getResult().getTag_info().getOther().get(i2).getTag_code());
                            }
                            SharedPreferencesUtils.setBaggageSetupSelect(mContext, Bean);
                        }
                        // Two flags are written to SharedPreferences: whether any airline entry
                        // exists, and whether any tags of either kind exist.
                        if (airlineSize > 0) {
                            SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, true);
                        } else {
                            SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, false);
                        }
                        if (airlineSize > 0 || otherSize > 0) {
                            SharedPreferencesUtils.setBaggageListDataIsHave(mContext, true);
                        } else {
                            SharedPreferencesUtils.setBaggageListDataIsHave(mContext, false);
                        }
                        // The adapter now holds the loaded tags and reports selection changes back
                        // through selectTag.
                        mAdapter.updateList(mBean.getResult().getTag_info());
                    } else {//tag_info 為 null 時的錯誤
                        CommonHKIA.showAlertDialog(mContext,
                                getString(R.string.msg_network_problem),
                                getString(R.string.try_again), getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        getTagList();
                                    }
                                }, (dialog, which) ->
                                        dialog.cancel(), false);
                    }
                }
                // Reached for every status, so the loading dialog closes even when nothing was
                // loaded.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaggageSetupObject> call, Throwable t) {
                // A transport failure offers the same retry-or-cancel dialog as a missing
                // tag_info.
                if (!notFinish() || !isAdded()) return;
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommonHKIA.showAlertDialog(mContext,
                        getString(R.string.msg_network_problem),
                        getString(R.string.try_again), getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                getTagList();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, false);
            }
        });

    }

    /**
     * Binds the views, builds the flight header text, seeds the selection from wantBindList, and
     * attaches an adapter over an empty Tag_infoEntity so the list shows nothing until getTagList
     * fills it.
     */
    private void findView() {
        rel_all = rootView.findViewById(R.id.rel_all);
        txt_done = rootView.findViewById(R.id.txt_done);
        ex_list = rootView.findViewById(R.id.ex_list);
        txt_mainAirport = rootView.findViewById(R.id.txt_mainAirport);
        try {
            // Everything in this try block depends on flightDetailResponseObject. Any exception
            // skips the rest of the block, including the preselection from wantBindList.
            String flightNum = TextUtils.isEmpty(flightDetailResponseObject.data.mainFlightNum) ? "" : flightDetailResponseObject.data.mainFlightNum;
            String status = FlightHelper.getDayInStatus(flightDetailResponseObject.data.statusAndLocation.status);
            String dayInTag = "";
            // When the status yields a day, each '/' becomes '-' and "-" plus the current calendar
            // year is appended before DateUtils converts it. Otherwise the flight's own date is
            // converted instead.
            if (!StringUtils.isBlank(status)) {
                dayInTag = status.replaceAll("/", "-") + "-" + Calendar.getInstance().get(Calendar.YEAR);
                dayInTag = DateUtils.convertToBookMarkDate(dayInTag, mContext);
            } else {
                dayInTag = DateUtils.convertToFlightDetailDate(flightDetailResponseObject.data.date, mContext);
            }
            // Dashes are shown as spaces in the header.
            dayInTag = dayInTag.replaceAll("-", " ");

            String estDateTime = "";
            if (flightDetailResponseObject != null && flightDetailResponseObject.data != null && flightDetailResponseObject.data.statusAndLocation != null && flightDetailResponseObject.data.statusAndLocation.status != null) {
                estDateTime = FlightHelper.getEstTime(flightDetailResponseObject.data.statusAndLocation.status);
            }
            // The estimated time is preferred; the scheduled time is used only when getEstTime
            // gives an empty string.
            String boardingTime = TextUtils.isEmpty(estDateTime) ? flightDetailResponseObject.data.scheduledInfo.time : estDateTime;
            // The header reads as the flight number followed by "(day time)".
            txt_mainAirport.setText(flightNum + "(" + dayInTag + " " + boardingTime + ")");
            // Tags passed in by the caller become the stored selection. With no list, whatever
            // selection was already stored is left untouched.
            if (wantBindList != null && !wantBindList.isEmpty()) {
                ArrayList<String> Bean = new ArrayList<>();
                for (BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity data : wantBindList
                ) {
                    Bean.add(data.getTag_code());
                }
                SharedPreferencesUtils.setBaggageSetupSelect(mContext, Bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tag_infoEntity is an inner class of ResultEntity, which is an inner class of
        // BaggageSetupObject, so it needs this chain of enclosing instances.
        BaggageSetupObject.ResultEntity.Tag_infoEntity entity = new BaggageSetupObject().new ResultEntity().new Tag_infoEntity();
        mAdapter = new BaggageArrivalListExpandableBindTagAdapter(mContext, entity);
        ex_list.setAdapter(mAdapter);
        CommonHKIA.changeViewSize(mContext, rel_all);
    }

    @SuppressLint("CheckResult")
    private void setListener() {
        // throttleFirst lets through only the first click in each one-second window, so a double
        // tap cannot start two request chains.
        RxView.clicks(txt_done)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> {
                    // The check reads the stored selection rather than isEdtMsg, so it matches
                    // what bindFlight will later send.
                    if (SharedPreferencesUtils.getBaggageSetupSelect(mContext).size() > 0) {
                        getMessage();
                    }

                });
        // Opens the edit detail screen for one tag, passing its id, name and code along with the
        // account email taken from the last tag list response in mBean.
        mAdapter.setOnItemClick(new BaggageArrivalListExpandableBindTagAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(String tagId, String name, String code, String msg, int groupPosition, int childPosition) {
                BaggageArrivalEditDetailFragment frag = new BaggageArrivalEditDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tagId", tagId);
                bundle.putString("tagName", name);
                bundle.putString("tagCode", code);
                bundle.putString("email", mBean.getResult().getEmail());
                frag.setArguments(bundle);
                ((MainActivity) mContext).addFragment(frag);
            }

            @Override
            public void selectTag() {
                updateBtnAlpha();
            }
        });
    }

    /**
     * Recomputes isEdtMsg from the stored selection and repaints the done button to match.
     */
    private void updateBtnAlpha() {
        if (SharedPreferencesUtils.getBaggageSetupSelect(mContext).size() > 0) {
            isEdtMsg = true;
        } else {
            isEdtMsg = false;
        }
        setTxtBg();
    }

    /**
     * Tags the caller wants preselected. onCreateView replaces this list with the "tagList"
     * argument.
     */
    private ArrayList<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> wantBindList = new ArrayList<>();

    /**
     * Fetches the message for key "b", which carries a service outage start time, end time and
     * message text. When DateUtils.compareDate returns true for the outage start, the outage end
     * and the flight's scheduled date-time, the message is shown and its only button continues to
     * getFlightDetail; otherwise the chain continues at once. A null body, a parse failure or a
     * transport failure shows the bind-failed dialog instead.
     */
    private void getMessage() {

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/getMessage";
        Map<String, String> params = new HashMap<>();
        params.put("msgKey", "b");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        ApiInterface apih = ApiClient.getClient().create(ApiInterface.class);
        apih.BAGGAGE_GET_MESSAGE(url, params).enqueue(new Callback<BaggageGetMessageObject>() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onResponse(Call<BaggageGetMessageObject> call, Response<BaggageGetMessageObject> response) {
                if (!notFinish() || !isAdded()) return;
                if (response.body() != null) {
                    // Both formats use Locale.ENGLISH so the month abbreviation in the flight date
                    // (dd-MMM-yyyy) parses regardless of the device language.
                    SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat formatFlight = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                    try {
                        if (DateUtils.compareDate(formatServer.parse(response.body().getResult().getService_outage_start_time()),
                                formatServer.parse(response.body().getResult().getService_outage_end_time()),
                                formatFlight.parse(flightDetailResponseObject.data.date + " " + flightDetailResponseObject.data.scheduledInfo.time))) {
                            // An empty negative label and a null negative listener leave the user
                            // only the button that continues.
                            CommonHKIA.showAlertDialog(mContext, response.body().getResult().getMessage(), mContext.getString(R.string.yes), "",
                                    false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            getFlightDetail();
                                        }
                                    },
                                    null, false);
                        } else {
                            getFlightDetail();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }

            }

            @Override
            public void onFailure(Call<BaggageGetMessageObject> call, Throwable t) {
                if (!notFinish() || !isAdded()) return;
                showErrorDialog();
            }
        });


    }

    /**
     * Reloads the flight before binding, so bookmark and bind decisions use the server's current
     * status. The request body is the encrypted request object sent as text/plain under "params=".
     * This call goes through MainActivity's apiInterface rather than a new ApiClient.
     */
    public void getFlightDetail() {
        if (mContext == null) return;
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request carries the main flight number, the language from getCurrentLanguage with
        // argument 1 (the CMS calls use 0), and the scheduled record id.
        String params = "params=" + EncryptionUtils.encryptFlightDetail(
                new FlightDetailRequestObject(flightDetailResponseObject.data.mainFlightNum, LocaleManger.getCurrentLanguage(mContext,1), flightDetailResponseObject.data.scheduledInfo.recordId));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);

        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail";

        ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(url, body).enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                if (!notFinish() || !isAdded()) return;

                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response.body() != null) {
                    flightDetailResponseObject = response.body();
                    // Only result code "100" continues. Any other code ends the chain with no
                    // dialog, after the loading dialog has already closed.
                    if (flightDetailResponseObject.result.resultCode.equals("100")) {
                        // A baggage status code containing "W" stops the chain with a
                        // single-button dialog using the flight_laned text.
                        if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode != null && flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W")) { //已落地
                            ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.flight_laned), mContext.getString(R.string.confrim));
                        } else {
                            //檢查是不是第一次訂閱
                            if (FlightBookmarkDB.isRecorded(flightDetailResponseObject.data.scheduledInfo.recordId, mContext)) {
                                if (isModify) {
                                    reSetAllAirline();
                                } else {
                                    bindFlight();
                                }
                            } else handleBookmarkFlight();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                if (!notFinish() || !isAdded()) return;
                ((MainActivity) mContext).closeLoadingDialog();
                showErrorDialog();
            }
        });
    }

    //判斷航班是否可以收藏
    public void handleBookmarkFlight() {
        int canMonitoring = canBookmarkFlight();
        if (canMonitoring == 0) {
            setMonitoring();
        } else {
            if (canMonitoring == 3)
                ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.flight_take_off), mContext.getString(R.string.confrim));
            else if (canMonitoring == 2)
                ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.flight_laned), mContext.getString(R.string.confrim));
            else
                ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.flight_cancelled), mContext.getString(R.string.confrim));
        }
    }

    //return:  0 OK, 1 cancel, 2 landed, 3 departed
    public int canBookmarkFlight() {
        int value = 0;
        // parseBoolean is true only for "true", ignoring case; null or any other text counts as
        // not cancelled.
        if (Boolean.parseBoolean(flightDetailResponseObject.data.cancel)) { //被取消
            value = 1;
        } else {
            if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode != null) {
                if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W")) {
                    value = 2;
                }
            } else if (flightDetailResponseObject.data.statusAndLocation.status.contains(mContext.getString(R.string.flight_status_departed)) ||
                    flightDetailResponseObject.data.statusAndLocation.status.contains(mContext.getString(R.string.flight_status_dep))) {
                value = 3;
            }
        }
        return value;
    }

    /**
     * Enables monitoring for the flight on a background thread, because the PMPMapSDK
     * setEnableMonitoring call returns its result synchronously. A false result posts message 1 to
     * flighthandler, which shows the error on the handler's thread. A true result calls
     * BookmarkFlight from the background thread, and the bookmark request is enqueued from there.
     * It returns false on every path.
     */
    @SuppressLint("HandlerLeak")
    public boolean setMonitoring() {
        PMPMapSDK.isEnableMonitoring(flightDetailResponseObject.data.scheduledInfo.recordId);
        if (flighthandler == null)
            flighthandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only message 1 is handled, and only while the fragment is still attached.
                    if (msg.what == 1 && notFinish() && isAdded()) {
                        ((MainActivity) mContext).closeLoadingDialog();
                        showErrorDialog();
                    }
                }
            };
        new Thread() {
            @Override
            public void run() {
                if (!notFinish() || !isAdded()) return;
                // Converts the flight date from dd-MMM-yyyy to yyyy-MM-dd. A parse failure is only
                // logged, so strDate stays "" and monitoring is still requested with it.
                DateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String strDate = "";
                try {
                    strDate = format2.format(format1.parse(flightDetailResponseObject.data.date));
                    LogUtils.debug("FlightDetailView", "strDate 2: " + strDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The main flight number is passed twice. Direction is "A" when the arrival field
                // parses as true, else "D". The push token is the FCM token unless that is blank,
                // in which case the Baidu user token is used.
                if (!PMPMapSDK.setEnableMonitoring(true,
                        flightDetailResponseObject.data.gId,
                        flightDetailResponseObject.data.scheduledInfo.recordId,
                        flightDetailResponseObject.data.mainFlightNum,
                        flightDetailResponseObject.data.mainFlightNum,
                        strDate,
                        flightDetailResponseObject.data.scheduledInfo.time,
                        Boolean.parseBoolean(flightDetailResponseObject.data.arrival) ? "A" : "D",
                        "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(mContext)) ? SharedPreferencesUtils.getBaiduUser(mContext) : SharedPreferencesUtils.getFcmToken(mContext),

                        "Android",
                        CoreData.INSTALLATION_ID,
                        CoreData.ACCESS_MagentoId)) {
                    flighthandler.sendEmptyMessage(1);
                } else {
                    BookmarkFlight();
                }
            }
        }.start();
        return false;
    }

    /* Bookmark API */
    public void BookmarkFlight() {
        if (!notFinish() || !isAdded()) return;
        String params = "params=" + EncryptionUtils.encryptFlightBookmark(new SubscriptFlightObject(SharedPreferencesUtils.getBaiduUser(mContext),
                flightDetailResponseObject.data.gId,
                flightDetailResponseObject.data.localId,
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);

        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/subscriptFlight";

        ((MainActivity) mContext).apiInterface.BOOKMARK_FLIGHT(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!notFinish() || !isAdded()) return;
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                }
                // An empty body ends the chain silently; the loading dialog has already been
                // closed above.
                if (response.body() == null) return;
                try {
                    // The body stream can be read only once, so it is turned into a string a
                    // single time here.
                    JSONArray jsonResponse = new JSONArray(response.body().string());
                    if (jsonResponse != null && jsonResponse.length() != 0) {
                        if (jsonResponse.get(0).toString().equals("1")) {
                            FlightBookmarkDB.Bookmark(flightDetailResponseObject, mContext);
                            if (isModify) {
                                reSetAllAirline();
                            } else {
                                bindFlight();
                            }
                        } else {
                            showErrorDialog();
                        }
                    } else {
                        showErrorDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorDialog();
                } catch (IOException e) {
                    e.printStackTrace();
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!notFinish() || !isAdded()) return;
                ((MainActivity) mContext).closeLoadingDialog();
                ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                showErrorDialog();
            }
        });
    }


    /**
     * Sends the stored tag codes with the flight's number, record id, scheduled date and scheduled
     * time. On status 0 the stored selection is cleared, HomeFragment becomes the base fragment
     * and the success screen is added on top. Otherwise, if still attached, the bind-failed dialog
     * appears.
     */
    private void bindFlight() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/bindFlight";
        Map<String, String> params = new HashMap<>();
        params.put("flight_no", flightDetailResponseObject.data.mainFlightNum);
        params.put("flight_id", flightDetailResponseObject.data.scheduledInfo.recordId);
        // The stored selection is sent as a JSON array string; for two stored codes the value is a
        // JSON array holding both code strings.
        params.put("tags_code", GsonUtil.stringArrayToJsonArray(SharedPreferencesUtils.getBaggageSetupSelect(mContext)).toString());
        // The detail-format flight date is converted by DateUtils into the form this endpoint
        // takes.
        params.put("scheduled_date", DateUtils.convertFlightDetailDateToBaggage(flightDetailResponseObject.data.date, mContext));
        params.put("scheduled_time", flightDetailResponseObject.data.scheduledInfo.time);
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        // member_id is sent only when non-empty here and in reSetAllAirline, while getTagList
        // always sends it.
        if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
            params.put("member_id", CoreData.ACCESS_MagentoId);
        }
        ApiInterface apih = ApiClient.getClient().create(ApiInterface.class);
        apih.BAGGAGE_BIND_FLIGHT(url, "close", params).enqueue(new Callback<BaggageBindObject>() {
            @Override
            public void onResponse(Call<BaggageBindObject> call, Response<BaggageBindObject> response) {
                BaggageBindObject result = null;
                try {
                    result = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.getStatus() == 0) {
                    // The selection is cleared only after a successful bind, so a failed attempt
                    // can be retried with the same tags.
                    SharedPreferencesUtils.setBaggageSetupSelect(mContext, new ArrayList<>());
                    ((MainActivity) mContext).addBaseFragment(new HomeFragment());
                    ((MainActivity) mContext).addFragment(new BaggageArrivalSuccessfulFragment());
                } else if (notFinish() && isAdded()) {
                    showErrorDialog();
                }

                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaggageBindObject> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (notFinish() && isAdded()) showErrorDialog();
            }
        });
    }

    /**
     * 先重設所有航空公司/地點
     */
    private void reSetAllAirline() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/resetAllTag";
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
            params.put("member_id", CoreData.ACCESS_MagentoId);
        }
        ApiInterface apih = ApiClient.getClient().create(ApiInterface.class);
        apih.BAGGAGE_GET_RESETALL(url, params).enqueue(new Callback<BaggageResetObject>() {
            @Override
            public void onResponse(Call<BaggageResetObject> call, Response<BaggageResetObject> response) {
                BaggageResetObject result = null;
                try {
                    result = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.getStatus() == 0) {
                    bindFlight();
                }
            }

            @Override
            public void onFailure(Call<BaggageResetObject> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The shared failure dialog for the done chain: bind-failed text with a single confirm button
     * that just cancels the dialog.
     */
    private void showErrorDialog() {
        CommonHKIA.showAlertDialog(mContext,
                getString(R.string.baggage_setup_bind_failed), mContext.getString(R.string.confrim), "",
                false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                },
                null, true);
    }

    /**
     * Greys out and disables the done button while isEdtMsg is false, and colours and enables it
     * once a selection exists.
     */
    private void setTxtBg() {
        if (!isEdtMsg) {
            txt_done.setBackgroundColor(mContext.getResources().getColor(R.color.baggage_found_done_not_data));
            txt_done.setEnabled(false);
        } else {
            txt_done.setBackgroundColor(mContext.getResources().getColor(R.color.baggage_found_done));
            txt_done.setEnabled(true);
        }
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
