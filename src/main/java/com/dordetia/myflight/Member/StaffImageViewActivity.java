package com.dordetia.myflight.Member;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
/**
 * Shows a photo of the staff permit, front or back, full size: the file at the "imagePath" extra.
 */
public class StaffImageViewActivity extends _AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_image_view);
        new HeaderWrapper(this, "", HeaderWrapper.SHOW_BACK_TITLE);
        ImageView image = findViewById(R.id.iv_staff_image);
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath")));
        initNotificationBar();
    }
}
