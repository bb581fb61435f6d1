package com.zenmeria.pmpmap;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the cocos2d-x host of the native map scene (its GL fragment and GL view). The map
 * engine is not rebuilt: the view is a plain surface, and work "on the GL thread" runs in order on
 * the main thread.
 */
public class BasePMPMapFragment extends Fragment {

    /**
     * The view the GL scene would draw into.
     */
    public static class MapGLView extends View {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public MapGLView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xF0));
        }

        public void runOnGLThread(Runnable runnable) {
            handler.post(runnable);
        }
    }

    private static MapGLView glSurfaceView;

    /**
     * The map's GL view while a map fragment shows one, else null.
     */
    public static MapGLView getGLSurfaceView() {
        return glSurfaceView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        glSurfaceView = new MapGLView(getContext());
        return glSurfaceView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (glSurfaceView == getView()) {
            glSurfaceView = null;
        }
    }

    public View getMapView() {
        return getView();
    }

    public void runOnGLThread(Runnable runnable) {
        if (getView() != null) {
            ((MapGLView) getView()).runOnGLThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
