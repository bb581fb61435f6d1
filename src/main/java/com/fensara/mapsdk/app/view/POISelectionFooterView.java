/*
 * Footer describing one selected POI: its name, address and an optional remark with icon. The
 * fields are filled from the inflated layout, so the setters work only after inflation.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;

public class POISelectionFooterView extends LinearLayout {

    private TextView poiNameView;
    private TextView addressView;
    private TextView remarkView;
    private ImageView remarkIconView;

    public POISelectionFooterView(Context context) {
        super(context);
    }

    public POISelectionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public POISelectionFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public POISelectionFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        poiNameView = (TextView) findViewById(R.id.tv_poi_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        remarkIconView = (ImageView) findViewById(R.id.iv_remarkIcon);
        remarkView = (TextView) findViewById(R.id.tv_remark);
    }

    public void setAddress(String address) {
        this.addressView.setText(address);
    }

    public void setPOIName(String poiName) {
        this.poiNameView.setText(poiName);
    }

    public void setRemark(String remarks) {
        this.remarkView.setText(remarks);
    }

    /**
     * Unlike the list row, hiding keeps the remark's space, because the views become INVISIBLE
     * rather than GONE. The text is still cleared, so setRemark must follow a later show.
     */
    public void setShowRemark(boolean show) {
        if (show) {
            remarkIconView.setVisibility(View.VISIBLE);
        } else {
            remarkIconView.setVisibility(View.INVISIBLE);
            remarkView.setText("");
        }
        remarkView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
