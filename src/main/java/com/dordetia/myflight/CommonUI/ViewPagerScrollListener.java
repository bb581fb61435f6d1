/*
 * Single-method callback that passes a boolean isOpen flag on a scroll.
 */
package com.dordetia.myflight.CommonUI;

public interface ViewPagerScrollListener {
    void onScroll(boolean isOpen);
}
