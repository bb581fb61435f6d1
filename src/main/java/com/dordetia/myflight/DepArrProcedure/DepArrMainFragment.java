/*
 * Lists guide entries fetched from the CMS endpoint "api/getInformation", with type
 * passenger_guide and the current language. onCreateView inflates the layout, findView sets up the
 * RecyclerView with an empty adapter and a click handler, and getDepArrData either reuses a cached
 * response or starts an async request whose result fills the adapter. Tapping a row opens
 * DepArrDetailFragment with that entry's title, HTML and image, through MainActivity. An optional
 * "showBackArrow" argument makes onResume show a back arrow.
 */
package com.dordetia.myflight.DepArrProcedure;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.DepArrResponseObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepArrMainFragment extends _AbstractFragment {

    View rootView;
    RecyclerView rv_list;
    DepArrMainAdapter depArrMainAdapter;
    LinearLayoutManager linearLayoutManager;
    Context mContext;
    /**
     * Holds the cached response: once set, a rebuilt view reuses it without a new request, and row
     * clicks read their entry from it.
     */
    DepArrResponseObject depArrResponseObject = null;

    /**
     * It is read from the arguments in onCreateView and applied in onResume, which runs after
     * onCreateView.
     */
    boolean shouldShowBackButton = false;
    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_DEPARR_MAIN;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // Set before onCreateView, so findView and getDepArrData can use it.
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(shouldShowBackButton){
            try {
                ((MainActivity)mContext).setTopToolBarBackArrow();
            }catch (Exception e){

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dep_arr_main,container,false);
        // findView must come first, because getDepArrData writes into the adapter that findView
        // creates.
        findView();
        getDepArrData();

        try {
            // Missing arguments throw here and leave the flag false.
            shouldShowBackButton = getArguments().getBoolean("showBackArrow",false);
        }catch (Exception e){

        }

        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_DEP_ARR_LIST);

        return rootView;
    }

    public void findView(){
        rv_list = rootView.findViewById(R.id.lv_deparr_list);
        linearLayoutManager = new LinearLayoutManager(mContext);
        // The adapter starts with a null list and shows zero rows until data arrives.
        depArrMainAdapter = new DepArrMainAdapter(mContext,null);
        rv_list.setAdapter(depArrMainAdapter);
        rv_list.setLayoutManager(linearLayoutManager);

        rv_list.addOnItemTouchListener(new RecyclerItemClickListener(mContext, rv_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_DEP_ARR_LIST_ACTION);
                Bundle bundle = new Bundle();
                // Rows exist only after depArrResponseObject is set, and the adapter holds this
                // same contents list, so the position indexes it directly.
                bundle.putString("deparr_det_title",depArrResponseObject.result.contents.get(position).title);
                bundle.putString("deparr_det_html",depArrResponseObject.result.contents.get(position).detail);
                bundle.putString("deparr_det_image",depArrResponseObject.result.contents.get(position).image);
                // Tells the detail fragment which toolbar to use through its "useInfo" key.
                bundle.putInt("useInfo",CoreData.TOPBAR_DEPARR_DET);
                DepArrDetailFragment fragment = new DepArrDetailFragment();
                fragment.setArguments(bundle);
                if(mContext != null)
                    ((MainActivity) mContext).addFragmentWithHideCurrentFragment(fragment);

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    public void getDepArrData(){
        // The cached path fills the list with no loading dialog and no request.
        if(depArrResponseObject != null){
            depArrMainAdapter.updateList(depArrResponseObject.result.contents);
            return;
        }

        // Without a context there is no activity to show the dialog or make the call, so nothing
        // is requested.
        if(mContext==null)
            return;

        try {
            ((MainActivity)mContext).showLoadingDialog();
        }catch (Exception e){

        }
        Map<String,String> params = new HashMap<>();
        params.put("type","passenger_guide");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext,0));
        String url = Environment.DOMAIN_API_CMS()+"api/getInformation";
        Call<DepArrResponseObject> call = ((MainActivity)mContext).apiInterface.GET_ARRDEP_LIST(url,params);
        call.enqueue(new Callback<DepArrResponseObject>() {
            @Override
            public void onResponse(Call<DepArrResponseObject> call, Response<DepArrResponseObject> response) {
                // The callback can arrive after the fragment is gone; UI work and caching happen
                // only while both checks pass.
                if(notFinish()  && isAdded()){
                    ((MainActivity)mContext).closeLoadingDialog();
                    // A null body or result leaves the list unchanged and depArrResponseObject
                    // null, so the next call to getDepArrData requests again.
                    if(response.body() != null && response.body().result != null){
                        depArrResponseObject = response.body();
                        depArrMainAdapter.updateList(depArrResponseObject.result.contents);

                    }
                }
            }

            @Override
            public void onFailure(Call<DepArrResponseObject> call, Throwable t) {
                // On failure the dialog closes and a one-button network message is shown; nothing
                // is cached, so a later call retries.
                if(notFinish() && isAdded()){
                    ((MainActivity)mContext).closeLoadingDialog();
                    ((MainActivity)mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config),
                            mContext.getString(R.string.confrim));
                }
            }
        });
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
