/*
 * Drives the inbox fragment inside a real MainActivity against the stub member server, and checks
 * each action in two places: on the fragment's own list and views, and on the server's record of
 * the installation's messages, fetched through HomeTestSupport.memberPost. After each tap or call,
 * HomeTestSupport.settle waits until the server call and any reload it starts have finished, so
 * the unread count and list size are only read once they are final.
 */
package com.dordetia.myflight.Home;

import static com.dordetia.myflight.Home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.InboxMessageEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The inbox: list, read one (its notice shown as HTML at the chosen text size), read all, delete one, delete all. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Test
    public void inboxListsReadsAndDeletesMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built; updateTextSize later turns 1.2f into a text zoom of
        // 120.
        SharedPreferencesUtils.setFontSize(app, 1.2f);
        HomeTestSupport.newInstallation(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationListFragment inbox = new NotificationListFragment();
        main.addFragment(inbox);
        // The list loads asynchronously, and the three messages are what the stub server holds for
        // a new installation.
        await(() -> inbox.list.size() == 3);
        // Opening the inbox also starts the notification guide screen.
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("NotificationGuideActivity"));

        // Reading one marks it on the server and opens its notice.
        InboxMessageEntity first = inbox.list.get(0);
        inbox.recyMessage.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smContentView).performClick();
        // Without settling, the mark-as-read call could still be running when unread is asked, and
        // the count would still be 3.
        HomeTestSupport.settle();
        assertEquals(2, unread());
        NoticeDetailFragment notice = (NoticeDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
        WebView page = notice.getView().findViewById(R.id.wv_fragment_notice_detail_content);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(first.getContent()));
        notice.updateTextSize();
        assertEquals(120, page.getSettings().getTextZoom());
        // Popping the notice brings the inbox back, but its view is rebuilt, so the next step
        // waits for it before calling its methods.
        main.removeTopFragment();

        await(() -> inbox.isAdded() && inbox.getView() != null);
        HomeTestSupport.settle();
        inbox.readAllMsgs();
        HomeTestSupport.settle();
        assertEquals(0, unread());

        // Deleting the third row leaves two, both in the fragment's list and after the reload.
        inbox.delMessage(inbox.list.get(2));
        HomeTestSupport.settle();
        assertEquals(2, inbox.list.size());
        inbox.deleteAllMsg();
        // deleteAllMsg only asks for confirmation in main.dialog, and the deletion runs after its
        // OK button is tapped.
        main.dialog.findViewById(R.id.tv_ok).performClick();
        HomeTestSupport.settle();
        assertEquals(View.VISIBLE, inbox.tvEmpty.getVisibility());
        assertEquals(0, inbox.list.size());
        assertEquals(0, messages().getJSONArray("messages").length());
    }

    private static JSONObject messages() throws Exception {
        // The server's view of this installation's inbox, keyed by CoreData.INSTALLATION_ID.
        return HomeTestSupport.memberPost("HkiaScheduled/userInbox/getMessages", "device_id=" + CoreData.INSTALLATION_ID);
    }

    private static int unread() throws Exception {
        return messages().getInt("unreadCount");
    }
}
