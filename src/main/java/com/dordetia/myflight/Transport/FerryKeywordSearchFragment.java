/*
 * Shows a keyword-searchable list of ferry routes and opens the detail page for a tapped route.
 * onCreateView reads the search response JSON, the date and the arrival flag from the arguments,
 * and findView builds the adapter with search enabled. Keywords arrive through filterWord, which
 * stores them in tempKeyword and runs the adapter's filter. A tap requests the route's detail from
 * the API and, on success, opens FerryDetailFragment after saving the keyword in
 * CoreData.FLIGHT_HISTORY_SEARCH_WORD, which onResume puts back into the top bar and the filter
 * when the page shows again.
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
import com.dordetia.myflight.Utils.object.FerryDetailResponseObject;
import com.dordetia.myflight.Utils.object.FerrySearchResponseObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FerryKeywordSearchFragment extends _AbstractFragment {
    CustomTextView noResultView;
    RecyclerView ferryListView;
    FerryKeywordSearchAdapter ferryKeywordSearchAdapter;
    View rootView;
    FerrySearchResponseObject ferrySearchResponseObject = null;
    /**
     * Static, so the value set by the latest onCreateView is shared by every instance of this
     * fragment.
     */
    public static Boolean isArrive;
    RecyclerItemClickListener recyclerItemClickListener;
    String date = null;
    LinearLayoutManager linearLayoutManager;
    /**
     * Last keyword passed to filterWord; it starts empty, which matches every route.
     */
    String tempKeyword = "";

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FERRY_KEYWORD_SEARCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved keyword is restored once: it is written to the top bar, re-applied to the list
        // and then cleared, so later resumes leave the list as it is.
        if (!CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()) {
            ((MainActivity) getActivity()).et_top_bar.setText(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            filterWord(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
            // Any exception from placing the cursor in the restored text is swallowed, so the
            // resume carries on to request focus.
            try {
                ((MainActivity) getActivity()).et_top_bar.CustomSetSelection();
            } catch (Exception e) {

            }
        }
        ((MainActivity) getActivity()).et_top_bar.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ferry_keyword_search, container, false);
        Gson gson = new Gson();
        // The routes arrive as a JSON string under "ferrySearchResponseObject" and are parsed back
        // with Gson; result.routes must be present because findView hands it straight to the
        // adapter.
        ferrySearchResponseObject = gson.fromJson(this.getArguments().getString("ferrySearchResponseObject"), FerrySearchResponseObject.class);

        date = getArguments().getString("date");
        isArrive = getArguments().getBoolean("isArrive");
        findView(rootView);
        return rootView;
    }

    public void findView(View view) {

        noResultView = (CustomTextView) view.findViewById(R.id.tv_fragment_keyword_ferry);
        ferryListView = (RecyclerView) view.findViewById(R.id.lv_fragment_keyword_ferry);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        ferryListView.setLayoutManager(linearLayoutManager);
        // The adapter reports results only to a FerryCoachListFragment; with none it still lists
        // and filters the routes, and the no-result text keeps its laid-out state.
        ferryKeywordSearchAdapter = new FerryKeywordSearchAdapter(getActivity(), ferrySearchResponseObject.result.routes, LocaleManger.getCurrentLanguage(getActivity(), 0), null, isArrive, true);
        ferryListView.setAdapter(ferryKeywordSearchAdapter);

        recyclerItemClickListener = new RecyclerItemClickListener(getActivity(), ferryListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's filtered list, so the route fetched is the
                // one currently shown at that row.
                getFerryDetail(ferryKeywordSearchAdapter.getItemFromList(position));

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });

        ferryListView.addOnItemTouchListener(recyclerItemClickListener);

    }

    public void filterWord(String term) {
        // Stored before filtering so that gotoFerryDetail can save the same keyword for the return
        // trip.
        this.tempKeyword = term;
        ferryKeywordSearchAdapter.filterList(term);

    }

    public void getFerryDetail(FerrySearchResponseObject.Routes result) {
        ((MainActivity) getActivity()).showLoadingDialog();
        Map<String, String> body = new HashMap<>();
        // The body sends the route id and the current language code so the detail comes back in
        // the language on screen.
        body.put("id", result.id);
        body.put("lang", LocaleManger.getCurrentLanguage(getActivity(), 0));
        final String reqURL = Environment.DOMAIN_API_CMS() + "api/getFerryDetail";

        Call<FerryDetailResponseObject> getCoachDetailCall = ((MainActivity) getActivity()).apiInterface.GET_FERRY_DETAIL(reqURL, body);

        getCoachDetailCall.enqueue(new Callback<FerryDetailResponseObject>() {
            @Override
            public void onResponse(Call<FerryDetailResponseObject> call, Response<FerryDetailResponseObject> response) {
                // getActivity returns null once the fragment is detached; the cast call would then
                // throw, which the empty catch absorbs.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {

                }
                // Non-success HTTP responses also arrive here; they show the error dialog instead.
                if (!response.isSuccessful()) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
                    }
                    return;
                }
                // Only a successful response reaches this point, and its parsed body is passed on
                // as the detail.
                gotoFerryDetail(response.body());

            }

            @Override
            public void onFailure(Call<FerryDetailResponseObject> call, Throwable t) {
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {

                }
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));

            }
        });

    }

    public void gotoFerryDetail(FerryDetailResponseObject ferryDetailResponseObject) {
        // Read back in onResume, so returning from the detail page restores the list with the same
        // keyword.
        CoreData.FLIGHT_HISTORY_SEARCH_WORD = tempKeyword;
        FerryDetailFragment ferryDetailFragment = new FerryDetailFragment();
        Bundle mBundle = new Bundle();
        Gson gson = new Gson();
        // The detail travels as JSON under "FerryDetailResponseObject", with the date passed on
        // unchanged.
        mBundle.putString("FerryDetailResponseObject", gson.toJson(ferryDetailResponseObject));
        mBundle.putString("date", date);
        ferryDetailFragment.setArguments(mBundle);
        ((MainActivity) getActivity()).addFragment(ferryDetailFragment);

    }


    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    /**
     * true hides the no-result text and false shows it.
     */
    public void updateLayout(Boolean isShown) {
        if (isShown) {
            noResultView.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.VISIBLE);
        }
    }
}
