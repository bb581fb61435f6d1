/*
 * Queries on tracked activities: their count, the current one, and a front flag.
 */
package com.dordetia.myflight.Base;

import android.app.Activity;

public interface ActivityState {
    int count();

    Activity current();

    boolean isFront();
}
