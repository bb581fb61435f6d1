/*
 * Shows the user's customizable menu entries, read from shared preferences, in a list that can be
 * reordered by dragging. When saveMenuSettingPirority is called, it saves the edited list and
 * sends it to the member API. If nothing changed, it only closes the screen. The adapter holds the
 * edited list, and it is compared with the stored list by string form. updateMenu turns the
 * entries into a JSON bubble list, shows a loading dialog, and closes the dialog and the fragment
 * after the call succeeds or fails.
 */
package com.dordetia.myflight.Home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BubbleEntity;
import com.dordetia.myflight.Utils.object.CustomizeMenuObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MenuSettingFragment extends _AbstractFragment {
    View V;
    ArrayList<CustomizeMenuObject> list;
    MenuSettingAdapter menuSettingAdapter;
    DynamicListView lv_menu;
    private int count = 0;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_HOME_MENU_SETTING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_menu_setting, container, false);
        list = SharedPreferencesUtils.getCustomizeMenuListNew(mContext);
        setView(V);
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_PERSONAL_DESKTOP);
        return V;
    }

    public void setView(View v) {
        lv_menu = (DynamicListView) v.findViewById(R.id.lv_menu_setting);
        menuSettingAdapter = new MenuSettingAdapter(mContext,list, PersonalizeMenuHelper.getNumberOfOnItem(getActivity()));
        lv_menu.setAdapter(menuSettingAdapter);
        lv_menu.enableDragAndDrop();
        // A drag starts only from the row's view with this id, so touches elsewhere on a row do
        // not begin a reorder.
        lv_menu.setDraggableManager(new TouchViewDraggableManager(R.id.iv_drag_item_menu_setting));
    }

    protected int setShowBottomBarIndex() {
        return -1;
    }

    public void saveMenuSettingPirority() {
        // update only when there is difference
        if (!SharedPreferencesUtils.getCustomizeMenuListNew(mContext).toString().equals(menuSettingAdapter.list.toString())) {
            // The new list is stored locally before the request, so the local order and switches
            // are kept even if the network call fails.
            SharedPreferencesUtils.setCustomizeMenuList(mContext,menuSettingAdapter.list);
            updateMenu();
        } else {
            if(notFinish() && isAdded()){
                ((MainActivity)getActivity()).removeTopFragment();
            }
        }
    }

    private void updateMenu() {
        // An empty list or a detached fragment sends no request. The screen is still closed if the
        // fragment is attached, so the user is not left on it.
        if (menuSettingAdapter.list == null || menuSettingAdapter.list.isEmpty() || !notFinish() || !isAdded()) {
            if(notFinish() && isAdded()) {
                ((MainActivity) getActivity()).removeTopFragment();
            }
            return;
        }
        Map<String, String> params = new HashMap<String, String>(); // parameter
        params.put("device_id", CoreData.INSTALLATION_ID);
        params.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        ((MainActivity)getActivity()).showLoadingDialog();
        List<BubbleEntity> bubblesInfo = new ArrayList<BubbleEntity>();
        for (CustomizeMenuObject object : menuSettingAdapter.list) {
            // Entries with an idx of zero or less are not sent. For example, idx values 3, 0 and 5
            // with isOn true, true and false give two bubbles: idx 3 with activate 1, and idx 5
            // with activate 0.
            if(object.idx > 0){
                BubbleEntity e = new BubbleEntity();
                e.setActivate(object.isOn ? 1 : 0);
                e.setIdx(object.idx);
                bubblesInfo.add(e);
            }
        }
        Gson gson = new Gson();
        params.put(
                "bubblesInfo",
                gson.toJson(bubblesInfo));

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/homePage/updateUserBubbles";
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<Boolean>> call = api.POST_UPDATE_MENU_DATA(url, CoreData.ACCESS_TOKEN, params);
        call.enqueue(new retrofit2.Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, Response<HttpResult<Boolean>> response) {
                // The response body is not read. Any reply, including an error status, just closes
                // the dialog and the screen.
                if(notFinish() && isAdded()) {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).removeTopFragment();
                }
            }
            @Override
            public void onFailure(Call<HttpResult<Boolean>> call, Throwable t) {
                // A failed call ends the same way as a response, so the loading dialog never stays
                // open.
                if(notFinish() && isAdded()) {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).removeTopFragment();
                }
            }
        });
    }
}
