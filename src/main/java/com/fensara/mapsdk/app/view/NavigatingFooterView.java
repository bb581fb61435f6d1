/*
 * Holds the footer shown during navigation: destination name and duration text, plus the AR option
 * controls. All of them are looked up by id in onFinishInflate; the name and duration get setters,
 * while the AR controls are public fields so that other code can attach listeners and change their
 * state directly.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;

public class NavigatingFooterView extends LinearLayout {

    private TextView durationView;
    private TextView poiNameView;

    /**
     * This and the public controls below stay null until onFinishInflate has run.
     */
    public RelativeLayout aROptionsLayout;

    public Button showAROptionButton;

    public Button enableARNavigationButton;

    public TextView enableARNavLabel;

    public Switch arNavSwitch;

    public TextView switchLoadingLabel;


    public NavigatingFooterView(Context context) {
        super(context);
    }

    public NavigatingFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public NavigatingFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NavigatingFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each cast must match the widget type in the layout, or inflation fails with a
     * ClassCastException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.poiNameView = (TextView)this.findViewById(R.id.tv_poi_name);
        this.durationView = (TextView)this.findViewById(R.id.tv_duration);
        this.aROptionsLayout = (RelativeLayout)this.findViewById(R.id.layout_AROptions);
        this.showAROptionButton = (Button)this.findViewById(R.id.btnShowAROption);
        this.enableARNavigationButton = (Button)this.findViewById(R.id.btnEnableARNavigation);
        this.enableARNavLabel = (TextView)this.findViewById(R.id.tvEnableARNav);
        this.arNavSwitch = (Switch)this.findViewById(R.id.switchARNav);
        this.switchLoadingLabel = (TextView)this.findViewById(R.id.switchLoadingLabel);
    }

    public void setDurationText(String text) {
        this.durationView.setText(text);
    }

    public void setPOIName(String text) {
        this.poiNameView.setText(text);
    }
}
