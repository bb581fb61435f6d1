/*
 * Shows a white icon and, over it, a fill bitmap that reveals from the bottom upward as progress
 * grows while it slides sideways. Two animators drive it, both reporting to this view.
 * scrollAnimator loops the horizontal offset forever. progressAnimator raises a level from 0
 * through 0.75 in startProgress and on to 1.2 in finishProgress, which then runs a callback. Every
 * update only invalidates; onDraw reads both animators' current values.
 */
package com.zenmeria.arsignagecamerasdk;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ProgressView extends ImageView implements ValueAnimator.AnimatorUpdateListener {

    private Bitmap whiteBitmap, fillBitmap;
    private ValueAnimator scrollAnimator, progressAnimator;
    private Paint maskPaint, bitmapPaint;

    private float progress = 0f;
    private Runnable finishCallback;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        Resources res = getResources();
        whiteBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_trans_photo_w);
        fillBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_trans_photo_fill_2);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A hardware layer gives the view its own offscreen buffer, so the CLEAR and DST_IN
        // drawing in onDraw changes only this view's pixels, not those of views beneath it.
        setLayerType(LAYER_TYPE_HARDWARE, new Paint(Paint.ANTI_ALIAS_FLAG));
    }


    public void startProgress() {
        Log.d("ProgressView", "startProgress");
        // The repeated 0.33 is a flat keyframe: the level holds there for the middle third of the
        // animation before climbing to 0.75.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.33f, 0.33f, 0.75f);
        // end() jumps the old animator to its final value and notifies this listener while the
        // field still points to it. As a result, ending an unfinished finishProgress animator can
        // run its pending callback first.
        if (progressAnimator != null) {
            progressAnimator.end();
            progressAnimator = null;
        }
        animator.setDuration(3000);
        animator.start();
        animator.addUpdateListener(this);
        progressAnimator = animator;
    }

    public void finishProgress(Runnable callback) {
        Log.d("ProgressView", "finishProgress");
        ValueAnimator animator = ValueAnimator.ofFloat(0.75f, 1.2f);
        if (progressAnimator != null) {
            progressAnimator.end();
            progressAnimator = null;
        }
        finishCallback = callback;
        animator.setDuration(1000);
        animator.start();
        animator.addUpdateListener(this);
        progressAnimator = animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The check reads progressAnimator, not the animation passed in, so a scrollAnimator tick
        // can also fire the callback once progressAnimator rests at 1.2f. Clearing finishCallback
        // keeps it to one run.
        if (progressAnimator != null) {
            float value = (float) progressAnimator.getAnimatedValue();
            if (value == 1.2f && finishCallback != null) {
                finishCallback.run();
                finishCallback = null;
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(whiteBitmap, 0, 0, bitmapPaint);

        // scrollAnimator is set only in onFinishInflate; without it the fill stays at x=0.
        // Example: a 300 px fill in a 100 px view slides between x=0 and x=-200.
        float offset = scrollAnimator == null ? 0f : -(fillBitmap.getWidth() - getWidth()) * (float) scrollAnimator.getAnimatedValue();
        // Line above which everything is erased. With no progress animator it equals the height,
        // so the whole view is cleared. Example: with height 300, value 0.33 puts it at 201, value
        // 0.75 at 75, and 1.2 at -60.
        float progress = getHeight();
        if (progressAnimator != null) {
            float value = (float) progressAnimator.getAnimatedValue();
            progress = getHeight() * (1 - value);
        }
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setColor(Color.BLACK);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        // CLEAR sets pixels to transparent whatever the paint color, which wipes the white icon
        // above the line.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(0, 0, getWidth(), progress, p);
        // DST_IN keeps the existing pixels only where the fill bitmap is opaque, so below the line
        // the white icon survives in the fill's shape; outside the bitmap's bounds nothing
        // changes.
        canvas.drawBitmap(fillBitmap, offset, progress, maskPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Repeats 0 to 1 and back, one second each way, without end.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        animator.addUpdateListener(this);
        scrollAnimator = animator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop after a detach has cancelled it; isStarted skips the animator already
        // begun in onFinishInflate.
        if (scrollAnimator != null && !scrollAnimator.isStarted()) {
            scrollAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the endless updates that would otherwise keep invalidating a detached
        // view.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
