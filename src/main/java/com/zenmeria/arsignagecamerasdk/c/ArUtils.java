/*
 * Small static helpers for the camera SDK: reading screen density, stamping wrapped text over a
 * black band on a bitmap copy, building a timing summary string, and showing a one-button alert
 * whose label comes from LocaleHelper's chosen language.
 */
package com.zenmeria.arsignagecamerasdk.c;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.zenmeria.arsignagecamerasdk.R;

public class ArUtils {
	public static float getScreenDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}

    public static Bitmap addTextToBitmap(Bitmap originalBitmapImage, String text) {
        // The copy is mutable, which Canvas needs, and the caller's bitmap is left untouched.
        Bitmap resultPhoto = originalBitmapImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(resultPhoto);

        Paint paint1 = new Paint();
        paint1.setColor(Color.BLACK);
        paint1.setStrokeWidth(10);

        // The band is a fixed 800 by 100 pixels whatever the bitmap size, so a wider image is only
        // partly covered.
        canvas.drawRect(0, 0, 800, 100, paint1);

        TextPaint paint = new TextPaint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(20);
        paint.setTextSize(30);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setShadowLayer(3f, 0, 3f, Color.DKGRAY);
        // Text wraps at the full canvas width; the 30 pixel shift below moves it right and down
        // into the band.
        StaticLayout staticLayout = new StaticLayout(text, paint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.translate(30, 30);
        staticLayout.draw(canvas);
        return resultPhoto;
    }

    public static String formatTimingMessage(long totalTime, long serverTime) {
    	// Network time is derived, e.g. total 500 and server 120 gives "network time:380", with no
    	// unit after the last number.
    	return new StringBuilder("Total time:").
    			append(totalTime).
    			append("ms, server time:").
    			append(serverTime).
    			append("ms, network time:").
    			append(totalTime - serverTime).toString();
    }

	public static void showAlertDialog(Context context, String title, String msg) {
		// The button label follows LocaleHelper's stored language code, not the device locale; the
		// empty click handler just lets the dialog close.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(LocaleHelper.getLocalizedString(context, R.string.TUTORIAL_CONFIRM),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}
}
