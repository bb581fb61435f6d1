/*
 * Draws a circular progress ring: a full grey circle with a coloured arc on top whose sweep is the
 * progress percentage of 360 degrees. Progress can be set at once or animated over 300 ms by a
 * ValueAnimator. Each step goes through setProgress, which invalidates the view so onDraw repaints
 * it. The listener fires only on the animated path.
 */
package com.fensara.mapsdk.app.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircularProgressbar extends View {

  /**
   * The value is on a 0–100 scale; 50 draws a half ring.
   */
  private float progress = 0;
  private int backgroundColor = Color.parseColor("#D9D9D9");
  private int progressColor = Color.parseColor("#2CEB9E");

  /**
   * Zero means not yet resolved. On the first draw it becomes 8 dp, converted with the system
   * display metrics.
   */
  private int strokeWidth = 0;

  public CircularProgressbar(Context context)
  {
    super(context);
  }
  public CircularProgressbar(Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
  }
  public CircularProgressbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CircularProgressbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * The animated path runs from the current progress to value. It notifies the listener only on a
   * frame whose animated value equals value exactly. The non-animated path never notifies.
   */
  public void animateProgress(final float value, boolean animated){
    if(animated){
      final ValueAnimator animator = ValueAnimator.ofFloat(progress, value);
      animator.setDuration(300);
      animator.start();
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          setProgress((Float) animation.getAnimatedValue());
          if((Float) animation.getAnimatedValue() == value && listener != null){
            listener.onProgressComplete();
          }
        }
      });
    }else{
      setProgress(value);
    }
  }

  public float getProgress() {
    return progress;
  }

  public void setProgress(float progress) {
    this.progress = progress;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if(strokeWidth == 0){
      strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, Resources.getSystem().getDisplayMetrics());
    }

    Paint p = new Paint();
    p.setStyle(Paint.Style.STROKE);
    p.setColor(backgroundColor);
    p.setStrokeWidth(strokeWidth);
    // The radius is half the width minus the stroke, matching the inset oval below. For example,
    // width 200 px and stroke 24 px give radius 76 in both.
    canvas.drawCircle(this.getWidth()/2,this.getHeight()/2,(this.getWidth()/2)-strokeWidth,p);

    p.setColor(progressColor);
    p.setStrokeCap(Paint.Cap.ROUND);
    RectF oval = new RectF(strokeWidth,strokeWidth,this.getWidth()-strokeWidth,this.getHeight()-strokeWidth);
    // Arc starts at the top and sweeps clockwise by the progress percentage
    canvas.drawArc(oval,-90,360*progress/100,false,p);
  }

  /**
   * Set through setListener and notified from animateProgress; it may stay null.
   */
  private CircularProgressListener listener;

  public void setListener(CircularProgressListener listener) {
    this.listener = listener;
  }

}
