/*
 * Holds the image, title and container views of one speed-hour row, so onBindViewHolder can fill
 * them without looking them up again.
 */
package com.dordetia.myflight.TransportSearch;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.R;

class SpeedHourHolder extends RecyclerView.ViewHolder {
    /**
     * It is not looked up in the constructor, so it stays null.
     */
    TextView speedPrice;
    TextView speedName;
    ImageView speedImage;
    LinearLayout speedView;

    public SpeedHourHolder(View view) {
        super(view);
        speedImage = view.findViewById(R.id.speed_image);
        speedName = view.findViewById(R.id.speed_name);
        speedView = view.findViewById(R.id.speed_view);
    }
}
