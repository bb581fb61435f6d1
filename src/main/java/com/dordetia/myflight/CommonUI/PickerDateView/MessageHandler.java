/*
 * Turns the codes posted by the timer tasks into work on the handler's thread: 1000 redraws the
 * LoopView, 2000 runs LoopView.onScrollEnd and 3000 runs handleItemSelected.
 */
package com.dordetia.myflight.CommonUI.PickerDateView;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    
	final LoopView loopView;

    MessageHandler(LoopView loopview) {
        loopView = loopview;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1000) {
        	loopView.invalidate();
        }
        if (message.what == 2000) {
        	LoopView.onScrollEnd(loopView);
        } else if (message.what == 3000) {
        	loopView.handleItemSelected();
        }
        super.handleMessage(message);
    }
}
