/*
 * Forwards each item selection from a wheel picker to
 * RegistrationActivity.onTwoLoopersItemSelected, together with the activity, three item lists and
 * two wheel views captured by the constructor. The fields are final, so one listener always passes
 * the same lists and views and only the index changes.
 */
package com.dordetia.myflight.Member;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.List;

public final class RegistrationLoopersItemListener implements OnItemSelectedListener {
    public RegistrationLoopersItemListener(RegistrationActivity activity, List firstItems, List secondItems, WheelView firstView, List thirdItems, WheelView secondView) {
        super();
        this.activity = activity;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.firstView = firstView;
        this.thirdItems = thirdItems;
        this.secondView = secondView;
    }

    @Override
    public final void onItemSelected(int index) {
        RegistrationActivity.onTwoLoopersItemSelected(this.activity, this.firstItems, this.secondItems, this.firstView, this.thirdItems, this.secondView, index);
    }

    private final RegistrationActivity activity;
    private final List firstItems;
    private final List secondItems;
    private final WheelView firstView;
    private final List thirdItems;
    private final WheelView secondView;
}
