/*
 * Shows the entry screen for baggage arrival notices, with three links that open the terms screen
 * for a new registration, the welcome-back screen for existing users, or the how-to-use guide.
 * While the view is built, it also fetches the tag colour mapping from the CMS in the background.
 * On a status-0 reply it stores that mapping as JSON in shared preferences for the baggage list,
 * and the screen itself never reads it. The bottom image is loaded with Glide, and its drawable is
 * cleared again in onDestroy.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageColorMappingObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaggageArrivalFirstUseFragment extends _AbstractFragment {
    View V;
    Context mContext;
    RelativeLayout ll_all;
    TextView txt_title, txt_remark1, txt_remark2;
    TextView txt_register_new, txt_register_already, txt_how_to_use;
    ImageView img_bottom;

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_BACK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_baggage_arrival_notice_first, container, false);
        // mContext has to be set before findView, because changeViewSize receives it there; the
        // click handlers also cast it to MainActivity, so the host activity must be one.
        mContext = getActivity();
        findView(V);

        setListener();
        getTagColorMapping();

        return V;
    }

    private void setListener() {
        txt_register_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Of the three links, only this one hands arguments to the screen it opens.
                Bundle args = new Bundle();
                args.putBoolean("isSettingPage", false);
                BaggageTermsFragment newFragment = new BaggageTermsFragment();
                newFragment.setArguments(args);
                ((MainActivity) mContext).addFragment(newFragment);
            }
        });

        txt_register_already.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).addFragment(new BaggageArrivalWelcomeBackFragment());
            }
        });

        txt_how_to_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two links, this one adds its screen with the current fragment
                // hidden, and only after checking mContext for null.
                if (mContext != null) {
                    ((MainActivity) mContext).addFragmentWithHideCurrentFragment(new BaggageArrivalHowToUseFragment());
                }
            }
        });
    }

    private void findView(View V) {
        ll_all = V.findViewById(R.id.ll_all);
        txt_title = V.findViewById(R.id.txt_title);
        txt_remark1 = V.findViewById(R.id.txt_remark1);
        txt_remark2 = V.findViewById(R.id.txt_remark2);
        txt_register_new = V.findViewById(R.id.txt_register_new);
        txt_register_already = V.findViewById(R.id.txt_register_already);
        txt_how_to_use = V.findViewById(R.id.txt_how_to_use);
        img_bottom = V.findViewById(R.id.img_bottom);

        // Glide.with(this) ties the image load to this fragment's lifecycle, so a pending load
        // stops along with the fragment.
        Glide.with(this).load(R.drawable.baggage_bottom_first).into(img_bottom);


        CommonHKIA.changeViewSize(mContext, ll_all);
    }


    /**
     * The request runs without a loading dialog, and nothing on this screen waits for it; its only
     * effect is the write to shared preferences.
     */
    private void getTagColorMapping() {
        //Get color code mapping from the latest CMS
        String actual_url = Environment.DOMAIN_API_CMS() + "api/baggage/tagColorCodeMapping";
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        Call<BaggageColorMappingObject> call = service.BAGGAGE_GET_COLOR_MAPPING(actual_url);
        call.enqueue(new Callback<BaggageColorMappingObject>() {
            @Override
            public void onResponse(Call<BaggageColorMappingObject> call, Response<BaggageColorMappingObject> response) {
                // body() is read inside a try, so any exception leaves object null and the reply
                // is ignored. Only status 0 counts as success: a null body or, for example, status
                // 1 skips the save and leaves the stored mapping as it was.
                BaggageColorMappingObject object = null;
                try {
                    object = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (object != null && object.getStatus() == 0) {

                    //Save color code mapping for the baggage list

                    SharedPreferencesUtils.setBaggageListColorMapping(mContext, new Gson().toJson(object));
                }
            }

            // A failed request writes nothing, so any mapping stored earlier stays in shared
            // preferences.
            @Override
            public void onFailure(Call<BaggageColorMappingObject> call, Throwable t) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // img_bottom is still null if onCreateView never ran, so the check skips clearing a view
        // that was never found.
        if (img_bottom != null) {
            LayoutUtils.clearImageViewDrawable(img_bottom);
        }
        super.onDestroy();
    }
}
