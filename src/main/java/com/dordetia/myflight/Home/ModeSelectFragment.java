/*
 * Runs as soon as its view is created: it clears the first-launch flag, stores the home page mode
 * and adds HomeFragment as the base fragment. onCreateView always passes true, so the personalize
 * mode is the one saved.
 */
package com.dordetia.myflight.Home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

public class ModeSelectFragment extends _AbstractFragment {
    View V;
    VideoView videoView;
    @Override
    protected int setTopToolBar(){
        return CoreData.TOPBAR_HIDE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_select_mode, container, false);
        findView(V);
        // This is called inside onCreateView, so the home fragment is added before this fragment's
        // own view has been returned.
        savePerferenceAndgotoHome(true);
        return V;
    }
    public void findView(View V){
        videoView = (VideoView) V.findViewById(R.id.vv_fragment_select_mode);
    }

    public void savePerferenceAndgotoHome(boolean ispersonolize){
        // The first-launch flag is cleared whichever mode is chosen, so this step counts as done
        // for either branch.
        SharedPreferencesUtils.setFirstTimeOpenAfterInstallStatus(getActivity(),false);
        if(ispersonolize){
            SharedPreferencesUtils.setHomePageModeStatus(getActivity(), CoreData.mode_personalize);
        }else{
            SharedPreferencesUtils.setHomePageModeStatus(getActivity(), CoreData.mode_classic);
        }
        HomeFragment hoFrag = new HomeFragment();
        // getActivity is null once the fragment is detached. In that case the preferences are
        // still written, but no navigation happens.
        if(getActivity()!=null) ((MainActivity)getActivity()).addBaseFragment(hoFrag);
    }
    protected int setShowBottomBarIndex(){
        return -1;
    }
}
