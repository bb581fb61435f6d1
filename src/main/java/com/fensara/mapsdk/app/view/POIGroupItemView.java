/*
 * One row of a POI list. onFinishInflate caches the child views, and setters fill in the name,
 * address, travel duration, remark and thumbnail. Every setter needs the view to be inflated
 * first, because before that the cached fields are null.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.utils.MapUtils;

public class POIGroupItemView extends RelativeLayout {

    private ImageView thumbView;
    private TextView poiNameView;
    private TextView addressView;
    private TextView durationView;
    private TextView remarkView;
    private ImageView remarkIconView;

    public POIGroupItemView(Context context) {
        super(context);
    }

    public POIGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public POIGroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public POIGroupItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setThumbPadding(int left, int top, int right, int bottom) {
        thumbView.setPadding(left, top, right, bottom);
    }

    public void setDuration(Context context, float durationSeconds) {
        // The cast to int drops fractional seconds before MapUtils formats the text.
        String durationText = MapUtils.formatDuration(context, (int) durationSeconds);
        durationView.setText(durationText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        // Gives the thumbnail a white backdrop while no image is shown.
        thumbView.setBackgroundColor(Color.WHITE);
        poiNameView = (TextView) findViewById(R.id.tv_poi_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        durationView = (TextView) findViewById(R.id.tv_duration);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        remarkIconView = (ImageView) findViewById(R.id.iv_remarkIcon);
    }

    public void setAddress(String address) {
        this.addressView.setText(address);
    }

    public void setImageURL(String imageData) {
        // Fetching and decoding the image is left to MapUtils.
        MapUtils.loadImage(thumbView, imageData);
    }

    public void setPOIName(String poiName) {
        this.poiNameView.setText(poiName);
    }

    public void setRemark(String remarks) {
        this.remarkView.setText(remarks);
    }

    /**
     * Showing makes the icon, the text and the enclosing remark_layout visible. Hiding clears the
     * text and sets remark_layout to GONE so the row takes no space for it, so setRemark must be
     * called again after re-showing.
     */
    public void setShowRemark(boolean show) {
        if (show) {
            remarkIconView.setVisibility(View.VISIBLE);
            remarkView.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.remark_layout)).setVisibility(VISIBLE);
        } else {
            remarkIconView.setVisibility(View.INVISIBLE);
            remarkView.setText("");
            remarkView.setVisibility(View.INVISIBLE);
            ((LinearLayout) findViewById(R.id.remark_layout)).setVisibility(View.GONE);
        }

    }
}
