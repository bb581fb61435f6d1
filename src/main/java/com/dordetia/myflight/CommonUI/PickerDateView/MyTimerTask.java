/*
 * Scrolls the shared LoopView to targetIndex at a fixed 10 pixels per run, posting 1000 after each
 * step to redraw and, once within a pixel of the target, cancelling its Timer and posting 2000.
 */
package com.dordetia.myflight.CommonUI.PickerDateView;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
    float remainingDistance;
    final Timer timer;
    final int targetIndex;
    final LoopView loopView;
    float velocity;

    MyTimerTask(LoopView loopview, int targetIndex, Timer timer) {
    	loopView = loopview;
        this.targetIndex = targetIndex;
        this.timer = timer;
        // Sentinel value: distance not yet initialised
        remainingDistance = 2.147484E09F;
        velocity = 0.0F;
    }
    
    public final void run() {
        if (remainingDistance == 2.147484E09F) {
            // Two items ahead at 50 pixels per item gives 100 and velocity -1000, so each run adds
            // 10 to totalScrollY and takes 10 off the distance; ten runs finish it.
            remainingDistance = (targetIndex - LoopView.getSelectItem(loopView)) * loopView.lineSpacing * loopView.textHeight;
            if (targetIndex > LoopView.getSelectItem(loopView)) {
                velocity = -1000F;
            } else {
                velocity = 1000F;
            }
        }
        if (Math.abs(remainingDistance) < 1.0F) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
        int step = (int) (velocity * 10F / 1000F);
        // The last step is cut to the remainder, truncated: 4.6 left gives a step of -4, leaving
        // 0.6, which ends the next run.
        if (Math.abs(remainingDistance) < Math.abs(step)) {
            step = (int) (-remainingDistance);
        }
        loopView.totalScrollY = loopView.totalScrollY - step;
        remainingDistance = step + remainingDistance;
        loopView.handler.sendEmptyMessage(1000);
    }
}
