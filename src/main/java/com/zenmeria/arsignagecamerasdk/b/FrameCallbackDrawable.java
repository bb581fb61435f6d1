/*
 * Extends AnimationDrawable so that selecting the last frame of a multi-frame animation notifies a
 * listener, at most once per instance; frame 0 is excluded, so a single-frame animation never
 * notifies.
 */
package com.zenmeria.arsignagecamerasdk.b;

import android.graphics.drawable.AnimationDrawable;

public class FrameCallbackDrawable extends AnimationDrawable {

	private OnLastFrameListener lastFrameListener;
    private boolean isLastFrameTriggered;

    public interface OnLastFrameListener {
    	void onLastFrame();
    }

    @Override
    public boolean selectDrawable(int idx) {
    	boolean ret = super.selectDrawable(idx);
    	// notify once when the animation reaches its last frame
    	if(idx!=0 && getNumberOfFrames()-1 == idx) {
    		// The flag is set before the callback and never cleared here, so later passes over the
    		// last frame stay silent.
    		if(isLastFrameTriggered == false) {
    			isLastFrameTriggered = true;
    			if(lastFrameListener != null) {
    				lastFrameListener.onLastFrame();
    			}
    		}
    	}
    	return ret;
    }

    @Override
    public void start() {
    	super.start();
    }
}
