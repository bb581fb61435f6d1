/*
 * One global-layout listener on the decor view compares the window's visible height with a saved
 * baseline on each layout pass. The first pass only records that baseline. After that, a drop of
 * more than MIN_KEYBOARD_HEIGHT reports a show and a rise of the same size reports a hide, and
 * either one moves the baseline. The listener is added in the constructor and stays attached until
 * clear() is called.
 */
package com.dordetia.myflight.Utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the change in the window's visible height;
 * the height passed is the keyboard's.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    // A smaller change is a bar (status, navigation), not the keyboard.
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            // Zero marks that no baseline exists yet, so the first layout pass sets it and reports
            // nothing.
            if (visibleHeight == 0) {
                visibleHeight = height;
                return;
            }
            // Example: with a baseline of 1920 and a new height of 1100, the difference is 820 >
            // 200, so keyBoardShow(820) fires and the baseline becomes 1100. Returning to 1920
            // then calls keyBoardHide(820). A smaller change leaves the baseline as it is.
            if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                // Changes that happen before a listener is set still move the baseline but are not
                // reported.
                if (listener != null) listener.keyBoardShow(visibleHeight - height);
                visibleHeight = height;
            } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                if (listener != null) listener.keyBoardHide(height - visibleHeight);
                visibleHeight = height;
            }
        }
    };

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the same layout-listener instance that was added, so no more callbacks arrive;
     * without this call, the listener keeps rootView's observer working for this object.
     */
    public void clear() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        listener = null;
    }
}
