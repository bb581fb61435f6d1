/*
 * Draws a viewfinder overlay: a translucent dark mask covers the whole view except an inner
 * rectangle inset by four margins, and an L-shaped bracket in the frame color marks each corner of
 * that rectangle. The margins and stroke sizes start at fixed pixel defaults and are replaced from
 * dimension resources once the view is inflated. Changing the frame color triggers a redraw.
 */
package com.zenmeria.arsignagecamerasdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class FocusView extends View {

    /**
     * ARGB with alpha 0x99, about 60% opaque, so whatever lies beneath the mask stays visible but
     * dimmed.
     */
    private int maskColor = 0x99000000;
    /**
     * Pixel defaults. onFinishInflate overwrites these and the line sizes, so they hold only for a
     * view built in code.
     */
    private float marginTop = 120;
    private float marginLeft = 120;
    private float marginRight = 120;
    private float marginBottom = 120;
    private float frameLineLength = 120;
    private float frameLineWidth = 20;
    private int frameColor = Color.WHITE;

    public FocusView(Context context) {
        super(context);
    }

    public FocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getFrameColor() {
        return frameColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The save/restore pair limits the clip to the mask. The frame strokes sit on the
        // rectangle's edge, and because they are drawn after restore, their inner half is not cut
        // off.
        canvas.save();

        Paint darkPaint = new Paint();

        Rect fullRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        Path centerPath = new Path();
        // Example: on a 1080 by 1920 canvas with all margins 120, the clear rectangle runs from
        // (120,120) to (960,1800) and is 840 wide.
        RectF centerRect = new RectF(marginLeft, marginTop, canvas.getWidth() - marginRight, canvas.getHeight() - marginBottom);
        centerPath.addRect(centerRect, Path.Direction.CCW);

        // DIFFERENCE removes the rectangle from the drawable area, so the full-canvas fill below
        // paints only the surrounding band.
        canvas.clipPath(centerPath, Region.Op.DIFFERENCE);

        darkPaint.setColor(this.maskColor);
        canvas.drawRect(fullRect, darkPaint);

        canvas.restore();

        darkPaint.setColor(frameColor);
        darkPaint.setStyle(Paint.Style.STROKE);
        darkPaint.setStrokeWidth(frameLineWidth);
        Path framePath = new Path();

        // Each corner starts with moveTo, so the four brackets stay separate subpaths. With the
        // defaults, the top-left bracket runs from (120,240) up to (120,120) and then right to
        // (240,120).
        framePath.moveTo(marginLeft, marginTop + frameLineLength);
        framePath.lineTo(marginLeft, marginTop);
        framePath.lineTo(marginLeft + frameLineLength, marginTop);
        framePath.moveTo(marginLeft + centerRect.width() - frameLineLength, marginTop);
        framePath.lineTo(marginLeft + centerRect.width(), marginTop);
        framePath.lineTo(marginLeft + centerRect.width(), marginTop + frameLineLength);
        framePath.moveTo(marginLeft, marginTop + centerRect.height() - frameLineLength);
        framePath.lineTo(marginLeft, marginTop + centerRect.height());
        framePath.lineTo(marginLeft + frameLineLength, marginTop + centerRect.height());
        framePath.moveTo(marginLeft + centerRect.width(), marginTop + centerRect.height() - frameLineLength);
        framePath.lineTo(marginLeft + centerRect.width(), marginTop + centerRect.height());
        framePath.lineTo(marginLeft + centerRect.width() - frameLineLength, marginTop + centerRect.height());

        canvas.drawPath(framePath, darkPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // getDimension converts each resource to pixels as an unrounded float. Nothing is
        // invalidated here, so the values take effect on the next draw.
        marginTop = getResources().getDimension(R.dimen.focus_top_margin);
        marginBottom = getResources().getDimension(R.dimen.focus_bottom_margin);
        marginLeft = getResources().getDimension(R.dimen.focus_left_margin);
        marginRight = getResources().getDimension(R.dimen.focus_right_margin);
        frameLineLength = getResources().getDimension(R.dimen.focus_frame_line_length);
        frameLineWidth = getResources().getDimension(R.dimen.focus_frame_line_width);
    }

    public void setFrameColor(int frameColor) {
        if (this.frameColor != frameColor) {
            this.frameColor = frameColor;
            invalidate();
        }
    }
}
