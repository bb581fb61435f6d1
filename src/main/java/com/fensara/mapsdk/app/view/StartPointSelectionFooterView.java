/*
 * A custom RelativeLayout footer for the start-point selection screen, with two text rows: a
 * point-of-interest name in tv_title and an address in tv_subtitle. onFinishInflate looks up both
 * TextViews, and the two setters write text into them.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;

public class StartPointSelectionFooterView extends RelativeLayout {

	private TextView poiNameView;
	private TextView addressView;
	
	public StartPointSelectionFooterView(Context context) {
		super(context);
	}

	public StartPointSelectionFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StartPointSelectionFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public StartPointSelectionFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The lookups run only after inflation has added the child views, so the setters below
		// must not be called before onFinishInflate or they dereference a null field.
		poiNameView = (TextView) findViewById(R.id.tv_title);
		addressView = (TextView) findViewById(R.id.tv_subtitle);
	}
	
	public void setAddress(String address){
		addressView.setText(address);
	}
	
	public void setPOIName(String poiName){
		poiNameView.setText(poiName);
	}

}
