/*
 * Shows the how-to-use guide for baggage arrival notices: a list of counters and a banner, both
 * filled from the CMS getCounterList request sent when the view is created. The list adapter
 * starts on an empty placeholder result and is refilled through updateList. The banner is shown
 * and sized to the screen width only on a status-0 reply, and hidden otherwise. A loading dialog
 * on MainActivity opens before the request and closes in both callbacks, and the pending call is
 * kept so it can be cancelled when the view is destroyed.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.BaggageArrivalNotice.Adapter.BaggageArrivalHowToUseAdapter;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageCounterListObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaggageArrivalHowToUseFragment extends _AbstractFragment {
    View V;
    Context mContext;
    ListView lst_listView;
    ImageView img_banner;
    BaggageArrivalHowToUseAdapter mAdapter;
    /**
     * Placeholder whose result seeds the adapter before any server data arrives.
     */
    BaggageCounterListObject useObject = new BaggageCounterListObject();
    /**
     * Kept so onDestroyView can cancel a request that is still in flight.
     */
    Call<BaggageCounterListObject> counterCall;

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_HOWTOUSE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_baggage_arrival_notice_how_to_get, container, false);
        lst_listView = V.findViewById(R.id.lst_listView);

        mContext = getActivity();
        mAdapter = new BaggageArrivalHowToUseAdapter(mContext, useObject.getResult());
        lst_listView.setAdapter(mAdapter);
        img_banner = V.findViewById(R.id.img_banner);
        getCounterList();
        return V;
    }


    private void getCounterList() {
        // Showing the dialog is wrapped in a try so that a failure, such as a host that is not
        // MainActivity, does not stop the request from being sent.
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }


        String actual_url = Environment.DOMAIN_API_CMS() + "api/baggage/getCounterList";

        Map<String, String> params = new HashMap<String, String>();
        // The request sends the current language and the installation ID as query parameters.
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);

        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        Call<BaggageCounterListObject> call = service.BAGGAGE_GET_GETCOUNTERLIST(actual_url, params);
        counterCall = call;

        call.enqueue(new Callback<BaggageCounterListObject>() {

            @Override
            public void onResponse(Call<BaggageCounterListObject> call, Response<BaggageCounterListObject> response) {
                // The dialog is closed before the body is parsed, so it goes away even when the
                // body is missing or the status is not 0.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BaggageCounterListObject object = null;
                try {
                    object = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only status 0 counts as success; a null body or any other status hides the
                // banner and leaves the list as it was.
                if (object != null && object.getStatus() == 0) {
                    //Fill Data

                    //Handle listView data
                    mAdapter.updateList(object.getResult());

                    //Handle Banner
                    img_banner.setVisibility(View.VISIBLE);

                    // The banner takes the full screen width in pixels, and its height is a third
                    // of that by integer division, e.g. 1080 gives 360 and 1000 gives 333.
                    ViewGroup.LayoutParams layoutParams = img_banner.getLayoutParams();
                    layoutParams.width = CoreData.SCREEN_WIDTH_PIXEL;
                    layoutParams.height = layoutParams.width / 3;
                    img_banner.setLayoutParams(layoutParams);

                    Glide.with(mContext)
                            .load(object.getResult().getBanner())
                            .centerCrop()
                            .into(img_banner);

                } else {
                    img_banner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<BaggageCounterListObject> call, Throwable t) {

                // On failure, including a cancelled call, only the dialog is closed; the list and
                // the banner keep their current state.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        // After cancel, Retrofit reports the call through onFailure instead of onResponse, so the
        // list and banner are not written once the view is gone.
        if (counterCall != null) {
            counterCall.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
