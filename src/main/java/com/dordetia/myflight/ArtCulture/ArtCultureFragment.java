/*
 * Shows the art-and-culture list and refetches its data from the map SDK on every resume, parsing
 * the JSON into a static list and giving that list's first group to the adapter. Tapping any row
 * except the first opens ArtCultureDetailFragment with the row position as "numItem", and the
 * detail screen then reads the same static list. A loading dialog is shown while the fetch is
 * pending and is closed when the response arrives.
 */
package com.dordetia.myflight.ArtCulture;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.ArtCultureObject;
import com.fensara.mapsdk.external.JSONResponseCallback;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ArtCultureFragment extends _AbstractFragment{
    View rootView;
    ListView listview;
    ArtCultureListAdapter artCultureListAdapter;
    /**
     * Shared with ArtCultureDetailFragment, which indexes into it when it gets no list of its own;
     * each fetch replaces it.
     */
    public static ArrayList<ArtCultureObject.ArtCultureDetailObject> list;
    boolean shouldShowBackButton = false;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_ART_CULT;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_art_culture, container, false);
        findView(rootView);

        try{
            // Callers can set "showBackArrow" to have onResume show a back arrow; without
            // arguments the default false is kept.
            shouldShowBackButton = getArguments().getBoolean("showBackArrow", false);
        }catch (Exception e){}


        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ART_LIST);

        return rootView;

    }

    public void findView(View view){
        listview = view.findViewById(R.id.lv_fragment_art_culture);
        // The adapter starts with no data and is filled when the fetch in onResume returns.
        artCultureListAdapter = new ArtCultureListAdapter(getActivity(), null);
        listview.setAdapter(artCultureListAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row 0 never opens a detail; the detail screen subtracts one from "numItem", so
                // row 1 shows child 0.
                if(position!=0){
                    ArtCultureDetailFragment artCultureDetailFragment = new ArtCultureDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("numItem", position);
                    artCultureDetailFragment.setArguments(bundle);
                    addFragment(artCultureDetailFragment);
                }
            }
        });
    }

    public void addFragment(Fragment fragment){
        ((MainActivity)getActivity()).addFragment(fragment);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(shouldShowBackButton) {
            ((MainActivity) getActivity()).setTopToolBarBackArrow();
        }
        ((MainActivity) getActivity()).showLoadingDialog();
        PMPMapSDK.getArtAndCultureDataAsync(new JSONResponseCallback() {
            @Override
            public void onJSONResponse(String responseJSON) {
                try{
                    ((MainActivity) getActivity()).closeLoadingDialog();
                }catch(Exception e){}
                Type type = new TypeToken<ArrayList<ArtCultureObject.ArtCultureDetailObject>>() {}.getType();
                Gson gson = new Gson();
                list = gson.fromJson(responseJSON, type);
                // A null or empty result leaves the adapter showing whatever it had before.
                if(list!=null && !list.isEmpty()) {
                    artCultureListAdapter.updateList(list.get(0));
                }
            }
        });

    }
}
