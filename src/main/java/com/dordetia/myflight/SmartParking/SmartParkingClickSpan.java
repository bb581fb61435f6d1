/*
 * A clickable text span that, when tapped, opens ShowWebActivity with a terms-style page chosen by
 * which localized string the span's text equals and by the app's current language. The activity is
 * held weakly, so a span kept alive by a TextView does not keep the activity alive, and a click
 * after the activity is gone or finishing does nothing. Three of the four matched texts build an
 * address from Environment.DOMAIN_API_SPARKING() plus a path; the fourth passes only a bare HTML
 * file name. Text matching none of the four resource strings is ignored.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;

import java.lang.ref.WeakReference;

public class SmartParkingClickSpan extends ClickableSpan {

    private String text;
    private boolean isPhaseTwo;
    /**
     * Weak so the span never extends the activity's lifetime; get() returns null once the activity
     * has been collected.
     */
    private WeakReference<Activity> ref;

    /**
     * The text is later compared with equals against string resources, so it must be exactly the
     * displayed resource text or a click does nothing.
     */
    public SmartParkingClickSpan(String text, Activity context, boolean isPhaseTwo) {
        this.text = text;
        this.isPhaseTwo = isPhaseTwo;
        ref = new WeakReference<>(context);
    }

    @Override
    public void onClick(View widget) {
        // Stops on empty text, a cleared reference or a finishing activity, so no intent is
        // started for a closing screen.
        if (!TextUtils.isEmpty(text) && ref != null && ref.get() != null && !ref.get().isFinishing()) {
            // Groups the three airport strings; the inner branches then decide which of the three
            // it was.
            if (text.equals(ref.get().getString(R.string.smart_parking_hong_kong_international_air_port)) || text.equals(ref.get().getString(R.string.smart_parking_hong_kong_international_airport_car_park)) ||
                    text.equals(ref.get().getString(R.string.smart_parking_hong_kong_international_air_port_new))) {
                if (text.equals(ref.get().getString(R.string.smart_parking_hong_kong_international_airport_car_park))) {
                    String bodyString;
                    // Only the codes "tc", "sc", "kr" and "jp" get their own page; any other code
                    // falls back to the EN page. For example "kr" yields the path ending in
                    // Finalised_Website_Conditions_of_Use_KO.html, so the app code and the file
                    // suffix differ.
                    String currentLanguage = LocaleManger.getCurrentLanguage(ref.get(), 0);
                    if (currentLanguage.equals("tc")) {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_Website_Conditions_of_Use_TC.html";
                    } else if (currentLanguage.equals("sc")) {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_Website_Conditions_of_Use_SC.html";
                    } else if (currentLanguage.equals("kr")) {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_Website_Conditions_of_Use_KO.html";
                    } else if (currentLanguage.equals("jp")) {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_Website_Conditions_of_Use_JA.html";
                    } else {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_Website_Conditions_of_Use_EN.html";
                    }
                    Intent intent = new Intent(ref.get(), ShowWebActivity.class);
                    // The clicked wording itself becomes the title shown by ShowWebActivity.
                    intent.putExtra("title", text);
                    // FULL_WB_CONTENT carries the complete address built above.
                    intent.putExtra(CoreData.FULL_WB_CONTENT, bodyString);
                    ref.get().startActivity(intent);
                } else if (text.equals(ref.get().getString(R.string.smart_parking_hong_kong_international_air_port))) {
                    String bodyString;
                    // Same language-to-suffix mapping as the previous branch, but selecting the
                    // Finalised_App_TC pages.
                    String currentLanguage = LocaleManger.getCurrentLanguage(ref.get(), 0);
                    if (currentLanguage.equals("tc")) {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_TC_TC.html";
                    } else if (currentLanguage.equals("sc")) {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_TC_SC.html";
                    } else if (currentLanguage.equals("kr")) {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_TC_KO.html";
                    } else if (currentLanguage.equals("jp")) {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_TC_JA.html";
                    } else {
                        bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_TC_EN.html";
                    }
                    Intent intent = new Intent(ref.get(), ShowWebActivity.class);
                    intent.putExtra("title", text);
                    intent.putExtra(CoreData.FULL_WB_CONTENT, bodyString);
                    ref.get().startActivity(intent);
                } else {
                    // Reached only for the text equal to
                    // smart_parking_hong_kong_international_air_port_new.
                    String bodyString;
                    String currentLanguage = LocaleManger.getCurrentLanguage(ref.get(), 0);
                    // Unlike the other branches, this value has no domain prefix and keeps the
                    // app's own lowercase codes as suffixes (kr, jp rather than KO, JA), so
                    // ShowWebActivity receives a file name rather than a full address.
                    if (currentLanguage.equals("tc")) {
                        bodyString = "myFlight_car_park_phase2_t_c_tc.html";
                    } else if (currentLanguage.equals("sc")) {
                        bodyString = "myFlight_car_park_phase2_t_c_sc.html";
                    } else if (currentLanguage.equals("kr")) {
                        bodyString = "myFlight_car_park_phase2_t_c_kr.html";
                    } else if (currentLanguage.equals("jp")) {
                        bodyString = "myFlight_car_park_phase2_t_c_jp.html";
                    } else {
                        bodyString = "myFlight_car_park_phase2_t_c_en.html";
                    }
                    Intent intent = new Intent(ref.get(), ShowWebActivity.class);
                    intent.putExtra(CoreData.FULL_WB_CONTENT, bodyString);
                    intent.putExtra("title", text);
                    ref.get().startActivity(intent);
                }
            } else if (text.equals(ref.get().getString(R.string.smart_parking_private))) {
                String bodyString;
                String currentLanguage = LocaleManger.getCurrentLanguage(ref.get(), 0);
                if (currentLanguage.equals("tc")) {
                    bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_PICS_TC.html";
                } else if (currentLanguage.equals("sc")) {
                    bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_PICS_SC.html";
                } else if (currentLanguage.equals("kr")) {
                    bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_PICS_KO.html";
                } else if (currentLanguage.equals("jp")) {
                    bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_PICS_JA.html";
                } else {
                    bodyString = Environment.DOMAIN_API_SPARKING() + "hkiasvr/sp/Finalised_App_PICS_EN.html";
                }
                Intent intent = new Intent(ref.get(), ShowWebActivity.class);
                intent.putExtra(CoreData.FULL_WB_CONTENT, bodyString);
                intent.putExtra("title", text);
                ref.get().startActivity(intent);
            }
        }
    }
}
