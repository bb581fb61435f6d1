package com.dordetia.myflight.Transport;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Weather.ThirdWeatherDetailsFragment;
import com.dordetia.myflight.Weather.WeatherForecastFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;

/**
 * The transport part's screens on the app's main screen, against the stub server the tests run
 * with: opens a screen as the app does, waits for the server's replies, reads the dialogs.
 */
public abstract class TransportTestSupport {

    /** The static state these screens keep, as a new process starts with it. */
    @Before
    public void freshProcess() {
        FerryCoachSearchFragment.CHECKED_IDX = FerryCoachSearchFragment.DEP_IDX;
        WeatherForecastFragment.isSearchFragmentBack = false;
        ThirdWeatherDetailsFragment.isSearchFragmentBack = false;
    }

    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
    }

    /** Adds the screen as the app does and waits until it shows. */
    public static <T extends Fragment> T open(MainActivity main, T screen) {
        main.addFragment(screen);
        waitFor(() -> top(main) == screen && screen.getView() != null);
        return screen;
    }

    /** Waits until a screen of the type is on top, and returns it. */
    public static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        waitFor(() -> type.isInstance(top(main)) && top(main).getView() != null);
        return type.cast(top(main));
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static void click(View view) {
        idle(2);
        view.performClick();
    }

    /** A finger's tap on a list row, as the screens' RecyclerItemClickListener reads it. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A row of a RecyclerView's adapter, bound as the list binds it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the app's one-button dialog now showing. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_msg) != null
                ? ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString() : null;
    }
}
