/*
 * Keeps one static screen shape and one static listener for the whole process. initShapeWear takes
 * a first shape from the configuration, then corrects it from the decor view's window insets. Each
 * later shape is pushed to the listener. A listener set after detection gets the current shape at
 * once.
 */
package com.dordetia.myflight;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

/**
 * Tells the watch screen's shape: round or rectangular from the configuration, and a round screen
 * with a flat bottom (an inset at the bottom) once the window insets arrive.
 */
public class ShapeWear {
    public enum ScreenShape {RECTANGLE, ROUND, MOTO_ROUND}

    public interface OnShapeChangeListener {
        void shapeDetected(ScreenShape shape);
    }

    private static ScreenShape shape;
    private static OnShapeChangeListener listener;

    public static void initShapeWear(Activity activity) {
        shape = activity.getResources().getConfiguration().isScreenRound() ? ScreenShape.ROUND : ScreenShape.RECTANGLE;
        View decor = activity.getWindow().getDecorView();
        decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (insets.isRound()) {
                    // A round screen with a bottom inset of, say, 30 px reports MOTO_ROUND; with
                    // an inset of 0 it stays ROUND.
                    setShape(insets.getSystemWindowInsetBottom() > 0 ? ScreenShape.MOTO_ROUND : ScreenShape.ROUND);
                } else {
                    setShape(ScreenShape.RECTANGLE);
                }
                // Passing the insets on keeps the view's default inset handling.
                return v.onApplyWindowInsets(insets);
            }
        });
        // Asks for a new insets pass, so the listener above runs for this window.
        decor.requestApplyInsets();
    }

    public static void setOnShapeChangeListener(OnShapeChangeListener shapeChangeListener) {
        listener = shapeChangeListener;
        if (listener != null && shape != null) {
            listener.shapeDetected(shape);
        }
    }

    private static void setShape(ScreenShape newShape) {
        shape = newShape;
        if (listener != null) {
            listener.shapeDetected(shape);
        }
    }
}
