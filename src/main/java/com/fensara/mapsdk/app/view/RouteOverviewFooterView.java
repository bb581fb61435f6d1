/*
 * Footer for a route overview. It shows the estimated duration in whole minutes, a reminder line
 * and previous/next step buttons that run caller-supplied Runnables. The step controls are hidden
 * on inflation until setShowStep(true). The queuing flag changes the duration text, so it must be
 * set before setDuration.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;

public class RouteOverviewFooterView extends RelativeLayout {

    private TextView durationView;
    private TextView titleView;
    private TextView reminderView;
    private View stepHolder;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Read only by setDuration; changing it later does not update text that is already shown.
     */
    public boolean queuing = false;
    public float progress = 0;

    private Runnable previousClickListener;
    private Runnable nextClickListener;

    public RouteOverviewFooterView(Context context) {
        super(context);
    }

    public RouteOverviewFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RouteOverviewFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RouteOverviewFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Runnable getOnNextClickListner() {
        return nextClickListener;
    }

    public Runnable getOnPreviousClickListener(){
        return previousClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.tv_title);
        durationView = (TextView) findViewById(R.id.tv_duration);
        reminderView = (TextView) findViewById(R.id.tv_reminder);

        stepHolder = findViewById(R.id.ll_step_holder);

        previousButton = (ImageButton) findViewById(R.id.btn_previous);
        nextButton = (ImageButton) findViewById(R.id.btn_next);

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (previousClickListener != null){
                    previousClickListener.run();
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextClickListener != null){
                    nextClickListener.run();
                }
            }
        });

        // Step navigation starts hidden.
        setShowStep(false);
    }

    public void setDuration(float seconds) {
        // Rounds up to whole minutes: 61 s becomes 2 and uses the plural string, and 30 s becomes
        // 1 and uses the singular one. At 0 s the plural text is built with 0 first, then the
        // value is clamped to 1 and replaced by the singular text, so at least one minute is
        // always shown.
        float ceilMinutes = (float) Math.ceil(seconds / 60);
        String etaStr = String.format(getResources().getString(R.string.PMPMAP_N_MINS), String.format("%.0f", ceilMinutes));

        if (ceilMinutes <= 1) {
            ceilMinutes = 1;
        }

        if (ceilMinutes == 1) {
            etaStr = String.format(getResources().getString(R.string.PMPMAP_N_MIN), String.format("%.0f", ceilMinutes));
        }

        if (queuing){
            // The minute text is wrapped in the queuing template rather than replaced.
            etaStr = String.format(getResources().getString(R.string.QUEUING_TIME_HINTS_HEADER), etaStr);
        }

        durationView.setText(etaStr);
    }

    /**
     * The enabled state and the icon are switched together so that they always match.
     */
    public void setEnableNextButton(boolean enable) {
        nextButton.setEnabled(enable);
        if (enable) {
            nextButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_step_right_on));
        } else {
            nextButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_step_right_off));
        }

    }

    public void setEnablePreviousButton(boolean enable) {
        previousButton.setEnabled(enable);
        if (enable) {
            previousButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_step_left_on));
        } else {
            previousButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_step_left_off));
        }
    }

    public void setOnNextClickListner(Runnable listen) {
        this.nextClickListener = listen;
    }

    public void setOnPreviousClickListener(Runnable listen){
        previousClickListener = listen;
    }

    public void setReminder(String reminder) {
        // A null reminder is shown as empty text.
        reminder = reminder == null ? "" : reminder;
        reminderView.setText(reminder);
    }

    public void setShowStep(boolean show) {
        stepHolder.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
