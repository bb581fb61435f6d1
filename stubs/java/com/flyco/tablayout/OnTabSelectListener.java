// Stand-in for flyco tablayout's OnTabSelectListener (not served).
package com.flyco.tablayout;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
