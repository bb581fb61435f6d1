/*
 * Shows the user's baggage tags in an expandable list, split into tags bound to a flight (airline
 * groups) and tags not yet bound (other), and lets the user bind, unbind, reset or re-flight them.
 * Loading always runs as a chain: getTagColorMapping saves the color mapping, then getTagList
 * fetches the tags into mBean, persists the first airline's flight into shared preferences and
 * refreshes the adapter. Binding runs getFlightDetail, then getMessage, then bindTag, and the two
 * later steps read the flightDetailResponseObject stored by the first. Every successful bind or
 * unbind restarts the load chain. The selected unbound tags in tmpList are handed to the setup
 * screen.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.dordetia.myflight.BaggageArrivalNotice.Adapter.BaggageArrivalListExpandableAdapter;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.ToastUtil;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageBindObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageColorMappingObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageGetMessageObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageMappingObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageResetObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.SubscriptFlightObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaggageArrivalListFragment extends _AbstractFragment
{
    /**
     * Inflated layout; findView looks up the list, the button row and the clear button in it.
     */
    View rootView;

    /**
     * Marker passed through getTagColorMapping into getTagList so that every unbound tag is
     * preselected only on the initial load.
     */
    private static final String FIRST ="FIRST";

    /**
     * Footer with the tips, email and add texts; it scrolls with the list rather than sitting in
     * the root layout.
     */
    View footView;
    LinearLayout ll_btn;
    ExpandableListView ex_list;
    /**
     * txt_tips, txt_email and txt_add come from the footer, txt_clear from the root layout;
     * txt_clear acts as the set-up button or the reset button depending on isClear.
     */
    CustomTextView txt_tips,txt_email,txt_add,txt_clear;
    /**
     * Latest tag list response, replaced whenever getTagList gets a body. Many handlers read
     * getResult().getTag_info().getAirline().get(0), which needs at least one airline group to be
     * present.
     */
    BaggageSetupObject mBean = new BaggageSetupObject();
    BaggageArrivalListExpandableAdapter mAdapter;
    Context mContext;
    /**
     * Flight id of the first airline group, written by setTxtBg when the list has an airline
     * group.
     */
    String flight_id;
    /**
     * Scratch copy of the airline groups, refilled on every reSetTagList call.
     */
    List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity> airlineEntities = new ArrayList<>();
    List<BaggageMappingObject> mappingBeans = new ArrayList<>();
    /**
     * True when the list has an airline group; the clear button then offers reset instead of
     * opening the setup screen.
     */
    boolean isClear;
    /**
     * Last flight detail response, written by both getFlightDetail overloads and read by
     * getMessage and bindTag, so those two must run after a successful detail call.
     */
    FlightDetailResponseObject flightDetailResponseObject;
    ArrayList<String> tagsCode;
    /**
     * Unbound tags the user has ticked, kept free of duplicate tag codes by addOrRemove and passed
     * to the setup screen as "tagList". The ChangeFlight path rebuilds it and a successful unbind
     * clears it.
     */
    ArrayList<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> tmpList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept for the many calls below that cast it to MainActivity.
        mContext = getActivity();
    }

    @Override
    protected int setTopToolBar() {
        // Toolbar variant for this screen, taken from CoreData.
        return CoreData.TOPBAR_BAGGAGE_BACK_ADD_QUESTION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // Views are found before setListener runs, because setListener attaches handlers to them
        // and to mAdapter.
        rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_list,container,false);
        // Inflated without a parent because the list attaches it through addFooterView.
        footView = LayoutInflater.from(mContext).inflate(R.layout.item_baggage_arrival_list_foot,null);
        findView();
        setListener();
        // Starts the load chain (color mapping, then tag list) with the FIRST marker.
        getTagColorMapping(FIRST);
        // The callbacks of the request started above arrive later on the main thread, so the FIRST
        // preselection fills this new list, not the old one.
        tmpList = new ArrayList<>();
        return rootView;
    }

    private void findView()
    {
        ex_list = rootView.findViewById(R.id.ex_list);
        ll_btn = rootView.findViewById(R.id.ll_btn);
        txt_tips = footView.findViewById(R.id.txt_tips);
        txt_email = footView.findViewById(R.id.txt_email);
        txt_add = footView.findViewById(R.id.txt_add);
        txt_clear = rootView.findViewById(R.id.txt_clear);

        // Footer texts stay hidden until getTagList has a valid result and shows them.
        txt_tips.setVisibility(View.GONE);
        txt_email.setVisibility(View.GONE);
        txt_add.setVisibility(View.GONE);

        // The footer is added before setAdapter, which older platform versions require; passing
        // false keeps the footer from being selectable.
        ex_list.addFooterView(footView,null,false);
        // Adapter starts with an empty tag info object, built through the nested inner classes;
        // getTagList replaces it with updateList.
        mAdapter = new BaggageArrivalListExpandableAdapter(mContext,new BaggageSetupObject().new ResultEntity().new Tag_infoEntity());
        ex_list.setAdapter(mAdapter);
        // Removes the default expand and collapse arrow, since groups are kept open.
        ex_list.setGroupIndicator(null);
    }

    /**
     * Switches the clear button between set-up mode (no airline group) and reset mode (airline
     * group present). The isAdded check is needed because this runs from network callbacks and
     * getString fails on a detached fragment. With isAssociated true the caller has already
     * checked that the airline list is not empty.
     */
    final void setTxtBg(boolean isAssociated)
    {
        if(isAdded())
        {
            if (!isAssociated)
            {
                isClear = false;
                txt_clear.setText(getString(R.string.baggage_list_btn_setup));
                txt_clear.setBackgroundResource(R.color.baggage_alert_setting_bg);
            }
            else
            {
                isClear = true;
                txt_clear.setText(getString(R.string.baggage_list_btn_clear));
                txt_clear.setBackgroundResource(R.color.baggage_list_btn_clear_bg);
                flight_id = mBean.getResult().getTag_info().getAirline().get(0).getFlight_id();
            }
            // Re-applies opacity and enabled state after the mode change.
            updateBtnAlpha();
        }
    }

    /**
     * Any selected tag makes the button fully opaque and enabled. With nothing selected the button
     * dims to 0.5. It is disabled only in set-up mode; in reset mode its enabled state is left as
     * it was, so reset can still be reached when no tag is ticked.
     */
    final void updateBtnAlpha()
    {
        if(tmpList.size() > 0)
        {
            txt_clear.setAlpha(1f);
            txt_clear.setEnabled(true);
        }
        else
        {
            txt_clear.setAlpha(0.5f);
            if(!isClear)
                txt_clear.setEnabled(false);
        }
    }

    private void setListener()
    {
        // Refreshes the tag list first; the "AddNew" marker then opens the scanner from
        // getTagList.
        txt_add.setOnClickListener(v -> getTagList("AddNew"));
        txt_clear.setOnClickListener(v -> {
            // Reset mode asks for confirmation before calling the reset API. Set-up mode opens the
            // setup screen with the ticked unbound tags.
            if(isClear)
            {
                ((MainActivity)getActivity()).showNewTwoBtnCenterDialog(getString(R.string.baggage_associate_reset_the_alert), mContext.getResources().getString(R.string.cancel), mContext.getResources().getString(R.string.confrim), view1 -> {
                    ((MainActivity)getActivity()).closeDialog();
                    reSetTagList();
                },false,true);
            }else
            {
                BaggageArrivalNoticeSetUpFragment noticeSetUpFragment = new BaggageArrivalNoticeSetUpFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isModify",false);
                bundle.putString("strDate","");
                bundle.putString("flightNo","");
                // tmpList is an ArrayList of serializable entities, so it can go into the bundle
                // as is.
                bundle.putSerializable("tagList", tmpList);
                noticeSetUpFragment.setArguments(bundle);
                ((MainActivity)mContext).addFragment(noticeSetUpFragment);
            }
        });
        // Returning true consumes group and child clicks, so groups cannot be collapsed by tapping
        // and stay expanded as getTagList leaves them.
        ex_list.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        ex_list.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> true);
        mAdapter.setOnItemClick(new BaggageArrivalListExpandableAdapter.OnItemClickListener()
        {
            @Override
            public void OnItemClick(String tagId, String tagName, String tagCode, String date, List<BaggageMappingObject.Values> mValues, List<String> tags_code, int type, int isAssociated)
            {
                BaggageArrivalEditDetailFragment noticeDetailFragment = null;
                BaggageArrivalNoticeSetUpFragment noticeSetUpFragment = null;
                Bundle bundle = null;
                if(isAssociated == 0)
                {
                    // Reads the flag getTagList persisted from the size of the airline list.
                    if(!SharedPreferencesUtils.getBaggageListDataIsAirline(mContext))
                    {
                        noticeSetUpFragment = new BaggageArrivalNoticeSetUpFragment();
                        bundle = new Bundle();
                        bundle.putBoolean("isModify",false);
                        bundle.putString("strDate","");
                        bundle.putString("flightNo","");
                        noticeSetUpFragment.setArguments(bundle);
                        ((MainActivity)mContext).addFragment(noticeSetUpFragment);
                    }else
                    {
                        noticeDetailFragment = new BaggageArrivalEditDetailFragment();
                        bundle = new Bundle();
                        bundle.putString("tagId",tagId);
                        bundle.putString("tagName",tagName);
                        bundle.putString("tagCode",tagCode);
                        bundle.putString("email",mBean.getResult().getEmail());
                        noticeDetailFragment.setArguments(bundle);
                        ((MainActivity)mContext).addFragment(noticeDetailFragment);
                    }

                }else
                {
                    noticeDetailFragment = new BaggageArrivalEditDetailFragment();
                    bundle = new Bundle();
                    bundle.putString("tagId",tagId);
                    bundle.putString("tagName",tagName);
                    bundle.putString("tagCode",tagCode);
                    bundle.putString("email",mBean.getResult().getEmail());
                    noticeDetailFragment.setArguments(bundle);
                    ((MainActivity)mContext).addFragment(noticeDetailFragment);
                }
            }

            @Override
            public void AssociateOrDissassociateItem(BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity.ListEntity listEntity)
            {
                if(listEntity.getStatus_code() == 0)
                    return;
                boolean isYes;
                // isYes means the tag is already bound, so confirming it leads to an unbind.
                isYes = listEntity.isBind_flight();
                String text;
                text = (!isYes) ? mContext.getResources().getString(R.string.baggage_associate_this_tag) :
                        ((mBean != null && mBean.getResult() != null && mBean.getResult().getTag_info() != null &&
                                mBean.getResult().getTag_info().getAirline() != null &&
                                !mBean.getResult().getTag_info().getAirline().isEmpty() &&
                                mBean.getResult().getTag_info().getAirline().get(0).getList().size() == 1)) ? mContext.getResources().getString(R.string.baggage_dissociate_the_last_tag) : mContext.getResources().getString(R.string.baggage_dissociate_this_tag);
                ((MainActivity)getActivity()).showNewTwoBtnCenterDialog(text,mContext.getResources().getString(R.string.no),mContext.getResources().getString(R.string.yes),new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ((MainActivity)getActivity()).closeDialog();

                        try {

                            if (!TextUtils.isEmpty(listEntity.getTag_code())) {
                                // The flag is inverted on purpose: a bound tag calls
                                // getFlightDetail with isBind false, which unbinds at once; an
                                // unbound tag goes through the flight check and bind path.
                                if (isYes)
                                    getFlightDetail(listEntity.getTag_code(),false);
                                else
                                    getFlightDetail(listEntity.getTag_code(),true);
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                },false,true);
            }

            @Override
            public void AssociateOrDissassociateItem(BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity otherEntity)
            {
                boolean isYes;
                if(mBean != null && mBean.getResult() != null && mBean.getResult().getTag_info() != null &&
                        mBean.getResult().getTag_info().getAirline() != null &&
                        !mBean.getResult().getTag_info().getAirline().isEmpty() &&
                        !mBean.getResult().getTag_info().getAirline().get(0).getList().isEmpty())
                {
                    isYes = otherEntity.isBind_flight();
                    String text;
                    text = (!isYes) ? mContext.getResources().getString(R.string.baggage_associate_this_tag) : mContext.getResources().getString(R.string.baggage_dissociate_this_tag);
                    ((MainActivity) getActivity()).showNewTwoBtnCenterDialog(text, mContext.getResources().getString(R.string.no), mContext.getResources().getString(R.string.yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) getActivity()).closeDialog();
                            try {
                                if (!TextUtils.isEmpty(otherEntity.getTag_code())) {
                                    if (isYes){
                                        // Same inversion as for airline tags: bound leads to
                                        // unbind, unbound leads to the bind path.
                                        getFlightDetail(otherEntity.getTag_code(),false);
                                    }else
                                        getFlightDetail(otherEntity.getTag_code(),true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, false, true);
                }
            }

            @Override
            public void selectTag(BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity otherEntity)
            {
                addOrRemove(otherEntity);
                updateBtnAlpha();
            }
        });
        // Reloads the tag list with the "ChangeFlight" marker, which copies the current flight's
        // tags and opens the setup screen in modify mode.
        mAdapter.setOnModifyClick(()-> getTagList("ChangeFlight"));
    }


    /**
     * Last step before binding. It fetches the service outage message (msgKey "b") and parses the
     * outage start and end as yyyy-MM-dd HH:mm:ss. The flight time is built from
     * flightDetailResponseObject as date plus scheduled time in dd-MMM-yyyy HH:mm. When
     * DateUtils.compareDate returns true for these three dates, the message is shown and binding
     * continues after the user confirms; otherwise bindTag runs at once. A parse failure or an
     * empty body shows the bind failure dialog.
     */
    private void getMessage(String tag)
    {
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/getMessage";
        Map<String,String> params = new HashMap<>();
        params.put("msgKey","b");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext,0));
        ApiClient.getClient().create(ApiInterface.class).BAGGAGE_GET_MESSAGE(url,params).enqueue(new Callback<BaggageGetMessageObject>()
        {
            @Override
            public void onResponse(Call<BaggageGetMessageObject> call, Response<BaggageGetMessageObject> response)
            {
                BaggageGetMessageObject bean = null;
                if(response.body() != null)
                {
                    bean = response.body();
                    // Locale.ENGLISH keeps the month abbreviations in the flight date parseable
                    // whatever the device language.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                    SimpleDateFormat flightDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm",Locale.ENGLISH);
                    Date startDate;
                    Date endDate;
                    Date flightDate;
                    try {
                        startDate = dateFormat.parse(bean.getResult().getService_outage_start_time());
                        endDate = dateFormat.parse(bean.getResult().getService_outage_end_time());
                        // Needs a prior successful getFlightDetail; with no stored flight detail
                        // this line throws, and that is not a ParseException.
                        String strFlightDate = flightDetailResponseObject.data.date + " " + flightDetailResponseObject.data.scheduledInfo.time;
                        flightDate = flightDateFormat.parse(strFlightDate);

                        boolean compareResult = DateUtils.compareDate(startDate,endDate,flightDate);
                        if(compareResult)
                        {
                            String message = bean.getResult().getMessage();
                            CommonHKIA.showAlertDialog(mContext,message,mContext.getString(R.string.yes),"",false,new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    bindTag(tag);
                                }
                            },null,false);
                        }else
                        {
                            bindTag(tag);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }else
                {
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<BaggageGetMessageObject> call, Throwable t)
            {
                showErrorDialog();
            }
        });
    }

    /**
     * Closes any loading dialog and shows the generic bind failure alert. The close is wrapped
     * because the context cast or dialog call can throw.
     */
    private void showErrorDialog()
    {
        try {
            ((MainActivity)mContext).closeLoadingDialog();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        CommonHKIA.showAlertDialog(mContext,getString(R.string.baggage_setup_bind_failed),mContext.getString(R.string.confrim),"",false, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        },null,true);
    }

    /**
     * Keeps tmpList as a set keyed by tag code. A ticked entity is appended only when no entry has
     * the same code, and an unticked one removes the first match. Example: with codes A and B
     * held, ticking C gives A, B, C; ticking A again changes nothing; unticking B leaves A, C.
     * TextUtils.equals treats two null codes as equal.
     */
    final void addOrRemove(BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity otherEntity)
    {
        int indexValue = -1;
        if(otherEntity.isChecked())
        {
            for(int i=0;i<tmpList.size();i++)
            {
                if(TextUtils.equals(otherEntity.getTag_code(),tmpList.get(i).getTag_code()))
                {
                    indexValue = i;
                    break;
                }
            }

            if(indexValue == -1)
                tmpList.add(otherEntity);
        }else
        {
            for(int i=0;i<tmpList.size();i++)
            {
                if(TextUtils.equals(otherEntity.getTag_code(),tmpList.get(i).getTag_code()))
                {
                    indexValue = i;
                    break;
                }
            }

            if(indexValue != -1)
                tmpList.remove(indexValue);
        }
    }

    /**
     * Unbinding skips every flight check and calls unbindTag directly. Binding first fetches
     * details of the flight stored in shared preferences by getTagList, then rejects cancelled
     * flights and flights whose baggage status contains "W", and otherwise continues to
     * getMessage. The parameter holds a tag code despite its name.
     */
    final void getFlightDetail(String tagId,boolean isBind)
    {
        if(isBind)
        {
            try {
                ((MainActivity)mContext).showLoadingDialog();
            }catch(Exception e)
            {
                e.printStackTrace();
            }

            // Flight number and id come from shared preferences, so this relies on getTagList
            // having stored the first airline group.
            FlightDetailRequestObject object = new FlightDetailRequestObject(SharedPreferencesUtils.getBaggageListDataFlightNo(mContext),LocaleManger.getCurrentLanguage(mContext,1),SharedPreferencesUtils.getBaggageListDataFlightId(mContext));
            // The request object is encrypted and sent as a text/plain body of the form
            // params=<encrypted>.
            String jsonData = EncryptionUtils.encryptFlightDetail(object);
            String params = "params=" + jsonData;
            final RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), params);
            String mainFlightNumUrl = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail";
            ((MainActivity)mContext).apiInterface.GET_FLIGHT_DETAIL(mainFlightNumUrl, requestBody).enqueue(new Callback<FlightDetailResponseObject>()
            {
                @Override
                public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response)
                {
                    // The response can arrive after the fragment has left the screen; touching
                    // views or resources then would fail.
                    if(!notFinish() || !isAdded())
                        return;
                    if(response.body() != null && response.body().data != null)
                    {
                        flightDetailResponseObject = response.body();
                        // Boolean.parseBoolean is true only for the text "true", ignoring case;
                        // null or any other text counts as not cancelled.
                        if(Boolean.parseBoolean(flightDetailResponseObject.data.cancel))
                        {
                            try {
                                ((MainActivity)mContext).closeLoadingDialog();
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }

                            ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.flight_cancelled), mContext.getString(R.string.confrim));
                        }else if(flightDetailResponseObject.data.statusAndLocation != null && flightDetailResponseObject.data.statusAndLocation.baggageStatusCode != null)
                        {
                            // A baggage status code containing "W" stops binding with the
                            // flight_laned notice; any other code, or no status at all, continues
                            // to the outage check.
                            if(!flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W"))
                            {
                                getMessage(tagId);
                            }else
                            {
                                try {
                                    ((MainActivity)mContext).closeLoadingDialog();
                                }catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                                ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.flight_laned), mContext.getString(R.string.confrim));
                            }
                        }
                        else
                        {
                            getMessage(tagId);
                        }
                    }else
                    {
                        showErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<FlightDetailResponseObject> call, Throwable t)
                {
                    if(!notFinish() || !isAdded())
                        return;
                    showErrorDialog();
                }
            });
        }else
        {
            unbindTag(tagId);
        }
    }


    /**
     * Binds the new tag to the flight in flightDetailResponseObject by sending the full tag list
     * of that flight. The tags_code value is a JSON-style array built by hand from every tag in
     * the first airline group with the new code appended. Example: existing codes X and Y plus new
     * Z give ["X","Y","Z"]. A status of 0 reloads everything through getTagColorMapping.
     */
    private void bindTag(String tagCode)
    {
        try {
            ((MainActivity)mContext).showLoadingDialog();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/bindFlight";

        Map<String,String> params = new HashMap<>();
        // Flight number and record id come from the flight detail response, not from shared
        // preferences.
        params.put("flight_no", flightDetailResponseObject.data.mainFlightNum);
        params.put("flight_id", flightDetailResponseObject.data.scheduledInfo.recordId);
        StringBuilder tags_code = new StringBuilder("[");
        for (int i = 0; i < mBean.getResult().getTag_info().getAirline().get(0).getList().size(); i++)
        {
            tags_code.append("\"").append(mBean.getResult().getTag_info().getAirline().get(0).getList().get(i).getTag_code()).append("\",");
        }
        params.put("tags_code", tags_code.append("\"").append(tagCode).append("\"]").toString());
        // The detail date is converted into the format the baggage API uses before it is sent.
        params.put("scheduled_date", DateUtils.convertFlightDetailDateToBaggage(flightDetailResponseObject.data.date,mContext));
        params.put("scheduled_time",flightDetailResponseObject.data.scheduledInfo.time);
        params.put("lang",LocaleManger.getCurrentLanguage(mContext,0));
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        // The member id is only sent when one is present.
        if(!TextUtils.isEmpty(CoreData.ACCESS_MagentoId))
            params.put("member_id", CoreData.ACCESS_MagentoId);

        ApiClient.getClient().create(ApiInterface.class).BAGGAGE_BIND_FLIGHT(url,"close",params).enqueue(new Callback<BaggageBindObject>()
        {
            @Override
            public void onResponse(Call<BaggageBindObject> call, Response<BaggageBindObject> response)
            {
                if(!notFinish() || !isAdded())
                    return;
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

                if(response.body() != null && response.body().getResult() != null && response.body().getStatus() == 0)
                {
                    // Reloads color mapping and tags with an empty marker, so getTagList only
                    // refreshes and navigates nowhere.
                    getTagColorMapping("");
                }
            }

            @Override
            public void onFailure(Call<BaggageBindObject> call, Throwable t)
            {
                if(!notFinish() || !isAdded())
                    return;
                showErrorDialog();
            }
        });
    }

    /**
     * Unbinds a single tag by code. On status 0 the selection is cleared and the full load chain
     * runs again, so the list shows fresh bind states.
     */
    private void unbindTag(String tagCode)
    {
        try {
            ((MainActivity)mContext).showLoadingDialog();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/unbind ";
        Map<String,String> params = new HashMap<>();
        params.put("tag_code",tagCode);
        params.put("lang",LocaleManger.getCurrentLanguage(mContext,0));
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        if(!TextUtils.isEmpty(CoreData.ACCESS_MagentoId))
            params.put("member_id", CoreData.ACCESS_MagentoId);
        ApiClient.getClient().create(ApiInterface.class).BAGGAGE_UNBIND_FLIGHT(url,params).enqueue(new Callback<BaggageBindObject>()
        {
            @Override
            public void onResponse(Call<BaggageBindObject> call, Response<BaggageBindObject> response)
            {
                if(!notFinish() || !isAdded())
                    return;
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

                if(response.body() != null && response.body().getResult() != null && response.body().getStatus() == 0)
                {
                    // Selections made before the unbind refer to the old list state, so they are
                    // dropped.
                    tmpList.clear();
                    getTagColorMapping("");
                }
            }

            @Override
            public void onFailure(Call<BaggageBindObject> call, Throwable t)
            {
                if(!notFinish() || !isAdded())
                    return;
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Loads the tag list into mBean and updates the adapter, the footer, the button mode and the
     * persisted flight data. Then it navigates according to from: "AddNew" opens the scanner,
     * "NoticeSetUp" opens flight setup, "ChangeFlight" prepares tmpList and checks the flight, and
     * FIRST preselects the unbound tags. An empty from only refreshes. A new device goes to the
     * first-use screen whatever from holds.
     */
    final void getTagList(String from)
    {
        // Guarded here as well, because retry dialogs and callbacks can call this after the
        // fragment is gone.
        if(!notFinish() || !isAdded())
            return;
        try {
            ((MainActivity)mContext).showLoadingDialog();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
        Map<String,String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("token_type", "baidu");
        params.put("lang",LocaleManger.getCurrentLanguage(mContext,0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        // Unlike the bind and unbind calls, the member id is sent here even when it is empty.
        params.put("member_id", CoreData.ACCESS_MagentoId);
        ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_LIST(url,params).enqueue(new Callback<BaggageSetupObject>()
        {
            @Override
            public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response)
            {
                if(!notFinish() || !isAdded())
                    return;
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                    if(response.body() != null)
                        mBean = response.body();

                    if(response.body() != null)
                    {
                        if(mBean.getStatus() == 0)
                        {
                            if(mBean.getResult().getTag_info() != null)
                            {
                                BaggageArrivalFirstUseFragment firstUseFragment = null;
                                // A new device is sent to the first-use screen once the list has
                                // been filled, taking the place of any from-based navigation.
                                if(mBean.getResult().getNew_device())
                                {
                                    firstUseFragment = new BaggageArrivalFirstUseFragment();
                                }
                                ll_btn.setVisibility(View.VISIBLE);

                                int airLineSize = mBean.getResult().getTag_info().getAirline().size();
                                int otherSize = mBean.getResult().getTag_info().getOther().size();
                                // An airline group means the user already has a flight; its number
                                // and id are persisted for both getFlightDetail overloads and
                                // OnItemClick.
                                if(airLineSize > 0)
                                {
                                    SharedPreferencesUtils.setBaggageListDataIsAirline(mContext,true);
                                    SharedPreferencesUtils.setBaggageListDataFlightNo(mContext,mBean.getResult().getTag_info().getAirline().get(0).getFlight_no());
                                    SharedPreferencesUtils.setBaggageListDataFlightId(mContext,mBean.getResult().getTag_info().getAirline().get(0).getFlight_id());
                                    setTxtBg(true);
                                }
                                else
                                {
                                    // With no airline group the persisted flight is blanked, so
                                    // later detail requests carry empty values.
                                    SharedPreferencesUtils.setBaggageListDataIsAirline(mContext,false);
                                    SharedPreferencesUtils.setBaggageListDataFlightNo(mContext,"");
                                    SharedPreferencesUtils.setBaggageListDataFlightId(mContext,"");

                                    setTxtBg(false);
                                    // on first load select every unassociated tag
                                    if(StringUtils.isEquals(from, FIRST))
                                    {
                                        // Each unbound tag is ticked and added; addOrRemove skips
                                        // codes already present, so a repeated FIRST load adds no
                                        // duplicates.
                                        for(int i = 0 ; i < otherSize ; i++){
                                            mBean.getResult().getTag_info().getOther().get(i).setChecked(true);
                                            addOrRemove(mBean.getResult().getTag_info().getOther().get(i));
                                            updateBtnAlpha();
                                        }
                                    }

                                }

                                // Persists whether the user has any tag at all, bound or not.
                                SharedPreferencesUtils.setBaggageListDataIsHave(mContext,airLineSize > 0 || otherSize > 0);
                                txt_tips.setVisibility(View.VISIBLE);
                                txt_email.setVisibility(View.VISIBLE);
                                txt_add.setVisibility(View.VISIBLE);
                                txt_email.setText(mBean.getResult().getEmail());
                                mAdapter.updateList(mBean.getResult().getTag_info());
                                // Recomputes the list height through WindowManagerUtil when a
                                // group collapses.
                                ex_list.setOnGroupCollapseListener(groupPosition -> WindowManagerUtil.setListViewHeightBasedOnChildren(ex_list));
                                // All groups are expanded after every update; click handling in
                                // setListener keeps them open.
                                for (int i = 0; i < mAdapter.getGroupCount(); i++)
                                {
                                    ex_list.expandGroup(i);
                                }

                                if(firstUseFragment != null)
                                {
                                    ((MainActivity)mContext).replaceHomeFragment();
                                    ((MainActivity)mContext).addFragment(firstUseFragment);
                                }else if(!StringUtils.isBlank(from))
                                {
                                    if(from.equals("AddNew"))
                                    {
                                        //设行李标签
                                        toScanBaggageFragment();
                                    }else if(from.equals("NoticeSetUp"))
                                    {
                                        //设置航班
                                        BaggageArrivalNoticeSetUpFragment setupFragment = new BaggageArrivalNoticeSetUpFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isModify",false);
                                        bundle.putString("strDate","");
                                        bundle.putString("flightNo","");
                                        setupFragment.setArguments(bundle);
                                        ((MainActivity)mContext).addFragment(setupFragment);
                                    }else if(from.equals("ChangeFlight"))
                                    {
                                        // copy the tags of the first airline into tmpList
                                        tmpList.clear();
                                        for(int i=0; i < mBean.getResult().getTag_info().getAirline().get(0).getList().size();i++)
                                        {
                                            BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity otherEntity = new BaggageSetupObject().new ResultEntity().new Tag_infoEntity().new OtherEntity();
                                            otherEntity.setTag_code(mBean.getResult().getTag_info().getAirline().get(0).getList().get(i).getTag_code());
                                            otherEntity.setTag_name(mBean.getResult().getTag_info().getAirline().get(0).getList().get(i).getTag_name());
                                            otherEntity.setTag_id(mBean.getResult().getTag_info().getAirline().get(0).getList().get(i).getTag_id());
                                            otherEntity.setStatus(mBean.getResult().getTag_info().getAirline().get(0).getList().get(i).getStatus());
                                            otherEntity.setStatus_code(mBean.getResult().getTag_info().getAirline().get(0).getList().get(i).getStatus_code());
                                            otherEntity.setId(mBean.getResult().getTag_info().getAirline().get(0).getList().get(i).getId());
                                            otherEntity.setBind_flight(false);
                                            otherEntity.setChecked(true);
                                            tmpList.add(otherEntity);
                                        }
                                        // Type 1 makes the detail callback open the setup screen
                                        // in modify mode.
                                        getFlightDetail(1);
                                    }
                                }

                            }
                        }
                        else
                        {
                            // A non-zero status offers a retry that repeats the request with the
                            // same from marker, so the navigation after it is kept.
                            CommonHKIA.showAlertDialog(mContext,getString(R.string.msg_network_problem), getString(R.string.try_again), getString(R.string.cancel), true, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                    getTagList(from);
                                }
                            }, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            },false);
                        }
                    }
                }catch(Exception e)
                {
                    // Any exception while handling the response, such as a null result, is printed
                    // and the screen stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaggageSetupObject> call, Throwable t)
            {
                if(!notFinish() || !isAdded())
                    return;
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

                try {
                    // Network failure offers the same retry dialog as a bad status; the outer try
                    // keeps a failing dialog from crashing the callback.
                    CommonHKIA.showAlertDialog(mContext,getString(R.string.msg_network_problem), getString(R.string.try_again), getString(R.string.cancel), true, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                            getTagList(from);
                        }
                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    },false);
                }catch(Exception e)
                {

                }
            }
        });
    }

    /**
     * Asks the server to reset every bound tag. It sends a tag_lines array with one object
     * (tag_code, flight_no, scheduled_date) per tag across all airline groups; two groups holding
     * 2 and 1 tags give 3 objects. Status 0 reloads the list and posts a refresh bundle on
     * MainBus. Status 405 clears all persisted baggage flags and goes to the first-use screen. Any
     * other status shows a toast with the status number.
     */
    private void reSetTagList()
    {
        try {
            ((MainActivity)mContext).showLoadingDialog();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        JSONObject object = null;
        airlineEntities.clear();
        // Copies the groups so the loops below read a list that is not affected if mBean is
        // replaced while they run.
        airlineEntities.addAll(mBean.getResult().getTag_info().getAirline());
        for(int i=0; i < airlineEntities.size(); i++)
        {
            for(int j = 0; j < airlineEntities.get(i).getList().size();j++)
            {
                try {
                    object = new JSONObject();
                    object.put("tag_code", airlineEntities.get(i).getList().get(j).getTag_code());
                    object.put("flight_no", airlineEntities.get(i).getList().get(j).getFlight_no());
                    object.put("scheduled_date", airlineEntities.get(i).getList().get(j).getScheduled_date());
                }catch(JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            }
        }
        Map<String,String> params = new HashMap<>();
        params.put("tag_lines", array.toString());
        params.put("lang",LocaleManger.getCurrentLanguage(mContext,0));
        params.put("token",SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId);
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/reset";
        ApiClient.getClient().create(ApiInterface.class).BAGGAGE_DETAIL_RESET(url,params).enqueue(new Callback<BaggageResetObject>()
        {
            @Override
            public void onResponse(Call<BaggageResetObject> call, Response<BaggageResetObject> response)
            {
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                if(mContext != null)
                {
                    BaggageResetObject bean = null;
                    try {
                        bean = response.body();
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    if(bean != null)
                    {
                        if(bean.getStatus() == 0)
                        {
                            getTagList("");
                            Bundle bundle = new Bundle();
                            bundle.putString("key", "rxKey_refreshPersonalizeData");
                            // The key tells MainBus subscribers to refresh personalised data.
                            MainBus.getInstance().post(bundle);
                        }else if(bean.getStatus() == 405)
                        {
                            // After a 405 the device no longer counts as having baggage data, so
                            // every persisted flag is reset before the first-use screen opens.
                            SharedPreferencesUtils.setBaggageListDataIsAirline(mContext,false);
                            SharedPreferencesUtils.setBaggageListDataFlightNo(mContext,"");
                            SharedPreferencesUtils.setBaggageListDataFlightId(mContext,"");
                            SharedPreferencesUtils.setBaggageListDataIsHave(mContext, false);
                            ((MainActivity)mContext).replaceHomeFragment();
                            ((MainActivity) mContext).addFragment(new BaggageArrivalFirstUseFragment());
                        }else
                        {
                            ToastUtil.showLongMsg(mContext, "状态码" + bean.getStatus(), false);
                        }
                    }
                }
            }

            // The loading dialog is closed before the detach guard, so it is dismissed even when
            // the fragment is gone.
            @Override
            public void onFailure(Call<BaggageResetObject> call, Throwable t)
            {
                try{
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch(Exception e)
                {

                }
                if(!notFinish() || !isAdded())
                    return;

                CommonHKIA.showAlertDialog(mContext,getString(R.string.msg_network_problem), getString(R.string.try_again), getString(R.string.cancel), true, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        // Retry repeats the whole reset with the tag lines rebuilt from the
                        // current mBean.
                        reSetTagList();
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                },true);
            }
        });
    }


    /**
     * Unsubscribes a flight by sending an encrypted object with the user token, flight number,
     * flight id, member id and installation id. The server's JSON array reply is read, and only
     * when its first element is "1" is the local bookmark with recordId deleted. Any other reply,
     * or a JSON or IO error, leaves the bookmark in place.
     */
    public void UnBookmarkFlight(String flightNo, String recordId, String flightId) {

        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SubscriptFlightObject object = new SubscriptFlightObject(SharedPreferencesUtils.getBaiduUser(mContext), flightNo, flightId, CoreData.ACCESS_MagentoId, CoreData.INSTALLATION_ID);
        String jsonData = EncryptionUtils.encryptFlightBookmark(object);
        String params = "params=" + jsonData;

        // Same params=<encrypted> text/plain body format as the flight detail request.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), params);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/unsubscriptFlight";


        ((MainActivity) mContext).apiInterface.UN_BOOKMARK_FLIGHT(url, requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response.body() != null) {
                    JSONArray result = null;
                    try {
                        result = new JSONArray(response.body().string());
                        if (result != null && result.length() != 0) {
                            if (result.get(0).toString().equals("1")) {
                                FlightBookmarkDB.deleteBookmark(recordId,mContext);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Fetches the stored flight's details and, for typeValue 1 (the ChangeFlight path), opens the
     * setup screen. Result code "100" opens modify mode with a date and flight number when the
     * baggage status has no "W", and with both blank when it does. Code "103" shows a change
     * notice and then opens a fresh, non-modify setup. An exception or a network failure opens
     * modify mode with blank fields. Other result codes do nothing.
     */
    public void getFlightDetail(int typeValue)
    {
        if(mContext == null)
            return;

        try
        {
            ((MainActivity)mContext).showLoadingDialog();
        }catch(Exception e)
        {

        }

        FlightDetailRequestObject object = new FlightDetailRequestObject(SharedPreferencesUtils.getBaggageListDataFlightNo(mContext),LocaleManger.getCurrentLanguage(mContext,1),SharedPreferencesUtils.getBaggageListDataFlightId(mContext));
        String jsonData = EncryptionUtils.encryptFlightDetail(object);
        String params = "params=" + jsonData;
        final RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), params);
        String mainFlightNumUrl = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail";
        ((MainActivity)mContext).apiInterface.GET_FLIGHT_DETAIL(mainFlightNumUrl, requestBody).enqueue(new Callback<FlightDetailResponseObject>()
        {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response)
            {
                try
                {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch(Exception e)
                {
                }

                // A missing body ends the flow with the loading dialog closed and nothing opened.
                if(response.body() == null)
                    return;
                try
                {
                    if(response.body() != null)
                    {
                        flightDetailResponseObject = response.body();
                        if(typeValue == 1)
                        {
                            if(flightDetailResponseObject.result.resultCode.equals("100"))
                            {
                                if(!flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W"))
                                {
                                    String strDate;
                                    String strFlightNo;
                                    // The date comes from the day inside the status text when
                                    // FlightHelper finds one. Its slashes become dashes and the
                                    // current calendar year is appended after a dash before
                                    // conversion. Otherwise the detail's own date is converted
                                    // instead.
                                    String day = FlightHelper.getDayInStatus(flightDetailResponseObject.data.statusAndLocation.status);
                                    if(StringUtils.isBlank(day) == false)
                                    {
                                        Calendar calendar = Calendar.getInstance();
                                        int year = calendar.get(Calendar.YEAR);
                                        String dayTime = day.replaceAll("/","-") + "-" + year;
                                        strDate = DateUtils.convertToBookMarkDate(dayTime,mContext);
                                    }else
                                    {
                                        day = flightDetailResponseObject.data.date;
                                        strDate = DateUtils.convertToFlightDetailDate(day,mContext);
                                    }

                                    // The flight number is taken from the first airline group in
                                    // mBean, not from the detail response.
                                    strFlightNo = mBean.getResult().getTag_info().getAirline().get(0).getFlight_no();

                                    BaggageArrivalNoticeSetUpFragment setupFragment = new BaggageArrivalNoticeSetUpFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isModify", true);
                                    bundle.putString("strDate", strDate);
                                    bundle.putString("flightNo", strFlightNo);
                                    // tmpList holds the tags copied by getTagList, so the setup
                                    // screen receives them even in the blank-field case.
                                    bundle.putSerializable("tagList", tmpList);
                                    setupFragment.setArguments(bundle);
                                    ((MainActivity)mContext).addFragment(setupFragment);
                                }else
                                {
                                    String strDate = "";
                                    String strFlightNo = "";
                                    BaggageArrivalNoticeSetUpFragment setupFragment = new BaggageArrivalNoticeSetUpFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isModify", true);
                                    bundle.putString("strDate", strDate);
                                    bundle.putString("flightNo", strFlightNo);
                                    bundle.putSerializable("tagList", tmpList);
                                    setupFragment.setArguments(bundle);
                                    ((MainActivity)mContext).addFragment(setupFragment);
                                }
                            } else if(flightDetailResponseObject.result.resultCode.equals("103"))
                            {
                                CommonHKIA.showAlertDialog(mContext,getString(R.string.baggage_list_change_dialog),getString(R.string.ok),"",false, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        //设置航班
                                        BaggageArrivalNoticeSetUpFragment setupFragment = new BaggageArrivalNoticeSetUpFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isModify",false);
                                        bundle.putString("strDate","");
                                        bundle.putString("flightNo","");
                                        setupFragment.setArguments(bundle);
                                        ((MainActivity)mContext).addFragment(setupFragment);
                                    }
                                },null,false);
                            }
                        }

                    }
                }catch(Exception e)
                {
                    // Any exception in the type 1 path, for example a missing result or status,
                    // still opens setup in modify mode so the user is not left without a next
                    // step; the tag list is not passed there.
                    if(typeValue == 1)
                    {
                        BaggageArrivalNoticeSetUpFragment setupFragment = new BaggageArrivalNoticeSetUpFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("strDate","");
                        bundle.putString("flightNo","");
                        bundle.putBoolean("isModify",true);
                        setupFragment.setArguments(bundle);
                        ((MainActivity)mContext).addFragment(setupFragment);
                    }
                }
            }

            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                }
                if(typeValue == 1)
                {
                    BaggageArrivalNoticeSetUpFragment setupFragment = new BaggageArrivalNoticeSetUpFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("strDate","");
                    bundle.putString("flightNo","");
                    bundle.putBoolean("isModify",true);
                    setupFragment.setArguments(bundle);
                    ((MainActivity)mContext).addFragment(setupFragment);
                }
            }
        });
    }

    /**
     * First link of the load chain. It stores the tag color mapping as Gson JSON in shared
     * preferences and only then calls getTagList with the same marker. A non-zero status or a
     * failure only closes the loading dialog, so the tag list is not loaded.
     */
    private void getTagColorMapping(String from)
    {
        try {
            ((MainActivity)mContext).showLoadingDialog();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/tagColorCodeMapping";
        ApiClient.getClient().create(ApiInterface.class).BAGGAGE_GET_COLOR_MAPPING(url).enqueue(new Callback<BaggageColorMappingObject>()
        {
            @Override
            public void onResponse(Call<BaggageColorMappingObject> call, Response<BaggageColorMappingObject> response)
            {
                try
                {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                BaggageColorMappingObject bean = null;
                try
                {
                    bean = response.body();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }


                // The mapping is saved before the list loads, so list rows can read the current
                // colors from shared preferences.
                if(bean != null && bean.getStatus() == 0)
                {
                    Gson gson = new Gson();
                    SharedPreferencesUtils.setBaggageListColorMapping(mContext,gson.toJson(bean));
                    getTagList(from);
                }
            }

            @Override
            public void onFailure(Call<BaggageColorMappingObject> call, Throwable t)
            {
                try
                {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the scanner to add a baggage tag, passing the type, a verification step and the
     * account email. The scanner's cached edit data and scan list are cleared first so an earlier
     * session does not carry over. This fragment is set as the scanner's target with request code
     * 1.
     */
    public void toScanBaggageFragment()
    {
        //清除缓存
        SharedPreferencesUtils.setBaggageScanDataEdit(mContext,"");
        SharedPreferencesUtils.setBaggageScanDataList(mContext,new ArrayList<>());

        Bundle bundle = new Bundle();
        bundle.putString("type", "Baggage");
        bundle.putString("verificationType", "Second");
        // Needs a loaded mBean result; this is reached from getTagList after a successful
        // response.
        bundle.putString("email", mBean.getResult().getEmail());
        ScannerFragment scannerFragment = new ScannerFragment();
        scannerFragment.setArguments(bundle);
        scannerFragment.setTargetFragment(this,1);
        ((MainActivity)mContext).addFragment(scannerFragment);
    }

    @Override
    protected int setShowBottomBarIndex()
    {
        // Index of the bottom bar tab highlighted for this screen.
        return 3;
    }

}
