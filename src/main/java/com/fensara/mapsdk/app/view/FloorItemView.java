/*
 * Shows one row of the floor list: a floor title and an optional indicator badge. The child views
 * are looked up in onFinishInflate, so the setters work only after inflation from a layout such as
 * the one FloorListAdapter inflates.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;

public class FloorItemView extends RelativeLayout {

    /**
     * The same layout FloorListAdapter inflates for each row.
     */
    public static final int LAYOUT_RES = R.layout.pmp_cell_floor;
    private TextView titleView;
    private TextView indicatorView;
    private boolean selected;

    public FloorItemView(Context context) {
        super(context);
    }

    public FloorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FloorItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = (TextView)this.findViewById(R.id.tv_floor);
        this.indicatorView = (TextView)this.findViewById(R.id.tv_indicator);
    }

    public void setIndictorText(String text) {
        // Null or empty text removes the indicator from layout entirely; any other text shows it.
        if(TextUtils.isEmpty(text)) {
            this.indicatorView.setVisibility(GONE);
        } else {
            this.indicatorView.setVisibility(VISIBLE);
            this.indicatorView.setText(text);
        }

    }

    public void setSelectedStatus(boolean status) {
        this.selected = status;
        // Selected rows get white text on the "on" background and other rows a fixed grey hex
        // colour on the "off" background.
        if(this.selected) {
            this.titleView.setTextColor(this.getResources().getColor(R.color.white));
            this.titleView.setBackgroundResource(R.drawable.btn_floor_mid_on);
        } else {
            this.titleView.setTextColor(Color.parseColor("#444444"));
            this.titleView.setBackgroundResource(R.drawable.btn_floor_mid_off);
        }

    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
