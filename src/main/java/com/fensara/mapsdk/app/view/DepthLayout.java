/*
 * Holds the settings of a layout drawn with a depth effect: edge paint, depth, circle flag, custom
 * shadow elevation, front and back corner points, and a shadow state. Values come from the
 * DepthView XML attributes when present, otherwise from defaults of white edges and a depth of 2
 * dp in pixels. The getters return the PointF and ShadowState objects themselves, so code that
 * changes them changes this layout's state. The depth and elevation setters invalidate the parent
 * view so that the parent draws again.
 */
package com.fensara.mapsdk.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenmeria.pmpmapsdk.R;

/**
 * The depth view component
 *
 */
public class DepthLayout extends RelativeLayout {
    private float depth;
    Paint edgePaint = new Paint();
    private boolean isCircle = false;
    float cornerRadii[] = new float[8];
    /**
     * Front corner points, all starting at the origin and not set by any member here.
     */
    PointF topLeft = new PointF(0, 0);
    PointF topRight = new PointF(0, 0);
    PointF bottomLeft = new PointF(0, 0);
    PointF bottomRight = new PointF(0, 0);

    /**
     * Back corner points, paired with the front points above.
     */
    PointF topLeftBack = new PointF(0, 0);
    PointF topRightBack = new PointF(0, 0);
    PointF bottomLeftBack = new PointF(0, 0);
    PointF bottomRightBack = new PointF(0, 0);

    float customShadowElevation;

    /**
     * Corner points and a matrix for the custom shadow; each layout has one instance, returned by
     * getCustomShadow.
     */
    class ShadowState {
        PointF topLeft = new PointF(0, 0);
        PointF topRight = new PointF(0, 0);
        PointF bottomLeft = new PointF(0, 0);
        PointF bottomRight = new PointF(0, 0);
        Matrix matrix = new Matrix();
    }

    private ShadowState customShadow = new ShadowState();

    public DepthLayout(Context context) {
        super(context);
        this.initAttributes(null);
    }

    public DepthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(attrs);
    }

    public DepthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttributes(attrs);
    }

    /**
     * Init the view properties
     */
    private void initAttributes(AttributeSet attrs) {
        this.edgePaint.setColor(Color.WHITE);
        this.edgePaint.setAntiAlias(true);
        if (attrs != null) {
            TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.DepthView);
            // The edge colour attribute is read as an int and falls back to white.
            this.edgePaint.setColor(ta.getInt(R.styleable.DepthView_edge_color, Color.WHITE));
            this.setIsCircle(ta.getBoolean(R.styleable.DepthView_is_circle, false));
            this.depth = ta.getDimension(R.styleable.DepthView_depth, 2 * this.getResources().getDisplayMetrics().density);
            this.customShadowElevation = ta.getDimension(R.styleable.DepthView_custom_elevation, 0);
            ta.recycle();
        } else {
            this.edgePaint.setColor(Color.WHITE);
            this.depth = 2 * this.getResources().getDisplayMetrics().density;
        }
    }

    public PointF getBottomLeft() {
        return bottomLeft;
    }

    public PointF getBottomLeftBack() {
        return bottomLeftBack;
    }

    public PointF getBottomRight() {
        return bottomRight;
    }

    public PointF getBottomRightBack() {
        return bottomRightBack;
    }

    public ShadowState getCustomShadow() {
        return this.customShadow;
    }

    public float getCustomShadowElevation() {
        return this.customShadowElevation;
    }

    public float getDepth() {
        return this.depth;
    }

    public Paint getEdgePaint() {
        return this.edgePaint;
    }

    public PointF getTopLeft() {
        return topLeft;
    }

    public PointF getTopLeftBack() {
        return topLeftBack;
    }

    public PointF getTopRight() {
        return topRight;
    }

    public PointF getTopRightBack() {
        return topRightBack;
    }

    /**
     * Returning false lets the framework skip the offscreen buffer it would otherwise use when
     * this view is drawn with partial alpha.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * The parent is invalidated rather than this view, so this must be called while attached to a
     * View parent; with no parent the cast or call fails.
     */
    public void setCustomShadowElevation(float elevation) {
        this.customShadowElevation = elevation;
        ((View) this.getParent()).invalidate();
    }

    /**
     * Same parent requirement as setCustomShadowElevation.
     */
    public void setDepth(float depth) {
        this.depth = depth;
        ((View) this.getParent()).invalidate();
    }

    /**
     * Replaces the paint object but asks for no redraw.
     */
    public void setEdgePaint(Paint paint) {
        this.edgePaint = paint;
    }

    public void setIsCircle(boolean isCircle) {
        this.isCircle = isCircle;
    }
}
