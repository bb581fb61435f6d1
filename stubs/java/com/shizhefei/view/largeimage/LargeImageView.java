// Stand-in for shizhefei's LargeImageView (not served): shows a drawable fitted to the view's width,
// zoomed by setScale or a pinch, and panned by dragging.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class LargeImageView extends View {
    private static final float MAX_SCALE = 6f;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private Drawable drawable;
    private float scale = 1f;
    /** Centre of the view, in the image's own pixels. */
    private float focusX = Float.NaN;
    private float focusY = Float.NaN;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only drags and pinches move the image in this stub: a drag stops as the finger lifts and
        // a double tap does nothing, whereas the library flings and zooms on a double tap.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                float s = totalScale();
                focusX += dx / s;
                focusY += dy / s;
                clampFocus();
                invalidate();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    /**
     * Only a Drawable is accepted here; the library also takes a Bitmap, a resource id or a
     * decoder factory for images read in tiles.
     */
    public void setImage(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        focusX = drawable.getIntrinsicWidth() / 2f;
        focusY = drawable.getIntrinsicHeight() / 2f;
        invalidate();
    }

    /** Zoom relative to the image fitted to the view's width. */
    public void setScale(float scale) {
        this.scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        clampFocus();
        invalidate();
    }

    private float totalScale() {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return scale;
        }
        return scale * getWidth() / (float) drawable.getIntrinsicWidth();
    }

    private void clampFocus() {
        if (drawable == null || getWidth() == 0) {
            return;
        }
        float s = totalScale();
        focusX = clamp(focusX, getWidth() / 2f / s, drawable.getIntrinsicWidth() - getWidth() / 2f / s);
        focusY = clamp(focusY, getHeight() / 2f / s, drawable.getIntrinsicHeight() - getHeight() / 2f / s);
    }

    private static float clamp(float v, float min, float max) {
        return min > max ? (min + max) / 2 : Math.max(min, Math.min(max, v));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clampFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        if (!scaleGestures.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        float s = totalScale();
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(s, s);
        canvas.translate(-focusX, -focusY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
