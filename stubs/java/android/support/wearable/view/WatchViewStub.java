// Stand-in for the wearable support library's WatchViewStub (not served): once in a window, inflates the
// layout given by app:roundLayout on a round screen or app:rectLayout on others, then tells its listener.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int rectLayout;
    private final int roundLayout;
    private OnLayoutInflatedListener listener;
    private boolean inflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        String pkg = context.getPackageName();
        int[] names = {getResources().getIdentifier("rectLayout", "attr", pkg), getResources().getIdentifier("roundLayout", "attr", pkg)};
        TypedArray a = context.obtainStyledAttributes(attrs, names);
        rectLayout = a.getResourceId(0, 0);
        roundLayout = a.getResourceId(1, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        if (inflated && listener != null) {
            listener.onLayoutInflated(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (inflated) {
            return;
        }
        // The stub decides roundness from the configuration as soon as it is attached; the
        // library's WatchViewStub decides it from the window insets it receives.
        boolean round = getResources().getConfiguration().isScreenRound();
        int layout = round && roundLayout != 0 ? roundLayout : rectLayout;
        if (layout != 0) {
            LayoutInflater.from(getContext()).inflate(layout, this, true);
        }
        inflated = true;
        if (listener != null) {
            listener.onLayoutInflated(this);
        }
    }
}
