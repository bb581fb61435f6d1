package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.myflight.R;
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
        assertTrue("next waits for the disclaimer", top() instanceof BaggageTermsFragment);

        terms.new JavaScriptInterface().isDisclaimerChecked(true);
        click(R.id.ll_next);
        waitForTop(BaggageArrivalReadyRegisterFragment.class);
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
        press(DialogInterface.BUTTON_NEGATIVE);
        waitForTop(BaggageArrivalSendEmailFragment.class);
        type(R.id.edt_email, email);
        click(R.id.txt_send_code);
        waitForTop(BaggageArrivalVerificationFragment.class);

        type(R.id.edt_verification_code, "0000".equals(mailedCode(email)) ? "1111" : "0000");
        waitFor(() -> alertMessage().equals(main.getString(R.string.baggage_verification_invalid_code)));
        press(DialogInterface.BUTTON_POSITIVE);
        type(R.id.edt_verification_code, mailedCode(email));
        waitForTop(BaggageArrivalCompleteFragment.class);
        JsonObject tag = tagInfo().getAsJsonArray("other").get(0).getAsJsonObject();
        assertEquals("20000311", tag.get("tag_code").getAsString());
        assertEquals("Blue case", tag.get("tag_name").getAsString());
    }
}
