/*
 * Callback through which the facilities list adapter reports a tapped row's position and item.
 */
package com.dordetia.myflight.Facilities;

import com.dordetia.myflight.Utils.object.Facilities;

public interface OnFacilitiesListener {
    void onServiceClick(int position, Facilities.Contents contents);
}
