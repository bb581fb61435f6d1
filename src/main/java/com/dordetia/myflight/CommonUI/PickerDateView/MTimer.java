/*
 * Eases a LoopView's scroll offset onto an item boundary in small steps, one per run of the given
 * Timer. The first run picks the signed distance to travel from startOffset; each run adds a
 * shrinking step to loopView.totalScrollY and posts message 1000 to the view's handler, and once
 * nothing remains it cancels the timer and posts 3000.
 */
package com.dordetia.myflight.CommonUI.PickerDateView;

import java.util.Timer;
import java.util.TimerTask;

final class MTimer extends TimerTask {
    final LoopView loopView;
    final int startOffset;
    final Timer timer;
    int remainingDistance;
    int stepSize;

    MTimer(LoopView loopView, int startOffset, Timer timer) {
        this.loopView = loopView;
        this.startOffset = startOffset;
        this.timer = timer;
        // Integer.MAX_VALUE marks that the target distance has not been computed yet, so only the
        // first run computes it.
        remainingDistance = Integer.MAX_VALUE;
        stepSize = 0;
    }

    @Override
    public final void run() {
        // Snap to the nearest item: move back to the current one or on to the next one
        if (remainingDistance == Integer.MAX_VALUE) {
            if (startOffset < 0.0F) {
                if (-startOffset > (loopView.spacingMultiplier * loopView.itemHeight / 2.0F)) {
                    // With an item pitch (spacingMultiplier * itemHeight) of 40 and startOffset
                    // -25, more than half a pitch, the distance becomes -40 + 25 = -15; at -10 it
                    // would be 10.
                    remainingDistance = (int) (-loopView.spacingMultiplier * loopView.itemHeight - startOffset);
                } else {
                    remainingDistance = -startOffset;
                }
            } else if (startOffset > (loopView.spacingMultiplier * loopView.itemHeight / 2.0F)) {
                remainingDistance = (int) (loopView.spacingMultiplier * loopView.itemHeight - startOffset);
            } else {
                remainingDistance = -startOffset;
            }
        }

        // The step is a tenth of what remains, truncated, and at least 1 in the remaining
        // direction, so it never overshoots and the distance ends exactly at zero; 25 moves by 2
        // and leaves 23.
        stepSize = (int) (this.remainingDistance * 0.1F);
        if (this.stepSize == 0) {
            if (this.remainingDistance < 0) {
                stepSize = -1;
            } else {
                stepSize = 1;
            }
        }

        if (Math.abs(remainingDistance) <= 0) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(3000);
        } else {
            loopView.totalScrollY += stepSize;
            loopView.handler.sendEmptyMessage(1000);
            remainingDistance -= stepSize;
        }
    }
}
