/*
 * Exercises the baggage arrival notice from its first-use screen through to the tags the server
 * stores. Each test opens a fragment and drives it with click, type, scan and press. It then waits
 * for the expected fragment on top and reads the server through post or tagInfo to check what was
 * registered, moved, bound or renamed. acceptTerms is the shared opening that reaches the scanner
 * offer. registerElsewhere seeds tags on the server so later screens start with data.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The baggage arrival notice's jobs, each from its first screen to the server's record. */
@RunWith(RobolectricTestRunner.class)
public class BaggageJobsTest extends BaggageTestSupport {

    @Test
    public void firstUseAcceptsTheTermsThenOffersTheScanner() throws Exception {
        open(new BaggageArrivalFirstUseFragment());
        click(R.id.txt_register_new);
        BaggageTermsFragment terms = waitForTop(BaggageTermsFragment.class);
        click(R.id.ll_next);
        // Next does nothing until the disclaimer is ticked, so the terms fragment stays on top.
        assertTrue("next waits for the disclaimer", top() instanceof BaggageTermsFragment);

        // Calls the terms page's JavaScript bridge as the web page does when its box is ticked.
        terms.new JavaScriptInterface().isDisclaimerChecked(true);
        click(R.id.ll_next);
        waitForTop(BaggageArrivalReadyRegisterFragment.class);
        // After the terms are accepted, the server no longer treats this device id as new.
        assertFalse(post("cms/api/baggage/getTagList", "new_device_id", device).getAsJsonObject("result").get("new_device").getAsBoolean());
    }

    /** First use, new registration: the terms accepted, the scanner offered. */
    void acceptTerms() {
        open(new BaggageArrivalFirstUseFragment());
        click(R.id.txt_register_new);
        waitForTop(BaggageTermsFragment.class).new JavaScriptInterface().isDisclaimerChecked(true);
        click(R.id.ll_next);
        waitForTop(BaggageArrivalReadyRegisterFragment.class);
    }

    @Test
    public void backFromTheScanOfferLeavesTheTermsToo() {
        acceptTerms();
        long t = SystemClock.uptimeMillis();
        // A full back press: down, then up 50 ms later in event time.
        main.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        main.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        // Several idle rounds let the back stack pops and any follow-up fragment transactions run
        // before top is read.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        // Back from the scan offer must skip past the terms screen and land on first use.
        assertTrue("showing " + top(), top() instanceof BaggageArrivalFirstUseFragment);
    }

    @Test
    public void howToUseListsTheBaggageCounters() {
        open(new BaggageArrivalFirstUseFragment());
        click(R.id.txt_how_to_use);
        waitForTop(BaggageArrivalHowToUseFragment.class);
        ListView list = (ListView) view(R.id.lst_listView);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Check-in Hall, Terminal 1, Aisle B",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_header_title)).getText().toString());
    }

    @Test
    public void guestRegistersAScannedTagWithTheMailedCode() throws Exception {
        acceptTerms();
        click(R.id.txt_scan);
        scan("20000311");
        waitForTop(BaggageArrivalAddTagFragment.class);
        assertEquals("20000311", ((TextView) view(R.id.txt_tag_id)).getText().toString());

        type(R.id.edt_remark, "Blue case");
        click(R.id.txt_confirm);
        // The negative button of the confirm dialog ends adding tags; the positive one leads to
        // scanning another tag, as the last test shows.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitForTop(BaggageArrivalSendEmailFragment.class);
        type(R.id.edt_email, email);
        click(R.id.txt_send_code);
        waitForTop(BaggageArrivalVerificationFragment.class);
        String mailed = mailedCode(email);
        click(R.id.txt_resend);
        assertEquals("no resend within 30 s", mailed, mailedCode(email));

        // Whichever of 0000 and 1111 differs from the mailed code is typed, so the entry is sure
        // to be wrong; e.g. a mailed 0000 gives 1111.
        type(R.id.edt_verification_code, "0000".equals(mailed) ? "1111" : "0000");
        waitFor(() -> alertMessage().equals(main.getString(R.string.baggage_verification_invalid_code)));
        // Dismissing the invalid-code alert returns to the code field, ready for the real code.
        press(DialogInterface.BUTTON_POSITIVE);
        type(R.id.edt_verification_code, mailedCode(email));
        waitForTop(BaggageArrivalCompleteFragment.class);
        // Tags not bound to a flight appear in the other group of tag_info.
        JsonObject tag = tagInfo().getAsJsonArray("other").get(0).getAsJsonObject();
        assertEquals("20000311", tag.get("tag_code").getAsString());
        assertEquals("Blue case", tag.get("tag_name").getAsString());
    }

    @Test
    public void memberSubscribesAScannedTagWithoutACode() throws Exception {
        // A member id and a confirmed login email let the flow skip the email and code steps, so
        // confirming leads straight to completion.
        CoreData.ACCESS_MagentoId = "member-" + device;
        SharedPreferencesUtils.setLoginEmail(main, email);
        SharedPreferencesUtils.setIsEmailComfirmed(main, true);
        acceptTerms();
        click(R.id.txt_scan);
        scan("20000312");
        waitForTop(BaggageArrivalAddTagFragment.class);
        type(R.id.edt_remark, "Red case");
        click(R.id.txt_confirm);
        press(DialogInterface.BUTTON_NEGATIVE);
        waitForTop(BaggageArrivalCompleteFragment.class);
        assertEquals("20000312", tagInfo().getAsJsonArray("other").get(0).getAsJsonObject().get("tag_code").getAsString());
    }

    @Test
    public void welcomeBackMovesTheTagsToThisDevice() throws Exception {
        // Seeds a tag under the same email on a different device id.
        registerElsewhere(email, "old-" + device, "30000401", "Green case");
        open(new BaggageArrivalFirstUseFragment());
        click(R.id.txt_register_already);
        waitForTop(BaggageArrivalWelcomeBackFragment.class);
        type(R.id.edt_email, email);
        click(R.id.txt_send_code);
        waitForTop(BaggageArrivalVerificationFragment.class);
        type(R.id.edt_verification_code, mailedCode(email));
        // Accepting the prompt after the code moves the tags to this device.
        press(DialogInterface.BUTTON_POSITIVE);
        waitForTop(BaggageArrivalListFragment.class);
        assertEquals("Green case", tagInfo().getAsJsonArray("other").get(0).getAsJsonObject().get("tag_name").getAsString());
        // The old device's other group is empty, so the tags were moved rather than copied.
        assertEquals(0, post("cms/api/baggage/getTagList", "new_device_id", "old-" + device).getAsJsonObject("result")
                .getAsJsonObject("tag_info").getAsJsonArray("other").size());
    }

    @Test
    public void bindsTheTagsToAnArrivingFlight() throws Exception {
        registerElsewhere(email, device, "30000501", "Black case");
        open(new BaggageArrivalCompleteFragment());
        click(R.id.txt_next);
        waitForTop(BaggageArrivalNoticeSetUpFragment.class);
        pickFlight("HX 769");
        waitForTop(BaggageArrivalBindTagFragment.class);
        // The bind screen enables done only later, so the test waits for it before clicking.
        waitFor(() -> view(R.id.txt_done).isEnabled());
        click(R.id.txt_done);
        waitForTop(BaggageArrivalSuccessfulFragment.class);
        // Bound tags move to the airline group, where each flight has its own list of tags.
        JsonObject flight = tagInfo().getAsJsonArray("airline").get(0).getAsJsonObject();
        assertEquals("HX 769", flight.get("flight_no").getAsString());
        assertEquals("30000501", flight.getAsJsonArray("list").get(0).getAsJsonObject().get("tag_code").getAsString());
    }

    /** The tags the list shows, as it last loaded them. */
    static BaggageSetupObject.ResultEntity.Tag_infoEntity shown(BaggageArrivalListFragment list) {
        return list.mBean.getResult().getTag_info();
    }

    @Test
    public void myTagsBindUnbindResetAndEdit() throws Exception {
        registerElsewhere(email, device, "30000601", "Left bag", "30000602", "Right bag");
        // Binds only the first tag directly through the API, with tags_code as a JSON array
        // string, so the list opens with one bound tag and one unbound tag.
        post("cms/api/baggage/bindFlight", "new_device_id", device, "flight_id", flightId("HX 769"), "tags_code", "[\"30000601\"]");
        BaggageArrivalListFragment list = open(new BaggageArrivalListFragment());
        ExpandableListView tags = (ExpandableListView) view(R.id.ex_list);
        waitFor(() -> tags.getExpandableListAdapter().getChildrenCount(0) == 2);

        // Tapping the second row and confirming binds that tag too, so the flight then lists two
        // tags.
        tagRow(tags, 1).findViewById(R.id.view_content).performClick();
        main.dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> shown(list).getAirline().get(0).getList().size() == 2);

        // Tapping the first row and confirming unbinds that tag, which leaves one tag in other.
        tagRow(tags, 0).findViewById(R.id.view_content).performClick();
        main.dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> shown(list).getOther().size() == 1);

        // Clear, once confirmed, removes every remaining binding.
        click(R.id.txt_clear);
        main.dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> shown(list).getAirline().isEmpty());

        // The arrow opens the edit screen for the first row instead of toggling its binding.
        tagRow(tags, 0).findViewById(R.id.txt_arrow).performClick();
        waitForTop(BaggageArrivalEditDetailFragment.class);
        type(R.id.edt_name, "Blue bag");
        click(R.id.txt_update);
        waitForTop(BaggageArrivalListFragment.class);
        // The renamed tag is checked on the server, not in the list.
        assertEquals("Blue bag", tagInfo().getAsJsonArray("other").get(0).getAsJsonObject().get("tag_name").getAsString());
    }

    @Test
    public void aSecondScannedTagStartsWithoutTheFirstTagsRemark() throws Exception {
        acceptTerms();
        click(R.id.txt_scan);
        scan("20000313");
        waitForTop(BaggageArrivalAddTagFragment.class);
        type(R.id.edt_remark, "Blue case");
        click(R.id.txt_confirm);
        // The positive button goes back to scanning for another tag.
        press(DialogInterface.BUTTON_POSITIVE);
        scan("20000314");
        waitForTop(BaggageArrivalAddTagFragment.class);
        // The remark is compared with the empty string, so any carried-over text fails the check.
        assertEquals("", ((TextView) view(R.id.edt_remark)).getText().toString());
        type(R.id.edt_remark, "Red case");
        // Typing afterwards shows that the field takes the new remark.
        assertEquals("Red case", ((TextView) view(R.id.edt_remark)).getText().toString());
    }
}
