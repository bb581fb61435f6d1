package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;

/**
 * Picks the walking time (5 to 60 minutes, in steps of 5) and the areas for the search around;
 * confirm hands them to the PoiFilterFragment below it. Its listeners are the
 * DurationFilterFragment$N classes.
 */
public class DurationFilterFragment extends Fragment {
    static final int STEP = 5;
    static final int MAX = 60;

    private int minutes;
    private TextView durationText;
    private CheckBox restrictedBox;
    private CheckBox nonRestrictedBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pmp_duration_filter_fragment, container, false);
        durationText = (TextView) view.findViewById(R.id.tv_duration);
        restrictedBox = (CheckBox) view.findViewById(R.id.cb_restricted);
        nonRestrictedBox = (CheckBox) view.findViewById(R.id.cb_non_restricted);
        Bundle args = getArguments();
        minutes = Math.round(args.getFloat("ARGS_DURATION") / 60);
        restrictedBox.setChecked(args.getBoolean("ARGS_RESTRICTED"));
        nonRestrictedBox.setChecked(args.getBoolean("ARGS_NON_RESTRICTED"));
        int options = args.getBoolean("ARGS_SHOW_RESTRICTED_OPTION") ? View.VISIBLE : View.GONE;
        restrictedBox.setVisibility(options);
        nonRestrictedBox.setVisibility(options);
        view.findViewById(R.id.btn_reset).setOnClickListener(new DurationFilterFragment$1(this));
        view.findViewById(R.id.btn_decrease).setOnClickListener(new DurationFilterFragment$2(this));
        view.findViewById(R.id.tv_decrease).setOnClickListener(new DurationFilterFragment$3(this));
        view.findViewById(R.id.btn_increase).setOnClickListener(new DurationFilterFragment$4(this));
        view.findViewById(R.id.tv_increase).setOnClickListener(new DurationFilterFragment$5(this));
        view.findViewById(R.id.btn_confirm).setOnClickListener(new DurationFilterFragment$6(this));
        showMinutes();
        return view;
    }

    private void showMinutes() {
        durationText.setText(getString(R.string.PMPMAP_N_MINS, "" + minutes));
    }

    void reset() {
        minutes = (int) PoiFilterFragment.DEFAULT_DURATION;
        restrictedBox.setChecked(true);
        nonRestrictedBox.setChecked(true);
        showMinutes();
    }

    void decrease(View view) {
        minutes = Math.max(STEP, minutes - STEP);
        showMinutes();
    }

    void increase(View view) {
        minutes = Math.min(MAX, minutes + STEP);
        showMinutes();
    }

    void confirm() {
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof PoiFilterFragment) {
                ((PoiFilterFragment) fragment).applyFilter(minutes, restrictedBox.isChecked(), nonRestrictedBox.isChecked());
            }
        }
        getFragmentManager().popBackStack();
    }
}
