/*
 * Reads the starting walking time and area choices from the arguments, lets the user step the
 * minutes and tick the two area boxes, and writes the result back on confirm. The minutes live in
 * one field that every button handler changes, and each change ends with showMinutes so the label
 * always matches it. Confirm calls applyFilter on each PoiFilterFragment in the same fragment
 * manager before popping this screen, so the filter has already rebuilt its list and map marks by
 * the time it is shown again.
 */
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
 * nested classes at its end.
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
        // The duration arrives in seconds and is rounded to whole minutes; for example, 600.0
        // seconds gives 10. The arguments must be set, or getArguments returns null here.
        minutes = Math.round(args.getFloat("ARGS_DURATION") / 60);
        restrictedBox.setChecked(args.getBoolean("ARGS_RESTRICTED"));
        nonRestrictedBox.setChecked(args.getBoolean("ARGS_NON_RESTRICTED"));
        // Both area boxes share one visibility, so they are shown or hidden together; the caller
        // asks for them only when it has no gate.
        int options = args.getBoolean("ARGS_SHOW_RESTRICTED_OPTION") ? View.VISIBLE : View.GONE;
        restrictedBox.setVisibility(options);
        nonRestrictedBox.setVisibility(options);
        view.findViewById(R.id.btn_reset).setOnClickListener(new ResetClickListener(this));
        view.findViewById(R.id.btn_decrease).setOnClickListener(new DecreaseButtonClickListener(this));
        view.findViewById(R.id.tv_decrease).setOnClickListener(new DecreaseLabelClickListener(this));
        view.findViewById(R.id.btn_increase).setOnClickListener(new IncreaseButtonClickListener(this));
        view.findViewById(R.id.tv_increase).setOnClickListener(new IncreaseLabelClickListener(this));
        view.findViewById(R.id.btn_confirm).setOnClickListener(new ConfirmClickListener(this));
        showMinutes();
        return view;
    }

    private void showMinutes() {
        // The minutes are turned into a string before being passed as the format argument.
        durationText.setText(getString(R.string.PMPMAP_N_MINS, "" + minutes));
    }

    void reset() {
        // The default is the float 10 from PoiFilterFragment cast to int, giving 10, and both
        // boxes are ticked to match that fragment's initial flags.
        minutes = (int) PoiFilterFragment.DEFAULT_DURATION;
        restrictedBox.setChecked(true);
        nonRestrictedBox.setChecked(true);
        showMinutes();
    }

    void decrease(View view) {
        // Never goes below STEP: 10 becomes 5, and 5 stays 5.
        minutes = Math.max(STEP, minutes - STEP);
        showMinutes();
    }

    void increase(View view) {
        // Never goes above MAX: 55 becomes 60, and 60 stays 60.
        minutes = Math.min(MAX, minutes + STEP);
        showMinutes();
    }

    void confirm() {
        // Each PoiFilterFragment found gets the new values, with the box states read at the moment
        // of the tap.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof PoiFilterFragment) {
                ((PoiFilterFragment) fragment).applyFilter(minutes, restrictedBox.isChecked(), nonRestrictedBox.isChecked());
            }
        }
        // Pops the back stack entry that the duration tap added, which returns to the filter.
        getFragmentManager().popBackStack();
    }

    static class ResetClickListener implements View.OnClickListener {

        final  DurationFilterFragment fragment;


        ResetClickListener(DurationFilterFragment parent) {

            fragment = parent;

        }

        @Override
        public void onClick(View view) {
            fragment.reset();
        }
    }

    /**
     * The decrease button and its label each have a listener, so a tap on either one steps down.
     */
    static class DecreaseButtonClickListener implements View.OnClickListener {

        final  DurationFilterFragment fragment;


        DecreaseButtonClickListener(DurationFilterFragment parent) {

            fragment = parent;

        }

        @Override
        public void onClick(View view) {
            fragment.decrease(view);
        }
    }

    static class DecreaseLabelClickListener implements View.OnClickListener {

        final  DurationFilterFragment fragment;


        DecreaseLabelClickListener(DurationFilterFragment parent) {

            fragment = parent;

        }

        @Override
        public void onClick(View view) {
            fragment.decrease(view);
        }
    }

    /**
     * The increase button and its label each forward to increase in the same way.
     */
    static class IncreaseButtonClickListener implements View.OnClickListener {

        final  DurationFilterFragment fragment;


        IncreaseButtonClickListener(DurationFilterFragment parent) {

            fragment = parent;

        }

        @Override
        public void onClick(View view) {
            fragment.increase(view);
        }
    }

    static class IncreaseLabelClickListener implements View.OnClickListener {

        final  DurationFilterFragment fragment;


        IncreaseLabelClickListener(DurationFilterFragment parent) {

            fragment = parent;

        }

        @Override
        public void onClick(View view) {
            fragment.increase(view);
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {

        final  DurationFilterFragment fragment;


        ConfirmClickListener(DurationFilterFragment parent) {

            fragment = parent;

        }

        @Override
        public void onClick(View view) {
            fragment.confirm();
        }
    }
}
