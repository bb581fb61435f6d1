/*
 * A full-screen guide overlay that shows the inbox overlay drawable for the current app language
 * and closes when the user taps anywhere on the root layout.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.LocaleManger;

public class NotificationGuideActivity extends _AbstractActivity {

    RelativeLayout rel_all;
    ImageView img_view;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_guide);

        mContext = this;
        // The action bar is hidden so the overlay covers the whole screen.
        getActionBar().hide();

        rel_all = findViewById(R.id.rel_all);
        img_view = findViewById(R.id.img_view);

        // Only "sc", "tc", "kr" and "jp" are kept, and any other code falls back to "en", so the
        // drawable name becomes, for example, "inbox_overlay_jp" or "inbox_overlay_en".
        String lang = LocaleManger.getCurrentLanguage(mContext,0);
        if(lang.equals("sc")){
            lang="sc";
        }else if(lang.equals("tc")){
            lang="tc";
        }else if(lang.equals("kr")) {
            lang="kr";
        }else if(lang.equals("jp")) {
            lang="jp";
        }else {
            lang="en";
        }
        int id = mContext.getResources().getIdentifier("inbox_overlay_" + lang, "drawable", mContext.getPackageName());
        img_view.setImageResource(id);

        rel_all.setOnClickListener(v -> {
            finish();
        });

    }


}
