/*
 * Shows the current navigation step: an instruction text, an icon and a close button. The view
 * registers itself as the close button's click listener and forwards each click to an optional
 * Runnable. Child references are set in onFinishInflate, so the setters work only after inflation.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import com.zenmeria.pmpmapsdk.R;

public class NavigatingHeaderView extends RelativeLayout implements View.OnClickListener {

    private TextView distanceView;
    private ImageView iconView;
    private TextView instructionView;
    private ImageButton closeButton;
    /**
     * Run on each click of the close button; when null the click does nothing.
     */
    private Runnable onCloseClickedListener;

    public NavigatingHeaderView(Context context) {
        super(context);
    }

    public NavigatingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigatingHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NavigatingHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Runnable getOnCloseClickedListener() {
        return this.onCloseClickedListener;
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener, so any click here is a close
        // request.
        if(this.onCloseClickedListener != null) {
            this.onCloseClickedListener.run();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.distanceView = (TextView)this.findViewById(R.id.tv_distance);
        this.iconView = (ImageView)this.findViewById(R.id.iv_icon);
        this.instructionView = (TextView)this.findViewById(R.id.tv_instruction);
        this.closeButton = (ImageButton)this.findViewById(R.id.btn_close);
        this.closeButton.setOnClickListener(this);
    }

    /**
     * The argument is ignored; each call just hides the distance text.
     */
    public void setDistance(float distance) {
        distanceView.setVisibility(GONE);
    }

    public void setIconImage(int resource) {
        this.iconView.setImageResource(resource);
    }

    /**
     * Loads "<name>.png" from the app assets; any failure, such as a missing file, is swallowed
     * and the previous icon stays.
     */
    public void setIconImage(String url) {
        try (InputStream in = this.getContext().getAssets().open(url + ".png")) {
            Drawable d = Drawable.createFromStream(in, null);
            // Retargeting the bitmap to the screen density keeps the asset at the right size
            // instead of the default density.
            if (d instanceof BitmapDrawable) {
                ((BitmapDrawable) d).setTargetDensity(this.getResources().getDisplayMetrics());
            }
            this.iconView.setImageDrawable(d);
        } catch (Exception e) {
        }
    }

    public void setInstruction(int resId) {
        this.instructionView.setText(resId);
    }

    public void setInstruction(String text) {
        // setText is skipped when the current text equals the new string, avoiding a text change
        // and relayout for each repeated update.
        if(!this.instructionView.getText().equals(text)) {
            this.instructionView.setText(text);
        }

    }

    public void setOnCloseClickedListener(Runnable listener) {
        this.onCloseClickedListener = listener;
    }
}
