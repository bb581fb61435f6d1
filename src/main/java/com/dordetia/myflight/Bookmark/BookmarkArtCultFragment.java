/*
 * Lists the art and culture items the user has bookmarked. On every resume it reads the saved ids
 * from FlightBookmarkDB, then fetches the full art and culture data from PMPMapSDK. It keeps the
 * children of the first returned element whose external_id is one of the saved ids, and shows them
 * through a BookmarkArtCultListAdapter. The saved ids must be loaded before the SDK response is
 * filtered, and getFavioriteObject does the two steps in that order. Tapping a row opens
 * ArtCultureDetailFragment with the whole fetched list and the row's position in it.
 */
package com.dordetia.myflight.Bookmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.ArtCulture.ArtCultureDetailFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.ArtCultureObject;
import com.fensara.mapsdk.external.JSONResponseCallback;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BookmarkArtCultFragment extends _AbstractFragment {
    /**
     * Full SDK result. Only element 0's child list is searched, and the whole list is passed on to
     * the detail screen.
     */
    ArrayList<ArtCultureObject.ArtCultureDetailObject> list;
    /**
     * Follows the order of the saved ids, since the outer loop walks savedListFromDb. For example,
     * saved [b, a] and children [a, b, c] give [b, a].
     */
    ArrayList<ArtCultureObject.ArtCultureDetailObject>  flitedList;
    ArrayList<String>  savedListFromDb;

    BookmarkArtCultListAdapter bookmarkArtCultListAdapter;
    ListView lv;
    CustomTextView no_result;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BOOKMARK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bookmark_art,container,false);
        lv = (ListView)v.findViewById(R.id.lv_fragment_bookmark_art);
        no_result =(CustomTextView)v.findViewById(R.id.tv_fragment_bookmark_art_no_result);

        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOOKMARK_ART);
        return v;
    }

    public void getArtListFromCP() {
        // The callback runs when the SDK answers. If Gson yields null, filtering is skipped and
        // the list view keeps what it showed before.
        PMPMapSDK.getArtAndCultureDataAsync(new JSONResponseCallback() {
            @Override
            public void onJSONResponse(String json) {
                Type type = new TypeToken<ArrayList<ArtCultureObject.ArtCultureDetailObject>>() {
                }.getType();
                list = new Gson().fromJson(json, type);

                                        if(list != null)
                            fliterList();

            }
        });
    }

    private void getFavioriteObject(){
        // Loaded before the request, so savedListFromDb is set by the time fliterList runs on the
        // response.
        savedListFromDb = FlightBookmarkDB.getMyArtFaviority(mContext);
        getArtListFromCP();

    }


    public void fliterList(){

        // The no-result view is shown until a match is found. With no saved ids an empty list is
        // set and the no-result view stays visible.
        no_result.setVisibility(View.VISIBLE);
        if(savedListFromDb.isEmpty()){
            flitedList = new ArrayList<>();
            updateLayout();
            return;
        }
        flitedList = new ArrayList<>();

        // The isEmpty check guards the list.get(0) calls below. An empty SDK result adds nothing,
        // and the no-result view stays visible.
        for (int i=0 ; i< savedListFromDb.size() && !list.isEmpty(); i++){
            for (int j=0; j < list.get(0).child.size();j++){
                if (list.get(0).child.get(j).external_id.equals(savedListFromDb.get(i))){
                    flitedList.add(list.get(0).child.get(j));
                    // Hidden on the first match; with no match it stays visible.
                    no_result.setVisibility(View.GONE);

                }
            }
        }
        updateLayout();

    }

    /**
     * Builds a new adapter on each call. The click listener reads list and flitedList only at
     * click time, so it always sees the latest filter result.
     */
    public void updateLayout(){
       try {
           bookmarkArtCultListAdapter = new BookmarkArtCultListAdapter(getActivity(),flitedList);
           lv.setAdapter(bookmarkArtCultListAdapter);
           bookmarkArtCultListAdapter.notifyDataSetChanged();

           lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOOKMARK_ART_LIST);

                   // Position of the tapped bookmark inside list.get(0).child. It stays 0 if no
                   // child's external_id matches.
                   int index = 0;
                   for(int i =0; i< list.get(0).child.size(); i++){
                       if(list.get(0).child.get(i).external_id.equals(flitedList.get(position).external_id)){
                          index = i;
                           break;
                       }

                   }

                   ArtCultureDetailFragment artCultureDetailFragment = new ArtCultureDetailFragment();
                   Bundle args = new Bundle();
                   // The detail fragment gets the full list as JSON plus the child index, not the
                   // single item.
                   args.putString("Object", new Gson().toJson(list));
                   args.putInt("indexFromBookmark", index);
                   artCultureDetailFragment.setArguments(args);
                   ((MainActivity)getActivity()).addFragment(artCultureDetailFragment);

               }
           });
       }catch (Exception e){

       }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so bookmarks added or removed on other screens appear here.
        getFavioriteObject();
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
