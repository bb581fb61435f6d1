/*
 * Screen that lists coach routes from a search response and narrows them by keyword. onCreateView
 * reads the JSON-encoded response, the date and the arrival flag from the arguments, then findView
 * wires the list and a tap handler. filterWord stores the keyword and hands it to the adapter. A
 * tap fetches that route's detail with Retrofit and opens CoachDetailFragment. Before leaving, the
 * keyword is saved in CoreData.FLIGHT_HISTORY_SEARCH_WORD, so onResume can put it back in the top
 * bar and filter again.
 */
package com.dordetia.myflight.Transport;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.CoachDetailResponseObject;
import com.dordetia.myflight.Utils.object.CoachSearchResponseObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoachKeywordSearchFragment extends _AbstractFragment {

    View rootView;
    CoachSearchResponseObject coachSearchResponseObject = null;
    String date = null;
    CoachKeywordSearchAdapter coachKeywordSearchAdapter;
    RecyclerView ferryListView;
    LinearLayoutManager linearLayoutManager;
    RecyclerItemClickListener recyclerItemClickListener;
    CustomTextView noResultView;
    /**
     * Last keyword given to filterWord; saved when leaving for the detail screen.
     */
    String tempKeyword = "";
    /**
     * Static, so it is shared by every instance and overwritten by each onCreateView from its
     * arguments.
     */
    public static boolean isArrive = false;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_COACH_KEYWORD_SEARCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty saved keyword means we are returning from the detail screen. It is restored
        // once and then cleared, so a later resume does not filter again.
        if (!CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()) {
            ((MainActivity) getActivity()).et_top_bar.setText(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            filterWord(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
            // A failure while moving the text cursor is swallowed, since the keyword has already
            // been applied.
            try {
                ((MainActivity) getActivity()).et_top_bar.CustomSetSelection();
            } catch (Exception e){
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ferry_keyword_search, container, false);

        Gson gsonSplash = new Gson();
        // The arguments must carry these keys; the response arrives as a JSON string and Gson
        // rebuilds it into the object.
        coachSearchResponseObject = gsonSplash.fromJson(getArguments().getString("coachSearchResponseObject"), CoachSearchResponseObject.class);
        date = getArguments().getString("date");
        isArrive = getArguments().getBoolean("isArrive");

        ((MainActivity) getActivity()).et_top_bar.requestFocus();

        findView(rootView);

        return rootView;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    public void findView(View view) {
        noResultView = (CustomTextView)view.findViewById(R.id.tv_fragment_keyword_ferry);
        ferryListView = (RecyclerView) view.findViewById(R.id.lv_fragment_keyword_ferry);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        ferryListView.setLayoutManager(linearLayoutManager);
        // The list is bound to whatever coachKeywordSearchAdapter holds when findView runs.
        ferryListView.setAdapter(coachKeywordSearchAdapter);
        recyclerItemClickListener = new RecyclerItemClickListener(getActivity(), ferryListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is mapped to its route through the adapter's displayed list,
                // and that route's id is used for the detail request.
                getCoachDetail(coachKeywordSearchAdapter.getItemFromList(position).id);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        ferryListView.addOnItemTouchListener(recyclerItemClickListener);
    }

    public void filterWord(String word) {
        tempKeyword = word;
        coachKeywordSearchAdapter.filterList(word);
    }

    /**
     * Shows a loading dialog that both callbacks close. The request carries the route id, the
     * current language and the date taken from the arguments.
     */
    public void getCoachDetail(String companyId) {
        ((MainActivity) getActivity()).showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id", companyId);
        params.put("lang", LocaleManger.getCurrentLanguage(getActivity(), 0));
        params.put("date", date);

        String url = Environment.DOMAIN_API_CMS() + "api/getCoachDetail";
        Call<CoachDetailResponseObject> call = ((MainActivity) getActivity()).apiInterface.GET_COACH_DETAIL(url, params);
        call.enqueue(new Callback<CoachDetailResponseObject>() {
            @Override
            public void onResponse(Call<CoachDetailResponseObject> call, Response<CoachDetailResponseObject> response) {
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                }
                CoachDetailResponseObject result = response.body();
                // A non-2xx response shows the network dialog and stops. A 2xx response is passed
                // on even if its body is null.
                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
                    return;
                }
                gotoCoachDetail(result);
            }

            @Override
            public void onFailure(Call<CoachDetailResponseObject> call, Throwable t) {
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                }
                ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
            }
        });
    }

    public void gotoCoachDetail(CoachDetailResponseObject coachDetailResponseObject) {
        // Saved before navigating so onResume can restore the search on return.
        CoreData.FLIGHT_HISTORY_SEARCH_WORD = tempKeyword;

        CoachDetailFragment coachDetailFragment = new CoachDetailFragment();
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // The detail is passed as a JSON string, with the same date, for the detail screen to
        // decode.
        bundle.putString("coachDetailResponseObject", gson.toJson(coachDetailResponseObject));
        bundle.putString("date", date);
        coachDetailFragment.setArguments(bundle);
        ((MainActivity) getActivity()).addFragment(coachDetailFragment);
    }

    /**
     * true hides the no-result text and false shows it; the list itself is not touched.
     */
    public void updateLayout(Boolean isVisible){
        if (isVisible)
            noResultView.setVisibility(View.GONE);
        else
            noResultView.setVisibility(View.VISIBLE);
    }
}
