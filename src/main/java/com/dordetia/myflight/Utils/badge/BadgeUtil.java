/*
 * The count is clamped to zero or more and broadcast together with the package name and the class
 * of the launch activity. After that, the method either cancels the notifyId notification or posts
 * the given notification under notifyId. The broadcast is sent on every call, including clearing
 * calls.
 */
package com.dordetia.myflight.Utils.badge;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the unread count on the launcher icon. Launchers that keep badges listen for the
 * BADGE_COUNT_UPDATE broadcast; a notification given with it is posted under notifyId.
 */
public class BadgeUtil {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void sendBadgeNotification(Notification notification, int notifyId, Context context,
                                             int thisNotifyCount, int count, boolean clearNotification) {
        if (count < 0) {
            count = 0;
        }
        // When the package has no launch intent, the class-name extra is sent as "".
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launcher == null ? null : launcher.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component == null ? "" : component.getClassName());
        context.sendBroadcast(intent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing takes priority: if clearNotification is true, the passed notification is
        // ignored even when it is not null.
        if (clearNotification) {
            manager.cancel(notifyId);
        } else if (notification != null) {
            // The notification's own number is thisNotifyCount, which can differ from the badge's
            // total count.
            notification.number = thisNotifyCount;
            manager.notify(notifyId, notification);
        }
    }
}
