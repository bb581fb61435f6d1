package com.zenmeria.arsignagecamerasdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * A portrait screen that follows how the user holds the phone. compassRotation is the quarter turn
 * (0 upright, 1 turned right, 2 upside down, 3 turned left), orientation the matching
 * Surface.ROTATION_* value; onUserRotated gets the angle to turn the content so it stays upright.
 */
public class RotatableFragment extends Fragment {
    int compassRotation;
    int orientation = Surface.ROTATION_0;
    private OrientationEventListener orientationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int angle) {
                if (angle == ORIENTATION_UNKNOWN) {
                    return;
                }
                int quarter = ((angle + 45) / 90) % 4;
                if (quarter != compassRotation) {
                    compassRotation = quarter;
                    orientation = new int[]{Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270}[quarter];
                    onUserRotated(new int[]{0, -90, 180, 90}[quarter]);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    /**
     * Called with the new content angle in degrees; turns the content by default.
     */
    protected void onUserRotated(int degrees) {
        rotate(degrees);
    }

    /**
     * Turns the content to the angle; screens override this.
     */
    protected void rotate(int degrees) {
    }
}
