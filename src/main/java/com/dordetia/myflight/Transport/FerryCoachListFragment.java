/*
 * Shows a list of ferry or coach routes for one travel direction (arrival or departure) and lets
 * the user open a route's detail page or an info page for the transport type. The Transport
 * argument selects ferry or coach and the date picker selects the day. Each list or detail fetch
 * is an asynchronous Retrofit call made through the hosting MainActivity's apiInterface. Responses
 * are cached in the ferry and coach fields, which the adapters, date-change callback and keyword
 * filter all read. In keyword-search mode, the shared CoreData.FLIGHT_HISTORY_SEARCH_WORD is
 * applied once to the top bar and the list, then cleared.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.DatePickerLayout;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.CommonUI.WebDetailFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.CoachDetailResponseObject;
import com.dordetia.myflight.Utils.object.CoachFerryMoreReponseObject;
import com.dordetia.myflight.Utils.object.CoachSearchResponseObject;
import com.dordetia.myflight.Utils.object.FerryDetailResponseObject;
import com.dordetia.myflight.Utils.object.FerrySearchResponseObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FerryCoachListFragment extends _AbstractFragment {

    /**
     * Inflated once and kept, so later onCreateView calls return the same view tree with its
     * adapters and state intact.
     */
    View rootView;

    /**
     * Read from the Transport argument. The code checks for "Ferry", "Coach", "Ferry_search" and
     * "Coach_search"; several branches send any unmatched value down the coach path.
     */
    String type="";

    CustomTextView noResultView;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    RecyclerItemClickListener recyclerItemClickListener;
    DatePickerLayout datePickerLayout;
    DatePickerLayout.OnDateChangeCallback onDateChangeCallback;
    RelativeLayout bottomRelativeLayout;
    IconFontTextView moreIcon;
    CustomTextView moreTextview;
    /**
     * Boxed value set in onCreateView and unboxed by the fetch methods and analytics branches, so
     * it must be read from the arguments before those run without a throw.
     */
    Boolean isArrive;

    /**
     * Last list response for each transport. A null value means not loaded, and several paths set
     * one of them to null right before refetching.
     */
    FerrySearchResponseObject ferry;
    CoachSearchResponseObject coach;

    Context context;
    /**
     * Keyword-search mode. When false, filterWord does nothing and the pending history word is
     * never applied.
     */
    boolean enableSearch;
    String tempKeyword="";
    /**
     * Date-picker position. It defaults to 1 and is only overwritten from the arguments in search
     * mode. Fetches send position minus one to DateUtils, so position 1 means offset 0.
     */
    int date = 1;

    FerryKeywordSearchAdapter ferryListAdapter;
    CoachKeywordSearchAdapter coachListAdapter;

    /**
     * Maps type to a top-bar constant. Any value other than the three named ones, including
     * "Coach_search" or the empty default before onCreateView, gives the coach keyword-search bar.
     */
    @Override
    protected int setTopToolBar() {
        if (type.equals("Ferry")){
            return CoreData.TOPBAR_FERRY_SEARCH;
        }else if(type.equals("Coach")) {
            return CoreData.TOPBAR_COACH_SEARCH;
        }else{
            if (type.equals("Ferry_search")){
                return CoreData.TOPBAR_FERRY_KEYWORD_SEARCH;
            }else{
                return CoreData.TOPBAR_COACH_KEYWORD_SEARCH;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    /**
     * Each time the fragment becomes visible, it drops the cached response for its transport and
     * reloads the list. Any exception in this path, such as fields not yet set from the arguments,
     * is swallowed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                if(type.equals("Ferry")||type.equals("Ferry_search")){
                    ferry = null;
                    getFerryList();

                }else if (type.equals("Coach") || type.equals("Coach_search")){
                    coach = null;
                    getCoachList();
                }
            }
        }catch (Exception e){}
    }

    /**
     * In search mode, consumes the shared history search word once: it puts the word in the top
     * bar, filters the adapters, then clears it so a later resume or fetch does not reapply it.
     * The top bar gets focus on every resume in search mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(enableSearch){
            if(!CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()){
                ((MainActivity)getActivity()).et_top_bar.setText( CoreData.FLIGHT_HISTORY_SEARCH_WORD);
                filterWord( CoreData.FLIGHT_HISTORY_SEARCH_WORD);
                CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";

                try {
                    ((MainActivity)getActivity()).et_top_bar.CustomSetSelection();
                }catch (Exception e){}

            }
            ((MainActivity)getActivity()).et_top_bar.requestFocus();
        }

    }

    /**
     * The ferry and coach responses are stored only when non-null. onCreateView reads them and the
     * date back only in search mode, so outside search mode they are ignored and the date stays at
     * its default of 1.
     */
    public static FerryCoachListFragment newInstance(boolean isArrive, boolean enableSearch, String Transport, int date,@Nullable FerrySearchResponseObject ferry, @Nullable CoachSearchResponseObject coach) {

        FerryCoachListFragment fragment = new FerryCoachListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableSearch",enableSearch);
        bundle.putString("Transport", Transport);
        if(ferry!=null){
            bundle.putParcelable("ferry",ferry);
        }
        if(coach!=null){
            bundle.putParcelable("coach",coach);
        }
        bundle.putInt("date",date);
        bundle.putBoolean("isArrive",isArrive);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The first call inflates the layout and reads the arguments. Later calls detach the
        // cached view from its previous parent, because a view can be attached to only one parent
        // and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ferry_coach_list, container, false);

            Bundle bundle = getArguments();
            isArrive = bundle.getBoolean("isArrive");
            type = bundle.getString("Transport");

            enableSearch = bundle.getBoolean("enableSearch");
            if(enableSearch){
                ferry = bundle.getParcelable("ferry");
                coach = bundle.getParcelable("coach");
                date = bundle.getInt("date");
            }

            // Only the departure instance fetches here. An arrival instance loads when
            // setUserVisibleHint reports it visible. A response passed in through the arguments
            // also skips the fetch.
            if(!isArrive){
                if (type.equals("Ferry")||type.equals("Ferry_search")){
                    if(ferry==null){
                        getFerryList();
                    }

                }else if(type.equals("Coach_search") || type.equals("Coach")){
                    if(coach==null){
                        getCoachList();
                    }

                }
            }

            // context must be assigned before findView, which uses it for the adapters, resources
            // and colours.
            context = rootView.getContext();
            findView(rootView);


        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Stores the keyword and passes it to whichever adapters exist. Before findView creates them,
     * only tempKeyword changes.
     */
    public void filterWord(String filterTxt){
        if(enableSearch) {
            tempKeyword = filterTxt;
            if (ferryListAdapter != null) {
                ferryListAdapter.filterList(tempKeyword);
            }
            if (coachListAdapter != null) {
                coachListAdapter.filterList(tempKeyword);
            }
        }
    }

    /**
     * Binds the views and picks the picker style and adapter for the transport type. It then wires
     * the row clicks, the date-change callback and the "more" button, and in search mode hides
     * that button.
     */
    public void findView(View rootView){
        recyclerView = rootView.findViewById(R.id.lv_fragment_ferry_coach);
        datePickerLayout = rootView.findViewById(R.id.dpl_fragment_ferry_coach);
        bottomRelativeLayout = rootView.findViewById(R.id.rl_fragment_ferry_coach_more);
        moreIcon = rootView.findViewById(R.id.iv_fragment_ferry_coach_more);
        moreTextview = rootView.findViewById(R.id.tv_fragment_ferry_coach_more);
        noResultView = rootView.findViewById(R.id.tv_fragment_keyword_ferry);

        moreIcon.setText(R.string.icon_3_dot_horizontal);


        linearLayoutManager = new LinearLayoutManager(getActivity());

        if (type.equals("Ferry")||type.equals("Ferry_search")){
            datePickerLayout.setupLayout(CoreData.DATE_PICKER_FERRY);
            // The adapter starts with the pre-loaded routes or null, and is given this fragment
            // and the search flag. Data from a later fetch reaches it through updateList.
            ferryListAdapter = new FerryKeywordSearchAdapter(context,ferry==null?null:ferry.result.routes, LocaleManger.getCurrentLanguage(context,0), this, isArrive, enableSearch);
            recyclerView.setAdapter(ferryListAdapter);

        }else if(type.equals("Coach") || type.equals("Coach_search")){
            datePickerLayout.setupLayout(CoreData.DATE_PICKER_COACH);
            coachListAdapter = new CoachKeywordSearchAdapter(context,coach==null?null:coach.result.routes,LocaleManger.getCurrentLanguage(context,0),this,isArrive, enableSearch);
            recyclerView.setAdapter(coachListAdapter);
            // Only the coach branch restyles the more button orange and changes its text. The
            // ferry branch keeps the layout's own styling.
            bottomRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.background_rounded_rect_no_stroke_orange));
            moreIcon.setTextColor(context.getResources().getColor(R.color.coach_orange));
            moreTextview.setTextColor(context.getResources().getColor(R.color.coach_orange));
            moreTextview.setText(context.getResources().getString(R.string.transport_coach_more));

        }

        recyclerView.setLayoutManager(linearLayoutManager);
        // A tap looks up the route at the tapped position through the matching adapter and
        // requests its detail by route id. A missing adapter or a null item makes the tap do
        // nothing.
        recyclerItemClickListener = new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (type.equals("Ferry")||type.equals("Ferry_search")){
                    if (ferryListAdapter==null){return;}

                    FerrySearchResponseObject.Routes responseRoute = ferryListAdapter.getItemFromList(position);
                    if(responseRoute!=null){
                        getFerryDetail(responseRoute.id);
                    }

                }else{
                    if(coachListAdapter==null){return;}

                    CoachSearchResponseObject.Routes responseRoute = coachListAdapter.getItemFromList(position);
                    if(responseRoute!=null){
                        getCocahDetail(responseRoute.id);
                    }

                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        recyclerView.addOnItemTouchListener(recyclerItemClickListener);

        // A new day reloads the list for the current transport and logs an analytics event that
        // tells arrival from departure.
        onDateChangeCallback = new DatePickerLayout.OnDateChangeCallback() {
            @Override
            public void onDateChange(int dayInterval) {
                if(type.equals("Coach") || type.equals("Coach_search")) {
                    ferry = null;
                    getCoachList();

                    if (isArrive) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MAIN_COACH_ARR_TAB_DATE);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MAIN_COACH_DEP_TAB_DATE);
                    }

                }else{
                    coach = null;
                    getFerryList();
                    if (isArrive) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_TABDATE);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_DEP_TABDATE);
                    }
                }

            }
        };

        // The stored date is selected before the change listener is registered, so this initial
        // selection happens with no callback yet attached.
        datePickerLayout.selectDate(date);
        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);
        bottomRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the exact "Ferry" type asks for "ferry_transfer". Every other type,
                // "Ferry_search" included, asks for "coach_mainland".
                if(type.equals("Ferry")){
                    getTransportMoreContent("ferry_transfer");
                }else{
                    getTransportMoreContent("coach_mainland");
                }

            }
        });

        // In search mode the more button is removed from layout with GONE and the list's padding
        // is set to zero.
        if(enableSearch){
            bottomRelativeLayout.setVisibility(View.GONE);
            recyclerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Requests CMS content for the given key and current language, then opens it in a
     * WebDetailFragment. The loading dialog shown here is closed in whichever callback runs.
     */
    public void getTransportMoreContent(final String key){
        ((MainActivity)getActivity()).showLoadingDialog();
        Map<String, String> fields = new HashMap<>();
        fields.put("key", key);
        fields.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        String url = Environment.DOMAIN_API_CMS()+"api/getLocalTransport";

        Call<CoachFerryMoreReponseObject> call = ((MainActivity)(getActivity())).apiInterface.GET_TRANSPORT_MORE(url, fields);
        call.enqueue(new Callback<CoachFerryMoreReponseObject>() {
            @Override
            public void onResponse(Call<CoachFerryMoreReponseObject> call, Response<CoachFerryMoreReponseObject> response) {
                // The callback can arrive after the fragment has left its activity, so all UI work
                // is skipped unless notFinish() and isAdded() both hold. In that case the loading
                // dialog is not closed by this fragment.
                if(notFinish() && isAdded()){
                    ((MainActivity)getActivity()).closeLoadingDialog();

                    // A missing body or result is reported with the same network-error dialog as a
                    // failed call.
                    if(response.body()==null || response.body().result==null){
                        ((MainActivity) getActivity()).showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
                        return;
                    }
                    WebDetailFragment webDetailFragment = new WebDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("web_detail_title",response.body().result.title);
                    bundle.putString("web_detail_html",response.body().result.detail);
                    bundle.putString("web_detail_image",response.body().result.image);

                    // Both branches overwrite the title taken from the response with a localised
                    // string and set a colour name for the detail page: green for ferry, orange
                    // for anything else.
                    if(key.equals("ferry_transfer")){
                        bundle.putString("color","green");
                        bundle.putString("web_detail_title", context.getString(R.string.transport_ferry_more_title));
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_OUR_SERVICE);
                        if(isArrive){
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_ABT_OUR_FERRY_SERVICE);
                        }else{
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_DEP_ABT_OUR_FERRY_SERVICE);
                        }
                    }else{
                        bundle.putString("color","orange");
                        bundle.putString("web_detail_title", context.getString(R.string.transport_coach_more_title));
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_OUR_SERVICE);
                        if(isArrive){
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MAIN_COACH_ARR_ABT_OUR_COACH_SERVICE);
                        }else{
                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MAIN_COACH_DEP_ABT_OUR_COACH_SERVICE);
                        }
                    }
                    // Passes the left_btn flag as 1 to the detail fragment through its arguments.
                    bundle.putInt("left_btn",1);
                    webDetailFragment.setArguments(bundle);

                    if(context!=null){
                        ((MainActivity) getActivity()).addFragmentWithHideCurrentFragment(webDetailFragment);
                    }

                }
            }

            @Override
            public void onFailure(Call<CoachFerryMoreReponseObject> call, Throwable t) {

                if(notFinish() && isAdded()){
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
                }

            }
        });




    }

    /**
     * Fetches one ferry route's detail by id and language, with no date sent. A non-null body
     * opens the detail page and anything else shows the network-error dialog.
     */
    public void getFerryDetail(String id){
        ((MainActivity)getActivity()).showLoadingDialog();
        Map<String, String> fields = new HashMap<>();
        fields.put("id", id);
        fields.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        String url = Environment.DOMAIN_API_CMS()+"api/getFerryDetail";

        Call<FerryDetailResponseObject> call = ((MainActivity)(getActivity())).apiInterface.GET_FERRY_DETAIL(url, fields);
        call.enqueue(new Callback<FerryDetailResponseObject>() {
            @Override
            public void onResponse(Call<FerryDetailResponseObject> call, Response<FerryDetailResponseObject> response) {

                if(notFinish() && isAdded()){
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    if(response.body()!=null){
                        gotoFerryDetail(response.body());
                    }else{
                        ((MainActivity) getActivity()).showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
                    }
                }

            }

            @Override
            public void onFailure(Call<FerryDetailResponseObject> call, Throwable t) {
                if(notFinish() && isAdded()){
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
                }
            }
        });



    }

    /**
     * The response is passed as a Gson JSON string under the key "FerryDetailResponseObject",
     * which the reader must use exactly. The date string comes from the picker position minus one,
     * so position 1 gives offset 0.
     */
    public void gotoFerryDetail(FerryDetailResponseObject ferryDetailResponseObject){
        FerryDetailFragment ferryDetailFragment = new FerryDetailFragment();
        Bundle bundle = new Bundle();

        bundle.putString("FerryDetailResponseObject",new Gson().toJson(ferryDetailResponseObject));
        bundle.putString("date", DateUtils.getFullDateAsAString(datePickerLayout.getCurrentPosition()-1,context));
        // Any exception from setArguments is swallowed, and the fragment is then added regardless.
        try{
        ferryDetailFragment.setArguments(bundle);}catch (Exception e){}
        if(getActivity()!=null){
            ((MainActivity) getActivity()).addFragmentWithHideCurrentFragment(ferryDetailFragment);
        }

        if(isArrive){
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_ARR_LIST);
        }else{
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_DEP_LIST);
        }
    }



    /**
     * Mirrors gotoFerryDetail, but the key here starts with a lowercase c
     * ("coachDetailResponseObject").
     */
    public void gotoCoachDetail(CoachDetailResponseObject coachDetailResponseObject){
        CoachDetailFragment coachDetailFragment = new CoachDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("coachDetailResponseObject",new Gson().toJson(coachDetailResponseObject));
        bundle.putString("date", DateUtils.getFullDateAsAString(datePickerLayout.getCurrentPosition()-1,context));
        coachDetailFragment.setArguments(bundle);
        if(getActivity()!=null){
            ((MainActivity) getActivity()).addFragmentWithHideCurrentFragment(coachDetailFragment);
        }

        if(isArrive){
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MAIN_COACH_ARR_LIST);
        }else{
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MAIN_COACH_DEP_LIST);
        }

    }


    /**
     * Requests ferry routes for arrival ("a") or departure ("d") in the current language. Unlike
     * getCoachList, it sends no date.
     */
    public void getFerryList(){
        ((MainActivity)getActivity()).showLoadingDialog();
        Map<String, String> fields = new HashMap<>();
        fields.put("type", isArrive?"a":"d");
        fields.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        String url = Environment.DOMAIN_API_CMS()+"api/getFerrySearch";

        Call<FerrySearchResponseObject> call = ((MainActivity)(getActivity())).apiInterface.GET_FERRY_SEARCH(url, fields);
        call.enqueue(new Callback<FerrySearchResponseObject>() {
            @Override
            public void onResponse(Call<FerrySearchResponseObject> call, Response<FerrySearchResponseObject> response) {

                if(notFinish() && isAdded()){
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    // The body is cached even when it is null, so a failed parse leaves ferry
                    // null, and toKeywordSearchFragment then does nothing for ferry.
                    ferry = response.body();
                    if(ferry!=null && ferry.result!=null && ferry.result.routes!=null){

                        // A pending history word is applied once and cleared, and the routes are
                        // then loaded into the adapter unsorted and unscrolled. Otherwise
                        // getClosestFerry loads them and scrolls.
                        if(enableSearch && !CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()){
                            ((MainActivity)getActivity()).et_top_bar.setText( CoreData.FLIGHT_HISTORY_SEARCH_WORD);
                            filterWord( CoreData.FLIGHT_HISTORY_SEARCH_WORD);
                            CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
                            if(ferryListAdapter==null){
                                // If findView has not created the adapter yet, one is built here
                                // with the base class's mContext and set on the list.
                                ferryListAdapter = new FerryKeywordSearchAdapter(mContext,ferry==null?null:ferry.result.routes, LocaleManger.getCurrentLanguage(context,0), FerryCoachListFragment.this,isArrive, enableSearch);
                                recyclerView.setAdapter(ferryListAdapter);
                            }else{
                                ferryListAdapter.updateList(ferry.result.routes);
                            }

                            try {
                                ((MainActivity)getActivity()).et_top_bar.CustomSetSelection();
                            }catch (Exception e){}
                            ((MainActivity)getActivity()).et_top_bar.requestFocus();
                        }else{
                            getClosestFerry();

                        }

                    }else{
                        ((MainActivity)getActivity()).showOneBtnDialog(mContext.getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                    }
                }
            }
            @Override
            public void onFailure(Call<FerrySearchResponseObject> call, Throwable t) {
                if(notFinish() && isAdded()){
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    ((MainActivity)getActivity()).showOneBtnDialog(mContext.getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                }
            }
        });
    }


    /**
     * Fetches one coach route's detail by id. The day offset is added only once the date picker
     * exists.
     */
    public void getCocahDetail(String id){
        ((MainActivity)getActivity()).showLoadingDialog();
        Map<String, String> fields = new HashMap<>();
        fields.put("id", id);
        fields.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        if(datePickerLayout!=null){
            fields.put("date", DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition()-1));
        }
        String url = Environment.DOMAIN_API_CMS()+"api/getCoachDetail";

        Call<CoachDetailResponseObject> call = ((MainActivity)(getActivity())).apiInterface.GET_COACH_DETAIL(url, fields);
        call.enqueue(new Callback<CoachDetailResponseObject>() {
            @Override
            public void onResponse(Call<CoachDetailResponseObject> call, Response<CoachDetailResponseObject> response) {

                if(notFinish() && isAdded()){
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    if(response.body()!=null){
                        gotoCoachDetail(response.body());
                    }else{
                        ((MainActivity) getActivity()).showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
                    }
                }

            }

            @Override
            public void onFailure(Call<CoachDetailResponseObject> call, Throwable t) {
                if(notFinish() && isAdded()){
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
                }
            }
        });



    }

    /**
     * Requests coach routes for the direction and the picker's day. Position minus one becomes the
     * yyyymmdd date, so position 3 sends the date two days after offset 0.
     */
    public void getCoachList(){
        ((MainActivity)getActivity()).showLoadingDialog();
        Map<String, String> fields = new HashMap<>();
        if(isArrive){
            fields.put("type", "a");
        }else{
            fields.put("type", "d");
        }
        fields.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        if(datePickerLayout!=null){
            fields.put("date", DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition()-1));
        }
        String url = Environment.DOMAIN_API_CMS()+"api/getCoachSearch";

        Call<CoachSearchResponseObject> call = ((MainActivity)(getActivity())).apiInterface.GET_COACH_SEARCH(url, fields);
        call.enqueue(new Callback<CoachSearchResponseObject>() {
            @Override
            public void onResponse(Call<CoachSearchResponseObject> call, Response<CoachSearchResponseObject> response) {

                if(notFinish() && isAdded()){
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    coach = response.body();
                    // Any missing layer of the response stops processing after showing the
                    // network-error dialog.
                    if(coach==null || coach.result==null || coach.result.routes==null){
                        ((MainActivity)getActivity()).showOneBtnDialog(getContext().getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                        return;
                    }

                    // With a pending history word, it fills the top bar, filters the adapter,
                    // clears the word and pushes the new routes into the existing coach adapter.
                    if(enableSearch && !CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()){
                        ((MainActivity)getActivity()).et_top_bar.setText( CoreData.FLIGHT_HISTORY_SEARCH_WORD);
                        filterWord( CoreData.FLIGHT_HISTORY_SEARCH_WORD);
                        CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
                        coachListAdapter.updateList(coach.result.routes);

                        try {
                            ((MainActivity)getActivity()).et_top_bar.CustomSetSelection();
                        }catch (Exception e){}
                        ((MainActivity)getActivity()).et_top_bar.requestFocus();

                    }else{
                        getClosestCoach();
                    }


                }

            }

            @Override
            public void onFailure(Call<CoachSearchResponseObject> call, Throwable t) {

                // Failure handling uses a try block instead of the notFinish() and isAdded() guard
                // used elsewhere. Any exception from a detached fragment is silently dropped.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity)getActivity()).showOneBtnDialog(getContext().getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                }catch (Exception e){}
            }
        });
    }

    /**
     * True hides the no-result text and false shows it. The list itself stays visible either way.
     */
    public void updateLayout(Boolean showList){
        if(showList){
            noResultView.setVisibility(View.GONE);
        }else{
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the coach adapter from the cached response and scrolls. The scroll target is chosen
     * by a route-by-route time check only when the picker is at position 1.
     */
    public void getClosestCoach(){
        int position = datePickerLayout.getCurrentPosition();

        if(position==1){
            int isPosition = 0;

            if(coachListAdapter!=null){

                // first route whose time has not passed yet, otherwise the last one
                for(int i = 0; i<coach.result.routes.size(); i++){

                    // For example, with 4 routes where only index 2 passes the check, the loop
                    // stops with isPosition 2. If none pass, it ends at 3, the last index. An
                    // empty list leaves 0.
                    if(DateUtils.compareTwoTime(coach.result.routes.get(i).time)){
                        isPosition = i;
                        break;
                    }
                    isPosition = i;
                }

                coachListAdapter.updateList(coach.result.routes);
                linearLayoutManager.scrollToPosition(isPosition);
            }

        }else{

            // Other days always start at the top of the list.
            if(coachListAdapter!=null){
                coachListAdapter.updateList(coach.result.routes);
                linearLayoutManager.scrollToPosition(0);
            }

        }
    }

    /**
     * Same scroll rule as getClosestCoach, but it uses DateUtils.compareTwoTimeWithOutSecond for
     * the time check.
     */
    public void getClosestFerry(){
        int position = datePickerLayout.getCurrentPosition();
        if(position==1){

            int isPosition = 0;

            if(ferryListAdapter!=null){

                // first route whose time has not passed yet, otherwise the last one
                for(int i = 0; i<ferry.result.routes.size(); i++){

                    if(DateUtils.compareTwoTimeWithOutSecond(ferry.result.routes.get(i).time)){
                        isPosition = i;
                        break;
                    }
                    isPosition = i;
                }

                ferryListAdapter.updateList(ferry.result.routes);
                linearLayoutManager.scrollToPosition(isPosition);
            }



        }else{

            // Outside position 1, the ferry list is reloaded and scrolled to the first row.
            if(ferryListAdapter!=null){
                ferryListAdapter.updateList(ferry.result.routes);
                linearLayoutManager.scrollToPosition(0);
            }



        }
    }

    /**
     * Opens the keyword-search screen for this transport with the picker's current position and
     * cached response. Ferry needs a loaded response first, while coach passes coach as is, even
     * when it is null.
     */
    public void toKeywordSearchFragment(){
        if(type.equals("Ferry")|| type.equals("Ferry_search")){
            if(ferry == null){return;}
            ((MainActivity) getActivity()).addFragment(FerryCoachSearchFragment.newInstance("Ferry_search", true,datePickerLayout.getCurrentPosition(), ferry, null));
        }else if(type.equals("Coach") || type.equals("Coach_search")){
            ((MainActivity) getActivity()).addFragment(FerryCoachSearchFragment.newInstance("Coach_search",true, datePickerLayout.getCurrentPosition(), null, coach));
        }
    }

    /**
     * Returns 3 as this screen's bottom-bar index.
     */
    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

}
