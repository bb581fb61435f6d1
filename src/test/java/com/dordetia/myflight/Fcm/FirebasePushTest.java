/*
 * Hands RemoteMessage payloads straight to MyFirebaseMessagingService.onMessageReceived and checks
 * what the app does with each. With no screen in front, a baggage push becomes a system
 * notification, sets the unread special count, sends a badge broadcast, and is reported until
 * HomeTestSupport.pushReceipt gives "baggage" for history id 4242. With a screen in front, a
 * road-condition push fills that screen's in-app bar instead of notifying. On the main screen, a
 * second push waits behind the first one's bar and shows once that bar is tapped.
 */
package com.dordetia.myflight.Fcm;

import static com.dordetia.myflight.Home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Home.HomeTestSupport;
import com.dordetia.myflight.Home.NotificationGuideActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.badge.BadgeUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** A Firebase message becomes a notification in the background or the in-app bar in front. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {

    @Test
    public void baggagePushInTheBackgroundIsNotifiedCountedAndReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // type selects the handling, MSG becomes the notification text, badge the count checked
        // below, and historyId the key the receipt is looked up by.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("type", "baggage").addData("historyId", "4242").addData("MSG", "Your bags are on belt 7")
                .addData("badge", "5").build());

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.baggage_push_title), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bags are on belt 7", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(5, CoreData.UNREAD_SPECIAL_ANNO_COUNT);
        // The loop keeps the last badge broadcast sent, so the check reads the latest count. If
        // none was sent, badge stays null and the check throws.
        Intent badge = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (BadgeUtil.ACTION_BADGE_COUNT_UPDATE.equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        // Polled, because the receipt may only be recorded after onMessageReceived has returned.
        await(() -> "baggage".equals(HomeTestSupport.pushReceipt(4242)));
    }

    @Test
    public void pushWhileAScreenIsInFrontShowsTheInAppBar() {
        // setup brings the activity to the resumed state, so it is the screen in front when the
        // push arrives.
        NotificationGuideActivity screen = Robolectric.buildActivity(NotificationGuideActivity.class).setup().get();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("type", "ROAD_CONDITION").addData("MSG", "Lantau Link closed").build());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.el_main_activity_notification).getVisibility());
        assertEquals("Lantau Link closed", ((TextView) screen.findViewById(R.id.tv_main_activity_notification_content)).getText().toString());
        assertEquals(0, shadowOf(screen.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void aTappedBarOnTheMainScreenGivesWayToTheNextPush() {
        // The controller is kept so that each push's intent can be delivered to the same
        // MainActivity through newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View bar = main.get().findViewById(R.id.el_main_activity_notification);
        String[] messages = {"Lantau Link closed", "Lantau Link open again"};
        // the second push waits while the first one's bar shows
        for (String message : messages) {
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm")
                    .addData("type", "ROAD_CONDITION").addData("MSG", message).build());
            // The service starts an activity for each push. That intent goes to the running main
            // screen through newIntent, and a second of looper time passes before the next push.
            main.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        for (String message : messages) {
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(message, ((TextView) main.get().findViewById(R.id.tv_main_activity_notification_content)).getText().toString());
            // A down then an up 10 ms apart inside the bar counts as a tap. The second message
            // must show only after the first bar is tapped away.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertEquals(View.GONE, bar.getVisibility());
    }
}
