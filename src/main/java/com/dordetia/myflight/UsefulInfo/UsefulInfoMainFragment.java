/*
 * Shows a list of useful-information entries fetched from the CMS API and opens a detail screen
 * for the entry that is tapped. The title and colour from the arguments are kept in static fields
 * and pushed to the host MainActivity's top toolbar whenever the fragment resumes or is shown
 * again. onCreateView inflates the layout, findView wires an empty adapter and the click listener,
 * and getDepArrData then fills the adapter. It uses the response this instance already holds, or
 * makes an asynchronous Retrofit call and shows a loading dialog until it answers.
 */
package com.dordetia.myflight.UsefulInfo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.DepArrProcedure.DepArrDetailFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.UsefulInfoResponseObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsefulInfoMainFragment extends _AbstractFragment {
    View V;

    RecyclerView rv_list;
    UsefulInfoMainAdapter usefulInfoMainAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * These are static, so every instance shares one title and one colour, and each onCreate that
     * finds arguments overwrites them for all instances.
     */
    public static String title = "";
    public static int color;
    UsefulInfoResponseObject usefulInfoResponseObject = null;

    public UsefulInfoMainFragment() {
        // Required empty public constructor
    }

    @Override
    protected int setTopToolBar() {
        LogUtils.debug("UsefulInfo", "setTopToolBar");
        return CoreData.TOPBAR_USEFUL_INFO;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                title = bundle.getString("useful_info_title");
            } catch (Exception e) {

            }
        }
        if (bundle != null) {
            try {
                // getInt returns 0 when the key is absent, and onResume and onHiddenChanged treat
                // 0 as meaning no colour is applied.
                color = bundle.getInt("useful_info_color");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug("UsefulInfo", "onStart!!");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("UsefulInfo", "onResume!!");
        Bundle bundle = getArguments();
        try {
            // An empty title or a zero colour means nothing is applied. Any exception, such as the
            // host not being a MainActivity, is swallowed, so the toolbar keeps its current state.
            if (!title.equals("")) {
                ((MainActivity) getActivity()).setTopToolBarTitle(title);
            }
        } catch (Exception e) {

        }
        try {
            if (color != 0) {
                ((MainActivity) getActivity()).setTopToolBarBackgroundColor(color);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_dep_arr_main, container, false);
        findView();
        // Must run after findView, because getDepArrData writes into the adapter that findView
        // creates.
        getDepArrData();

        return V;
    }

    public void findView() {
        rv_list = V.findViewById(R.id.lv_deparr_list);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Starts with a null list, so the adapter reports zero rows until the response arrives;
        // rows, and so clicks, only exist once usefulInfoResponseObject has been set.
        usefulInfoMainAdapter = new UsefulInfoMainAdapter(getActivity(), null);
        rv_list.setAdapter(usefulInfoMainAdapter);
        rv_list.setLayoutManager(linearLayoutManager);

        rv_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), rv_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The tapped position indexes the same contents list the adapter is showing, so
                // the title, HTML detail and image all belong to that row. They go to
                // DepArrDetailFragment together with a detail toolbar constant. That fragment is
                // added while this one is hidden, and onHiddenChanged restores the toolbar when
                // this one is shown again.
                bundle.putString("deparr_det_title",usefulInfoResponseObject.result.contents.get(position).title);
                bundle.putString("deparr_det_html",usefulInfoResponseObject.result.contents.get(position).detail);
                bundle.putString("deparr_det_image",usefulInfoResponseObject.result.contents.get(position).image);
                bundle.putInt("useInfo", CoreData.TOPBAR_USEFUL_INFO_DETAIL);
                DepArrDetailFragment depArrDetailFragment = new DepArrDetailFragment();
                depArrDetailFragment.setArguments(bundle);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).addFragmentWithHideCurrentFragment(depArrDetailFragment);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Applies the same title and colour rules as onResume, but only when the fragment becomes
        // visible again after being hidden.
        if (!hidden) {
            try {
                if (!title.equals("")) {
                    ((MainActivity) getActivity()).setTopToolBarTitle(title);
                }
            } catch (Exception e) {

            }
            try {
                if (color != 0) {
                    ((MainActivity) getActivity()).setTopToolBarBackgroundColor(color);
                }
            } catch (Exception e) {

            }
        }
    }

    public void getDepArrData() {
        // A response this instance already holds is reused when the view is recreated, so only the
        // first onCreateView of each instance goes to the network.
        if (usefulInfoResponseObject != null) {
            usefulInfoMainAdapter.updateList(usefulInfoResponseObject.result.contents);
            return;
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoadingDialog();
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "mainland_transport");
        params.put("lang", LocaleManger.getCurrentLanguage(getActivity(), 0));
        String url = Environment.DOMAIN_API_CMS() + "api/getInformation";

        Call<UsefulInfoResponseObject> call = ((MainActivity) getActivity()).apiInterface.GET_USEFULINFO_LIST(url, params);
        call.enqueue(new Callback<UsefulInfoResponseObject>() {
            @Override
            public void onResponse(Call<UsefulInfoResponseObject> call, Response<UsefulInfoResponseObject> response) {
                // The loading dialog is closed before the body is checked, so it also disappears
                // when the body is empty. Errors here, such as a detached activity, are ignored.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                }

                // error responses carry no body
                if (response.body() == null) {
                    return;
                }
                // Keeping the body lets later getDepArrData calls and item clicks use it without
                // another request.
                usefulInfoResponseObject = response.body();
                LogUtils.debug("DepArrMainFragment", response.body().toString());
                LogUtils.debug("depArrResponseObject.result.contents size: ", usefulInfoResponseObject.result.contents.size() + "");
                usefulInfoMainAdapter.updateList(usefulInfoResponseObject.result.contents);
            }

            @Override
            public void onFailure(Call<UsefulInfoResponseObject> call, Throwable t) {
                // On a network failure the loading dialog gives way to a one-button network
                // message. The adapter keeps whatever list it had, and no retry is made.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showOneBtnDialog(getString(R.string.msg_network_config), getString(R.string.confrim));
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
