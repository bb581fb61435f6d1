/*
 * Starts TrackMyBookMarkService on any broadcast delivered to it, on API 14 and up; when that
 * creates the service, it checks the refresh interval and re-arms its alarm.
 */
package com.dordetia.myflight.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DaemonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Intent i = new Intent();
			i.setClass(context, TrackMyBookMarkService.class);
			context.startService(i);
		}
	}

}
