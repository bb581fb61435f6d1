/*
 * Animates a fling on the shared LoopView: each run shifts totalScrollY by a step derived from the
 * speed, eases the speed 20 toward zero and posts message 1000 to redraw; once the speed is 20 or
 * less it cancels its Timer and posts 2000 to end the scroll.
 */
package com.dordetia.myflight.CommonUI.PickerDateView;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {
    final float velocity;
    float speed;
    final Timer timer;

    final LoopView loopView;

    LoopTimerTask(LoopView loopView, float velocity, Timer timer) {
        this.loopView = loopView;
        this.velocity = velocity;
        this.timer = timer;
        // Sentinel value: speed not yet initialised
        speed = 2.147484E09F;
    }

    public final void run() {
        // The first run clamps the fling velocity to at most 2000 either way, so a fling of -3500
        // starts at -2000.
        if (speed == 2.147484E09F) {
            if (Math.abs(velocity) > 2000F) {
                if (velocity > 0.0F) {
                    speed = 2000F;
                } else {
                    speed = -2000F;
                }
            } else {
                speed = velocity;
            }
        }
        if (Math.abs(speed) >= 0.0F && Math.abs(speed) <= 20F) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // The step is speed/100 pixels, truncated: a speed of 1500 moves the scroll by 15, then
        // eases to 1480.
        int step = (int) (speed * 10F / 1000F);
        loopView.totalScrollY = loopView.totalScrollY - step;
        // Without looping, reaching the first or last item pins totalScrollY at that bound and
        // sets speed to 40 or -40; after this run's easing it is 20 or -20, so the next run stops.
        if (!loopView.isLoop) {
            if (loopView.totalScrollY <= (int) (-loopView.positon * (loopView.lineSpacing * loopView.textHeight))) {
                speed = 40F;
                loopView.totalScrollY = (int) (-loopView.positon * (loopView.lineSpacing * loopView.textHeight));
            } else if (loopView.totalScrollY >= (int) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacing * loopView.textHeight))) {
                loopView.totalScrollY = (int) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacing * loopView.textHeight));
                speed = -40F;
            }
        }
        if (speed < 0.0F) {
            speed = speed + 20F;
        } else {
            speed = speed - 20F;
        }
        loopView.handler.sendEmptyMessage(1000);
    }
}
