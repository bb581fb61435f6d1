/*
 * Shows the transport terms text as HTML in a WebView. The disclaimer is cached in the shared
 * CoreData.disclaimerObject. When the cache is already set, onCreateView renders it at once;
 * otherwise getDisclaimer requests it from the CMS API in the current language, stores the
 * response in the cache and then renders it, so later openings skip the network call. A loading
 * dialog from the hosting MainActivity brackets the request, and a one-button network message
 * appears when the request fails or returns no body.
 */
package com.dordetia.myflight.TransportSearch;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.DisclaimerObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TNCFragment extends _AbstractFragment {

    WebView content;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole fragment and cast to MainActivity for the dialogs and the API
        // interface, so the fragment must be hosted by that activity.
        mContext = getActivity();
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_TRANSPORT_TNC;
    }


    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transport_tnc, container, false);
        // The WebView has to be bound before either branch below, because showDisclaimer writes
        // into it.
        setView(view);

        if(CoreData.disclaimerObject ==null){
            getDisclaimer();
        }else{
            showDisclaimer();
        }


        return view;
    }

    public void setView(View view) {
        content = view.findViewById(R.id.wv_tnc);
    }

    public void showDisclaimer() {

        // The cached result string is loaded as UTF-8 HTML, with null base and history URLs.
        content.loadDataWithBaseURL(null, CoreData.disclaimerObject.result, "text/html", "utf-8", null);
    }


    public void getDisclaimer() {
        // If the loading dialog cannot be shown, the exception is only logged and the request
        // setup goes on.
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/default/getDisclaimer";
        Map<String, String> params = new HashMap<>();

        // language parameter for the disclaimer api
        String locale = LocaleManger.getCurrentLanguage(mContext, 0);
        // Maps the app language code to the upper-case lang value that is sent, for example "kr"
        // to "KR"; any other code sends "EN".
        if (locale.equals("tc")) {
            params.put("lang", "TC");
        } else if (locale.equals("sc")) {
            params.put("lang", "SC");
        } else if (locale.equals("kr")) {
            params.put("lang", "KR");
        } else if (locale.equals("jp")) {
            params.put("lang", "JP");
        } else {
            params.put("lang", "EN");
        }
        Call<DisclaimerObject> call = ((MainActivity) mContext).apiInterface.GET_TRANSPORT_TNC(url, params);
        call.enqueue(new Callback<DisclaimerObject>() {
            @Override
            public void onResponse(Call<DisclaimerObject> call, Response<DisclaimerObject> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A body is cached globally before it is rendered. A missing body shows the
                // network message only while the fragment is still attached, because getContext is
                // used to read the strings.
                if (response.body() != null) {

                    CoreData.disclaimerObject = response.body();
                    showDisclaimer();
                } else if (isAdded()) {

                    ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                }
            }

            @Override
            public void onFailure(Call<DisclaimerObject> call, Throwable t) {
                // Closing the dialog and showing the message share one try block, so if closing
                // throws, the message is skipped.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();

                    ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    protected int setShowBottomBarIndex() {
        // The value 3 is handed to the base fragment as its bottom-bar index.
        return 3;
    }
}
