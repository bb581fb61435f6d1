/*
 * Drives the app's baggage-tag screens inside MainActivity under Robolectric, against the stub
 * server that the helpers in BaggageTestSupport post to. Most tests first register tags to the
 * test's e-mail address from another installation with registerElsewhere. They then open a
 * fragment, click, type or scan, and wait for the top fragment or the shown alert's message to
 * change. Each test then checks the screen, the shown dialogs, or the server's view of the tags
 * through tagInfo or post. Several tests change process-wide state, such as the outage window,
 * Environment.cmsApi or the scanner's text property, and the first two are put back in finally
 * blocks.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dordetia.myflight.BaggageArrivalNotice.Adapter.BaggageArrivalFlightSearchAdapter;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Member.Stub;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.Setting.SettingBaggageTermsFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.zf.myzxing.decode.CaptureActivityHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordetia.myflight.Home.HomeTestSupport.settle;

/** The rules the baggage jobs rest on: names, codes, tag states, notifications, the outage window. */
@RunWith(RobolectricTestRunner.class)
public class BaggageRulesTest extends BaggageTestSupport {

    /** The list's "add a tag": the scanner, with the code in front of its camera. */
    void addTag(String code) {
        // The list has to be on top and its add button visible before the click, since click looks
        // the view up in the top fragment.
        open(new BaggageArrivalListFragment());
        waitFor(() -> view(R.id.txt_add).getVisibility() == android.view.View.VISIBLE);
        click(R.id.txt_add);
        // scan waits for ScannerFragment itself, then sets the scanned text and creates the camera
        // surface.
        scan(code);
    }

    @Test
    public void aTagNeedsANameNotYetTaken() throws Exception {
        registerElsewhere(email, device, "30000701", "Blue case");
        addTag("30000702");
        waitForTop(BaggageArrivalAddTagFragment.class);
        click(R.id.txt_confirm);
        // alertMessage returns "" when no alert is showing, so this checks that confirming with an
        // empty name raised no alert at all.
        assertEquals("an empty name is not sent", "", alertMessage());

        // "Blue case" matches the name registered from the other installation, so the server
        // should report it as taken.
        type(R.id.edt_remark, "Blue case");
        click(R.id.txt_confirm);
        // The negative button of the alert now showing is pressed, and the test then waits for the
        // name-repeat message.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> alertMessage().equals(main.getString(R.string.baggage_scan_nikename_repeat)));
        assertTrue(top() instanceof BaggageArrivalAddTagFragment);
    }

    @Test
    public void theBaggageLinkWithoutAPushTokenLeavesNoLoadingDialogUp() {
        // This overrides the "fcm-" token that startApp stored, leaving the app with an empty push
        // token.
        SharedPreferencesUtils.setFcmToken(main, "");
        SharedPreferencesUtils.setBaggageShowOrNot(main, "1");
        // A second MainActivity is built with the baggage INTENT_FROM extra, which is the path
        // this test covers.
        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)
                .putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_BAGGAGE)).setup();
        // Ten idles advance the main looper by 100 ms each, about one second of app time.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        // The getShownDialogs list includes dialogs that have since closed, so the test only fails
        // on one still showing that holds the loading text view.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("the loading dialog stays up", shown.isShowing() && shown.findViewById(R.id.tv_loading_text) != null);
        }
    }

    @Test
    public void theScannerRefusesCodesThatAreNoFreeTag() throws Exception {
        registerElsewhere(email, device, "30000801", "Spare");
        addTag("99");
        waitFor(() -> ((TextView) view(R.id.txt_verify_code)).getText().toString().equals(main.getString(R.string.baggage_scan_valid_msg)));
        // rescan reuses the open scanner: it sets the text the decoder reads and restarts
        // decoding, so the same fragment reports each code's message in turn.
        rescan("10000001");
        waitFor(() -> ((TextView) view(R.id.txt_verify_code)).getText().toString().equals(main.getString(R.string.baggage_scan_registered_msg)));
        rescan("20000002");
        waitFor(() -> ((TextView) view(R.id.txt_verify_code)).getText().toString().equals(main.getString(R.string.baggage_scan_valid_msg_1)));
        assertTrue(top() instanceof ScannerFragment);
    }

    void rescan(String code) {
        // This is the same property that scan sets for the first decode.
        System.setProperty("myzxing.text", code);
        ((CaptureActivityHandler) ((ScannerFragment) top()).getHandler()).restartPreviewAndDecode();
        idle();
    }

    @Test
    public void lostAndUnregisteredTagsLeaveTheList() throws Exception {
        registerElsewhere(email, device, "30000901", "Old bag", "30000902", "Old box");
        BaggageArrivalListFragment list = open(new BaggageArrivalListFragment());
        ExpandableListView tags = (ExpandableListView) view(R.id.ex_list);
        // Both tags registered above must be loaded as children of group 0, which is the group
        // tagRow reads.
        waitFor(() -> list.mBean.getResult() != null && tags.getExpandableListAdapter().getChildrenCount(0) == 2);

        // tagRow builds a fresh child view from the adapter rather than finding the laid-out row,
        // so the click runs the listener the adapter attached to it.
        tagRow(tags, 0).findViewById(R.id.txt_arrow).performClick();
        waitForTop(BaggageArrivalEditDetailFragment.class);
        click(R.id.txt_report);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForTop(BaggageArrivalListFragment.class);
        // Reporting the bag removes it from this installation's "other" tags, leaving one of the
        // two.
        assertEquals(1, tagInfo().getAsJsonArray("other").size());
        // The same code is then checked with the server's valid call, and the test expects
        // error_code 604 in its reply.
        assertEquals(604, post("cms/api/baggage/valid", "code", "30000901").getAsJsonObject("result").get("error_code").getAsInt());

        // The list fragment on top is a new instance after returning, so its list is looked up
        // again.
        ExpandableListView left = (ExpandableListView) view(R.id.ex_list);
        waitFor(() -> left.getExpandableListAdapter().getChildrenCount(0) == 1);
        tagRow(left, 0).findViewById(R.id.txt_arrow).performClick();
        waitForTop(BaggageArrivalEditDetailFragment.class);
        click(R.id.txt_unregister);
        press(DialogInterface.BUTTON_POSITIVE);
        // Once the last tag is unregistered, the app shows the first-use screen instead of the
        // list.
        waitForTop(BaggageArrivalFirstUseFragment.class);
        assertEquals(0, tagInfo().getAsJsonArray("other").size());
    }

    @Test
    public void bindingAsksForNotificationsFirst() throws Exception {
        registerElsewhere(email, device, "30001001", "Grey bag");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off so that picking a flight has to ask for them first.
        shadowOf(notifications).setNotificationsEnabled(false);
        open(new BaggageArrivalCompleteFragment());
        click(R.id.txt_next);
        waitForTop(BaggageArrivalNoticeSetUpFragment.class);
        pickFlight("HX 769");
        waitFor(() -> alertMessage().equals(main.getString(R.string.baggage_dialog_notification)));
        assertTrue(top() instanceof BaggageArrivalNoticeSetUpFragment);
    }

    @Test
    public void noFlightIsBoundInTheOutageWindow() throws Exception {
        registerElsewhere(email, device, "30001101", "Pink bag");
        // The date is formatted with ROOT locale so the window covers the whole of the current day
        // on the stub server.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        Stub.settings("{\"baggage_outage_start\": \"" + today + " 00:00:00\", \"baggage_outage_end\": \"" + today + " 23:59:59\"}");
        try {
            open(new BaggageArrivalCompleteFragment());
            click(R.id.txt_next);
            waitForTop(BaggageArrivalNoticeSetUpFragment.class);
            pickFlight("HX 769");
            waitForTop(BaggageArrivalBindTagFragment.class);
            waitFor(() -> view(R.id.txt_done).isEnabled());
            click(R.id.txt_done);
            waitFor(() -> alertMessage().startsWith("The baggage arrival notice is paused"));
            press(DialogInterface.BUTTON_POSITIVE);
            // Twenty rounds of idle plus a 20 ms sleep give any bind request time to be answered
            // before the screen is checked.
            for (int i = 0; i < 20; i++) {
                idle();
                Thread.sleep(20);
            }
            assertFalse(top() instanceof BaggageArrivalSuccessfulFragment);
            // An empty "airline" array means no flight was bound to the tag.
            assertEquals(0, tagInfo().getAsJsonArray("airline").size());
        } finally {
            // The window is set back to a past range even on failure, because the stub server
            // keeps its settings for the whole run.
            Stub.settings("{\"baggage_outage_start\": \"2020-01-01 02:00:00\", \"baggage_outage_end\": \"2020-01-01 06:00:00\"}");
        }
    }

    @Test
    public void aChangeInJapaneseOrKoreanOpensTheListAtTheBoundFlight() throws Exception {
        registerElsewhere(email, device, "30001301", "Navy bag");
        // The flight is bound on the server directly; flightId turns "QF 127" into today's
        // yyyyMMdd followed by "AQF127".
        post("cms/api/baggage/bindFlight", "new_device_id", device, "flight_id", flightId("QF 127"), "tags_code", "[\"30001301\"]");
        for (String language : new String[]{"ja_JP", "ko_KR"}) {
            SharedPreferencesUtils.setCurrentLanguage(main, language);
            BaggageArrivalListFragment list = open(new BaggageArrivalListFragment());
            waitFor(() -> list.mBean.getResult() != null && !list.mBean.getResult().getTag_info().getAirline().isEmpty());
            // The adapter's modify listener is called directly, the same listener the list's
            // modify control would invoke.
            list.mAdapter.onModifyClickListener.OnModify();
            BaggageArrivalNoticeSetUpFragment setUp = waitForTop(BaggageArrivalNoticeSetUpFragment.class);
            // The test waits until nearFlightIndex is above 0, then reads the flight at that
            // position in the search adapter.
            waitFor(() -> setUp.nearFlightIndex > 0);
            BaggageArrivalFlightSearchAdapter flights = (BaggageArrivalFlightSearchAdapter) ((RecyclerView) view(R.id.lv_fragment_flight)).getAdapter();
            assertEquals(language, "QF 127", flights.getItemFromList(setUp.nearFlightIndex).flight);
        }
    }

    @Test
    public void rejectingTheTermsInSettingsTellsTheServer() throws Exception {
        registerElsewhere(email, device, "30001201", "Lime bag");
        open(new SettingBaggageTermsFragment());
        click(R.id.ll_next);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> tagInfo().getAsJsonArray("other").size() == 0);
        // After the tags are gone, the server is expected to treat this installation as a new
        // device again.
        assertTrue(post("cms/api/baggage/getTagList", "new_device_id", device).getAsJsonObject("result").get("new_device").getAsBoolean());
    }

    @Test
    public void aSendCodeTheServerRefusesSaysTheConnectionFailed() {
        open(new BaggageArrivalWelcomeBackFragment());
        String server = Environment.cmsApi;
        // The API base is pointed at a "down/" path on the stub server so the send-code request
        // fails.
        Environment.cmsApi = System.getProperty("myflight.server") + "down/";
        try {
            type(R.id.edt_email, email);
            click(R.id.txt_send_code);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        } finally {
            // The base is restored before the assertions run, so a timed-out wait cannot leave it
            // pointing at the failing path.
            Environment.cmsApi = server;
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.smart_parking_conection_fail_tip), ((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(top() instanceof BaggageArrivalWelcomeBackFragment);
    }

    @Test
    public void aReplyAfterTheWelcomeBackScreenIsLeftOpensNothing() throws Exception {
        // The tags go to an "old-" installation id, so this installation holds none for the
        // address.
        registerElsewhere(email, "old-" + device, "30001501", "Grey case");
        SharedPreferencesUtils.setLoginEmail(main, email);
        open(new BaggageArrivalWelcomeBackFragment());
        type(R.id.edt_email, email);
        // performClick is used without idle, so the back press comes before the server's reply is
        // handled.
        view(R.id.txt_send_code).performClick();
        main.onBackPressed();
        settle();
        assertFalse(top() instanceof BaggageArrivalVerificationFragment);

        open(new BaggageArrivalWelcomeBackFragment());
        type(R.id.edt_email, "demo@example.com");
        view(R.id.txt_send_code).performClick();
        main.onBackPressed();
        settle();
        // The second round uses an address this test registered nothing to, and checks that the
        // latest dialog is not left showing after leaving.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFlightSearchFindsAStatusTypedInLowerCase() throws Exception {
        registerElsewhere(email, device, "30001401", "Tan bag");
        open(new BaggageArrivalCompleteFragment());
        click(R.id.txt_next);
        waitForTop(BaggageArrivalNoticeSetUpFragment.class);
        // Pressing tv_ok in the latest popup confirms the date picker, the same first step that
        // pickFlight takes.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        BaggageArrivalFlightSearchAdapter flights = (BaggageArrivalFlightSearchAdapter) ((RecyclerView) view(R.id.lv_fragment_flight)).getAdapter();
        waitFor(() -> flights.getItemCount() > 0);
        type(R.id.edt_flight, "landed");
        // This holds only when the list is not empty and every row's lowercased status contains
        // "landed", so an empty list cannot pass the wait.
        BooleanSupplier onlyLanded = () -> {
            for (int i = 0; i < flights.getItemCount(); i++) {
                if (!flights.getItemFromList(i).status.toLowerCase().contains("landed")) {
                    return false;
                }
            }
            return flights.getItemCount() > 0;
        };
        waitFor(onlyLanded);
        // The condition is checked again after waitFor, in case the list changed during the final
        // idle.
        assertTrue(onlyLanded.getAsBoolean());
    }
}
