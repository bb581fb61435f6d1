/*
 * Header for route planning. It has from/to buttons, a close button, a walk mode button and an
 * accessibility switch, each forwarding to an optional Runnable. The switch starts from the
 * engine's current setting. After each change, the switch is locked for two seconds by a Timer and
 * unlocked back on the UI thread, which requires the context to be an Activity. The alpha setters
 * control both the look and the enabled state of the from/to buttons: full alpha disables a
 * button.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.location.ProximityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RouteOverviewHeaderView extends LinearLayout {

    private Runnable disabilityModeListener;
    private Runnable startLocationListener;
    private Runnable destinationListener;
    private Runnable closeClickListener;
    private TextView titleView;
    private TextView fromLabelView;
    private Button fromButton;
    private TextView toLabelView;
    private Button toButton;
    private ImageButton walkModeButton;
    private ImageButton closeButton;

    private SwitchCompat disabilityModeSwitch;

    /**
     * Acts as a single-choice group; only the walk mode button is registered.
     */
    private List<View> modeButtons = new ArrayList<View>();

    /**
     * Deselects every registered button, then selects the clicked one.
     */
    private OnClickListener modeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (View b : modeButtons) {
                b.setSelected(false);
            }

            v.setSelected(true);
        }
    };


    public RouteOverviewHeaderView(Context context) {
        super(context);
    }

    public RouteOverviewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RouteOverviewHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RouteOverviewHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean getDisabilityModeSwitchState() {
        return disabilityModeSwitch.isChecked();
    }

    public Runnable getOnChangeDestinationListener() {
        return this.destinationListener;
    }

    public Runnable getOnChangeDisabilityModeListenerListener() {
        return this.disabilityModeListener;
    }

    public Runnable getOnChangeStartLocationListener() {
        return this.startLocationListener;
    }

    public Runnable getOnCloseClickedListener() {
        return this.closeClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.tv_title);
        fromLabelView = (TextView) findViewById(R.id.tv_from);
        fromButton = (Button) findViewById(R.id.btn_from);
        toLabelView = (TextView) findViewById(R.id.tv_to);
        toButton = (Button) findViewById(R.id.btn_to);

        walkModeButton = (ImageButton) findViewById(R.id.btn_walk_mode);

        closeButton = (ImageButton) findViewById(R.id.btn_close);

        disabilityModeSwitch = (SwitchCompat) findViewById(R.id.switch_disability_mode);

        // The initial state is set before the change listener is attached below, so it does not
        // fire the callback.
        if (ProximityManager.getApplication() != null) {
            disabilityModeSwitch.setChecked(CoreEngine.getInstance().isDisability());
        }

        fromButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startLocationListener != null) {
                    startLocationListener.run();
                }
            }
        });
        toButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationListener != null) {
                    destinationListener.run();
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClickListener != null) {
                    closeClickListener.run();
                }
            }
        });
        // CompoundButton also calls this when setDisabilityModeSwitchState changes the state, so
        // programmatic changes trigger the callback and the two-second lock too. Without a
        // listener there is no lock.
        disabilityModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (disabilityModeListener != null) {
                    disabilityModeListener.run();
                    // Block toggling again for a short while
                    disabilityModeSwitch.setEnabled(false);
                    // The Timer task runs off the UI thread, so re-enabling goes through
                    // runOnUiThread. Cancelling the timer inside the task lets its thread finish
                    // after this single run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            timer.cancel();
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disabilityModeSwitch.setEnabled(true);
                                }
                            });
                        }
                    }, 2000);
                }
            }
        });

        modeButtons.add(walkModeButton);

        walkModeButton.setOnClickListener(modeClickListener);

        walkModeButton.setSelected(true);

        // The destination button starts disabled.
        setToButtonEnabled(false);
    }

    public void setDisabilityModeSwitchState(boolean isOn) {
        disabilityModeSwitch.setChecked(isOn);
    }

    public void setFromButtonEnabled(boolean enabled) {
        // The underlined background marks the button as tappable; the other background is used
        // while it is disabled.
        fromButton.setBackground(ContextCompat.getDrawable(getContext(), enabled ? R.drawable.pmp_text_underline : R.drawable.pmp_text_null));
        fromButton.setEnabled(enabled);
    }

    public void setFromLocation(String name) {
        fromButton.setText(name);
    }

    /**
     * Alpha exactly 1 shows white text, a value between 0 and 1 keeps the button fully opaque but
     * uses the dimmer text color, and 0 or below hides the button. Example: 0.5 gives dimmed text
     * with the button enabled.
     */
    public void setFromLocationAlpha(float alpha) {
        if (alpha == 1) {
            fromButton.setAlpha(1f);
            fromButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (alpha > 0f) {
            fromButton.setAlpha(1f);
            fromButton.setTextColor(Color.parseColor("#8aFFFFFF"));
        } else {
            fromButton.setAlpha(0f);
        }
        // The button is enabled for every alpha except exactly 1.
        setFromButtonEnabled(alpha == 1f ? false : true);
    }

    public void setOnChangeDestinationListener(Runnable listen) {
        this.destinationListener = listen;
    }

    public void setOnChangeDisabilityModeListener(Runnable listen) {
        disabilityModeListener = listen;
    }

    public void setOnChangeStartLocationListener(Runnable listen) {
        this.startLocationListener = listen;
    }

    public void setOnCloseClickedListener(Runnable listen) {
        this.closeClickListener = listen;
    }

    public void setToButtonEnabled(boolean enabled) {
        toButton.setBackground(ContextCompat.getDrawable(getContext(), enabled ? R.drawable.pmp_text_underline : R.drawable.pmp_text_null));
        toButton.setEnabled(enabled);
    }

    public void setToLocation(String name) {
        toButton.setText(name);
    }

    /**
     * Unlike the from button, the alpha is applied to the view directly, with the same rule that
     * only exactly 1 disables it.
     */
    public void setToLocationAlpha(float alpha) {
        toButton.setAlpha(alpha);
        setToButtonEnabled(alpha == 1f ? false : true);
    }


}
