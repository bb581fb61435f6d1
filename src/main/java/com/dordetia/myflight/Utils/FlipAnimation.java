/*
 * One 600 ms Animation drives both views. applyTransformation rotates the drawing matrix about the
 * view's centre and swaps the two views' visibility once the turn passes half way.
 */
package com.dordetia.myflight.Utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view over around its vertical axis: the first view turns away, and at the half way
 * point the second view is shown and turns in.
 */
public class FlipAnimation extends Animation {
    private final View fromView;
    private final View toView;
    private final Camera camera = new Camera();
    private float centerX;
    private float centerY;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(600);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The size is known only here, and rotating without this centre would pivot on the
        // top-left corner.
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            // From half way the angle restarts at -90 and climbs to 0, so the incoming view turns
            // from edge-on to flat. At 0.75, 135 becomes -45.
            degrees -= 180f;
            // The visibility test lets the swap happen only once; with one view passed twice, that
            // view just turns back.
            if (fromView != toView && toView.getVisibility() != View.VISIBLE) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
            }
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
