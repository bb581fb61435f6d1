package com.dordetia.myflight.Base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's runner (scripts/start.sh), not a test: the host's part only. It starts the
 * app from SplashActivity as Android would (the launcher intent, or a VIEW intent for the link in
 * myflight.link), follows it into MainActivity, then plays the user's steps in myflight.steps
 * ("|"-separated, see AppDriver.act). After each step it prints the screen (activity, fragments,
 * dialogs, visible texts) and saves it as target/start-N.png. myflight.settings, when set, is
 * posted to the stub server's settings first (the version answer: kill switch, updates).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        String settings = System.getProperty("myflight.settings", "");
        if (!settings.isEmpty()) AppDriver.server("stub/settings", settings);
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
        app.outside.clear();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : AppDriver.dialogs()) {
            View decor = dialog.getWindow().getDecorView();
            System.out.println("   dialog: " + String.join(" | ", AppDriver.texts(decor)));
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            decor.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            canvas.save();
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }
}
