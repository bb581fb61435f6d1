package com.dordetia.myflight.Base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command's runner (scripts/start.sh), not a test: the host's part only. It starts the
 * app from SplashActivity as Android would (the launcher intent, or a VIEW intent for the link in
 * myflight.link), follows it into MainActivity, then plays the user's steps in myflight.steps
 * ("|"-separated, see AppDriver.act). After each step it prints the screen (activity, fragments,
 * the windows over it, visible texts) and what the phone showed beside it (notifications, widget
 * rows), and saves the screen as target/start-N.png. myflight.settings, when set, is posted to the
 * stub server's settings first (the version answer: kill switch, updates); MYFLIGHT_SCAN is the
 * code in front of the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppDriver.PostingWebView.class, AppDriver.LauncherWidgets.class, AppDriver.PhoneInstanceId.class, AppDriver.AirportWifi.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        String settings = System.getProperty("myflight.settings", "");
        if (!settings.isEmpty()) AppDriver.server("stub/settings", settings);
        if (System.getenv("MYFLIGHT_SCAN") != null) System.setProperty("myzxing.text", System.getenv("MYFLIGHT_SCAN"));
        String link = System.getProperty("myflight.link", "");
        AppDriver app = new AppDriver().start(link);
        show(app, 0, link.isEmpty() ? "launcher" : link);
        int n = 0;
        for (String step : System.getProperty("myflight.steps", "").split("\\|")) {
            if (step.trim().isEmpty()) continue;
            app.act(step.trim());
            show(app, ++n, step.trim());
        }
    }

    private void show(AppDriver app, int step, String what) throws Exception {
        Activity activity = app.activity();
        System.out.println("== " + step + ": " + what);
        StringBuilder fragments = new StringBuilder();
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) fragments.append(' ').append(f.getClass().getSimpleName());
            }
        }
        System.out.println("   activity " + activity.getClass().getSimpleName() + ", fragments:" + fragments);
        System.out.println("   screen: " + String.join(" | ", app.texts()));
        for (android.content.Intent intent : app.outside) System.out.println("   opens outside the app: " + intent);
        for (String event : app.events) System.out.println("   " + event);
        app.outside.clear();
        app.events.clear();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = app.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != root) {
                System.out.println("   " + (params.type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog: " : "popup: ")
                        + String.join(" | ", app.windowTexts(window)));
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
            }
            // placed by its gravity, as the window manager places a dialog or popup
            Rect at = new Rect();
            Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, root.getWidth(), root.getHeight()), params.x, params.y, at);
            canvas.save();
            canvas.translate(window == root ? 0 : at.left, window == root ? 0 : at.top);
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }
}
