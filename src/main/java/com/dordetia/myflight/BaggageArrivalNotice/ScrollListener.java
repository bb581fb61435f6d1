/*
 * Callbacks for reaching the bottom and for each scroll change.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

public interface ScrollListener {
    void onScrollToBottom(int scrollY,boolean mBottom);
    void onScrollChanged(TACScrollView view,int x,int y,int oldX,int oldY);
}
