/*
 * Holds the footer shown during AR navigation, with text views for the destination name, its
 * title, the duration, and the current location and its title. The view references are looked up
 * once in onFinishInflate, and each setter only writes text into one of them. The setters
 * therefore work only after the view has been inflated from a layout; before that the fields are
 * null.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;

public class ARNavigatingFooterView extends RelativeLayout{

    private TextView durationView;
    private TextView poiNameView;
    private TextView destTitleView;

    private TextView currentLocationView;
    private TextView currentLocationTitleView;


    public ARNavigatingFooterView(Context context) {
        super(context);
    }

    public ARNavigatingFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public ARNavigatingFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ARNavigatingFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each lookup is by id in this view's children; an id missing from the layout leaves its field
     * null and the matching setter throws.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.poiNameView = (TextView)this.findViewById(R.id.tv_poi_name);
        this.durationView = (TextView)this.findViewById(R.id.tv_duration);
        this.destTitleView = (TextView)this.findViewById(R.id.tv_dest_title);
        currentLocationTitleView = (TextView)this.findViewById(R.id.tv_current_location_title);
        currentLocationView = (TextView)this.findViewById(R.id.tv_current_location);
    }

    public void setCurrentLoc(String text) {
        currentLocationView.setText(text);
    }

    public void setCurrentLocTitle(String text) {
        currentLocationTitleView.setText(text);
    }

    public void setDestTitle(String text) {
        destTitleView.setText(text);
    }

    public void setDurationText(String text) {
        this.durationView.setText(text);
    }

    public void setPOIName(String text) {
        this.poiNameView.setText(text);
    }
}
