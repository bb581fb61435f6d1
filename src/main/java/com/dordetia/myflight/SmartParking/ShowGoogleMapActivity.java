/*
 * Shows a zoomable image of one car park and, when a maps class can be loaded, a localized car
 * park name with an underlined link that opens its location in a maps app or browser. The
 * "park_name" extra picks the case: any text containing "4" or "四" means car park 4, and anything
 * else means SkyCity. The map field is shared state. It starts as the raw extra, is replaced by
 * the localized name in the link branch, and is then read by the click handler, initLatLng and the
 * header title.
 */
package com.dordetia.myflight.SmartParking;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.LocaleManger;
import com.shizhefei.view.largeimage.LargeImageView;

public class ShowGoogleMapActivity extends _AbstractActivity {
    /**
     * Set only by initLatLng, just before the click handler builds the URL.
     */
    private double lat;
    private double lng;
    private LargeImageView largeIv;
    private String map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);
        // Must hold a value, since contains is called on it right below.
        map = getIntent().getStringExtra("park_name");
        largeIv = (LargeImageView) findViewById(R.id.large_iv);
        // Any name containing "4" or "四" shows the car park 4 image, and every other name falls
        // back to the SkyCity image.
        int res = map.contains("4") || map.contains("四") ? R.drawable.car_park_4_big : R.drawable.skycity_big;
        try {
            largeIv.setImage(getResources().getDrawable(res));
            runOnUiThread(new Runnable() {
                public void run() {
                    // onCreate runs on the UI thread, so runOnUiThread runs this at once and the
                    // image opens at twice its base scale.
                    largeIv.setScale(2.0f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In this branch map is overwritten with the localized name, so the header and the click
        // handler below see that text and not the extra.
        if (checkGoogle()) {
            String text;
            AppCompatTextView car_park_name_view = (AppCompatTextView) findViewById(R.id.tv_car_park_name);
            if (!TextUtils.isEmpty(map)) {
                if (map.contains("4") || map.contains("四")) {
                    text = car_park_name_view.getContext().getString(R.string.smart_parking_car_park_4_outdoor_zoon);
                    map = text;
                    car_park_name_view.setText(text);
                } else {
                    text = car_park_name_view.getContext().getString(R.string.smart_parking_skycity_car_park);
                    map = text;
                    car_park_name_view.setText(text);
                }
            }
            AppCompatTextView open_map = (AppCompatTextView) findViewById(R.id.tv_open_on_google_map);
            // setFlags replaces every existing paint flag with underline alone.
            open_map.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            findViewById(R.id.tv_open_on_google_map).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String lan;
                    ShowGoogleMapActivity.this.initLatLng();
                    lan = LocaleManger.getCurrentLanguage(ShowGoogleMapActivity.this.getBaseContext(), 1);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    StringBuilder mapUrl = new StringBuilder().append("https://maps.google.com/maps?q=").append(ShowGoogleMapActivity.this.lat).append(",").append(ShowGoogleMapActivity.this.lng).append("(");
                    Resources resources;
                    int label;
                    if (ShowGoogleMapActivity.this.map.contains("4") || ShowGoogleMapActivity.this.map.contains("四")) {
                        resources = ShowGoogleMapActivity.this.getResources();
                        label = R.string.car_park_4;
                    } else {
                        resources = ShowGoogleMapActivity.this.getResources();
                        label = R.string.car_park_5;
                    }
                    // Uri.encode escapes the label so that spaces or non-ASCII characters in it
                    // cannot break the query.
                    intent.setData(Uri.parse(mapUrl.append(Uri.encode(resources.getString(label))).append(")").append("&15z&hl=").append(lan).toString()));
                    intent.addFlags(0);
                    // Only when checkGoogleService returns 0 is the intent pinned to the maps app
                    // package; otherwise any app that handles the URL may open it.
                    if (CommonHKIA.checkGoogleService(ShowGoogleMapActivity.this) == 0) {
                        intent.setPackage("com.google.android.apps.maps");
                    }
                    ShowGoogleMapActivity.this.startActivity(intent);
                }
            });
        } else {
            // Without the Google Maps classes the whole link section is removed.
            findViewById(R.id.ll_google_map).setVisibility(View.GONE);
        }
        new HeaderWrapper(this, this.map, HeaderWrapper.SHOW_TITLE_CLOSE);
        initNotificationBar();
    }

    /**
     * Reports whether the class can be loaded: a missing class makes forName throw, and the empty
     * catch leaves false.
     */
    private boolean checkGoogle() {
        boolean return_value = false;
        try {
            if (Class.forName("com.google.android.maps.MapActivity") != null) {
                return_value = true;
            }
        } catch (Exception e) {
        }
        return return_value;
    }

    /**
     * Branches are tested in order and the first match wins. "sky" or the exact car_park_5 string
     * beats every digit test, and a name holding both "1" and "4" gets the car park 4 pair. Names
     * that match none of the tests fall to the last pair.
     */
    private void initLatLng() {
        this.lat = 0.0d;
        this.lng = 0.0d;
        if (this.map.contains("sky") || this.map.equals(getString(R.string.car_park_5))) {
            this.lat = 22.318868d;
            this.lng = 113.94088d;
        } else if (this.map.contains("4") || this.map.contains("四")) {
            this.lat = 22.317955d;
            this.lng = 113.934271d;
        } else if (this.map.contains("1") || this.map.contains("one") || this.map.contains("One")) {
            this.lat = 22.3129196627d;
            this.lng = 113.936355114d;
        } else if (this.map.contains("2") || this.map.contains("two") || this.map.contains("Two")) {
            this.lat = 22.3163042189d;
            this.lng = 113.9391767979d;
        } else {
            this.lat = 22.3171081631d;
            this.lng = 113.9386403561d;
        }
    }
}
