/*
 * Opens the Skylimo detail page: it requests the CMS information list of type mainland_transport
 * in the current language, then opens a WebDetailFragment for the first entry whose key equals
 * itemKey, using that entry's detail HTML and image under a fixed title string. The context must
 * be a MainActivity; a loading dialog is shown before the request and closed in both callbacks.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.os.Bundle;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.DepArrResponseObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebDetailFragmentHelper {

    public static void gotoSkylimoPage(Context c,String itemKey){
        MainActivity activity = (MainActivity) c;

        activity.showLoadingDialog();

        // Need to pass the language in Param
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("type", "mainland_transport");
        postParam.put("lang", LocaleManger.getCurrentLanguage(c,0));

        // Url
        String getRouteOriDestUrl = Environment.DOMAIN_API_CMS() + "api/getInformation";

        // Call the service
        Call<DepArrResponseObject> depArrResponseObjectCall = activity.apiInterface.GET_ARRDEP_LIST(getRouteOriDestUrl, postParam);

        // enqueue runs the request asynchronously, so gotoSkylimoPage returns before either
        // callback runs.
        depArrResponseObjectCall.enqueue(new Callback<DepArrResponseObject>() {
            @Override
            public void onResponse(Call<DepArrResponseObject> call, Response<DepArrResponseObject> response) {

                try {
                    ((MainActivity) c).closeLoadingDialog();
                } catch (Exception e) {

                }

                DepArrResponseObject object = response.body();
                // An error response gives a null body in Retrofit, and then nothing opens and no
                // message is shown.
                if (object == null) {
                    return;
                }

                // Entries with a null key are skipped; only the first match opens a page, and no
                // match opens nothing.
                for (int i = 0 ; i < object.result.contents.size(); i++){

                    if (object.result.contents.get(i).key != null){
                        if (object.result.contents.get(i).key.equals(itemKey)){


                            WebDetailFragment fragment_web = new WebDetailFragment();

                            Bundle bundle = new Bundle();
                            bundle.putString("web_detail_title", c.getResources().getString(R.string.transport_coach_skylimo));
                            bundle.putString("web_detail_html", object.result.contents.get(i).detail);
                            bundle.putString("web_detail_image", object.result.contents.get(i).image);
                            fragment_web.setArguments(bundle);

                            ((MainActivity) c).addFragment(fragment_web);

                            break;
                        }
                    }
                }

            }

            // Network failures, unlike a null body, show a one-button dialog with the network
            // message.
            @Override
            public void onFailure(Call<DepArrResponseObject> call, Throwable t) {
                // Close the Loading Dialog
                try {
                    ((MainActivity) c).closeLoadingDialog();
                } catch (Exception e) {

                }

                ((MainActivity) c).showOneBtnDialog(c.getString(R.string.msg_network_config), c.getString(R.string.confrim));
            }
        });


    }
}
