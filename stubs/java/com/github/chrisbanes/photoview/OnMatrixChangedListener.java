// Stand-in for chrisbanes PhotoView's OnMatrixChangedListener (not served).
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    /** rect: where the image is drawn now, in the view's coordinates. */
    void onMatrixChanged(RectF rect);
}
