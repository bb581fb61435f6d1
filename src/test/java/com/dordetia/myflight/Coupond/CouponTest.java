/*
 * Each test logs the demo member in through Stub, sets the member id that the scan bodies below
 * begin with, and builds a fresh CouponListActivity whose tab pages are read through tab and row.
 * showQrCode is the shared route from choosing a coupon on the first tab to a shown QR code. A
 * POST to the stub scan endpoint then acts as the shop, and the test waits on how the QR screen
 * reacts. Tests e and g build coupons from JSON with Gson and hand them straight to filterSameData
 * or the issue screen.
 */
package com.dordetia.myflight.Coupond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.myflight.Member.Stub;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.object.CouponListEntity;
import com.dordetia.myflight.Utils.object.CouponOrderEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

/**
 * The demo member's coupons (stubs/server/data/member/coupons.json): listed by state, opened in detail, used by
 * showing the QR code to a shop that scans it (the member accepts), and a scanned use cancelled. In name order:
 * the uses change the coupons the list shows.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CouponTest {

    CouponListActivity coupons;

    @Before
    public void setUp() throws Exception {
        Stub.useClock();
        // The token comes from logging in against the stub, so the list's requests run as the demo
        // member.
        CoreData.ACCESS_TOKEN = Stub.login("demo@example.com", "Passw0rd!");
        // Matches the member part of every scan body posted below, "100001;...".
        CoreData.ACCESS_MagentoId = "100001";
        coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // RxJava's plugin hooks are static, so without this reset they would reach the next test.
        RxJavaPlugins.reset();
    }

    /**
     * The index follows the ViewPager's pages. The fragment must already have a view, which is why
     * callers await before reading it.
     */
    RecyclerView tab(int index) {
        return coupons.list.get(index).getView().findViewById(R.id.recy_coupon);
    }

    /**
     * Measures and lays the list out at 1080 by 4000 pixels so the RecyclerView binds rows as
     * children, then returns the first child whose denomination text contains name, e.g. "HK$50"
     * matches a row reading "HK$50 shopping coupon". Only rows that fit that height are searched,
     * and no match throws an AssertionError.
     */
    View row(int index, String name) {
        RecyclerView list = tab(index);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_coupon_denomination)).getText().toString().contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no coupon " + name);
    }

    /**
     * Chooses the coupon on the active tab and shows its QR code, as the shop sees it. A big deal (HK$100 or more,
     * the gateway's BURN_BIGDEAL_THRESHOLD) needs the member's password first.
     */
    MyCouponQRCodeActivity showQrCode(String name, boolean bigDeal) {
        Stub.await(() -> tab(0).getAdapter().getItemCount() > 0);
        Stub.tap(row(0, name).findViewById(R.id.tv_coupon_select));
        Stub.tap(coupons.list.get(0).getView().findViewById(R.id.btn_use_coupon));
        if (bigDeal) {
            ((TextView) coupons.dialog.findViewById(R.id.et_dialog_input)).setText("Passw0rd!");
            coupons.dialog.findViewById(R.id.tv_ok).performClick();
            Stub.await(() -> shadowOf(coupons).peekNextStartedActivity() != null);
        }
        // getNextStartedActivity removes the intent from the record, so it is read once and
        // replayed into a built MyCouponQRCodeActivity.
        Intent qr = shadowOf(coupons).getNextStartedActivity();
        assertEquals(MyCouponQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        MyCouponQRCodeActivity screen = Robolectric.buildActivity(MyCouponQRCodeActivity.class, qr).setup().get();
        assertTrue(((ImageView) screen.findViewById(R.id.iv_my_qr_code)).getDrawable() instanceof BitmapDrawable);
        return screen;
    }

    @Test
    public void a_listShowsTheCouponsByStateAndOpensTheirDetail() {
        // Two rows stand for three coupons: the HK$100 one and the merged pair.
        Stub.await(() -> tab(0).getAdapter().getItemCount() == 2);
        // The two HK$50 coupons alike are one row; the used and the expired ones are on their tabs.
        ((ViewPager) coupons.findViewById(R.id.vp_coupon)).setCurrentItem(2);
        // Showing page 2 makes the pager create its fragment, and tabs 1 and 2 are counted only
        // once it has a view.
        Stub.await(() -> coupons.list.get(2).getView() != null);
        assertEquals(1, tab(1).getAdapter().getItemCount());
        assertEquals(1, tab(2).getAdapter().getItemCount());
        ((ViewPager) coupons.findViewById(R.id.vp_coupon)).setCurrentItem(0);
        Stub.await(() -> true);
        // Tapping a row's cash image opens that coupon's detail, and the recorded intent is
        // replayed into a built CouponDetailActivity.
        Stub.tap(row(0, "HK$50").findViewById(R.id.iv_coupond_cash));
        Intent detail = shadowOf(coupons).getNextStartedActivity();
        CouponDetailActivity screen = Robolectric.buildActivity(CouponDetailActivity.class, detail).setup().get();
        assertEquals("HK$50 shopping coupon", ((TextView) screen.findViewById(R.id.tv_coupon_denomination)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_coupon_select).getVisibility());
    }

    @Test
    public void b_useByQrCodeOnceTheShopScansIt() throws Exception {
        // HK$100 reaches the big-deal threshold, so showQrCode takes its password path.
        MyCouponQRCodeActivity screen = showQrCode("HK$100", true);
        assertEquals("$100", ((TextView) screen.findViewById(R.id.tv_discount_amount)).getText().toString());
        // The body pairs the member id from setUp with an asset id. The QR screen reacts only
        // later, so the wait advances time with awaitAdvancing.
        Stub.call("POST", "stub/loyalty/scan", "100001;A1001", "text/plain", null);
        Stub.awaitAdvancing(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent done = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponPayFinishActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(1, done.getIntExtra("number", 0));
    }

    @Test
    public void c_scannedUseIsCancelledWhenTheMemberCloses() throws Exception {
        MyCouponQRCodeActivity screen = showQrCode("HK$50", false);
        Stub.call("POST", "stub/loyalty/scan", "100001;A5001", "text/plain", null);
        Stub.awaitAdvancing(() -> screen.isAfterScanSuccess);
        // After a scan, back brings up a dialog on the QR screen. Its OK asks for the
        // cancellation, and success then shows in a dialog with the cancel-success text.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dialog.findViewById(R.id.tv_ok).performClick();
        Stub.await(() -> screen.dialog != null && screen.dialog.isShowing()
                && Stub.dialogText(screen).equals(screen.getString(R.string.coupon_shop_cancel_success)));
    }

    @Test
    public void d_endedSessionAsksToLogInAgain() {
        // A token the server does not accept makes the list's first request end the session.
        CoreData.ACCESS_TOKEN = "ended";
        CouponListActivity screen = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        Stub.await(() -> screen.dialog != null && screen.dialog.isShowing());
        assertEquals(screen.getString(R.string.registration_login_time_out), Stub.dialogText(screen));
        // sCouponLoginText is static, so it is cleared here to keep later tests in the run from
        // seeing it.
        assertEquals("Please login again", CouponListActivity.sCouponLoginText);
        CouponListActivity.sCouponLoginText = null;
    }

    @Test
    public void e_couponsAlikeAreGroupedUsedOnesAlsoByTheirUseDate() {
        Gson gson = new Gson();
        // All three coupons share this offer, so only redeemedDate can tell them apart.
        String offer = "\"offer\":{\"name\":\"HK$50\",\"faceValue\":50,\"couponNature\":{\"conditionalOffer\":false}}";
        String[] used = {
                "{\"assetId\":\"U1\",\"assignedDate\":1,\"expireDate\":9,\"redeemedDate\":5," + offer + "}",
                "{\"assetId\":\"U2\",\"assignedDate\":1,\"expireDate\":9,\"redeemedDate\":5," + offer + "}",
                "{\"assetId\":\"U3\",\"assignedDate\":1,\"expireDate\":9,\"redeemedDate\":6," + offer + "}"};
        List<CouponListEntity.OffersBean> all = new ArrayList<>();
        for (String json : used) {
            all.add(gson.fromJson(json, CouponListEntity.OffersBean.class));
        }
        List<CouponListEntity.OffersBean> rows = new ArrayList<>();
        // With state 2, U1 and U2, both used at 5, fold into one row that keeps U1 and lists U2 as
        // its copy. U3, used at 6, stays a row of its own with a null copy list.
        coupons.filterSameData(rows, all, 2);
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).getSameCouponList().size());
        assertEquals("U2", rows.get(0).getSameCouponList().get(0).getAssetId());
        assertEquals(null, rows.get(1).getSameCouponList());
    }

    @Test
    public void f_couponUsedElsewhereOpensThePaymentIssueScreen() throws Exception {
        // The list is loaded before the coupon is used elsewhere, so it still offers the HK$50 row
        // that showQrCode picks below.
        Stub.await(() -> tab(0).getAdapter().getItemCount() > 0);
        // Meanwhile the same coupon is used at another shop.
        String auth = "Authorization: Bearer " + CoreData.ACCESS_TOKEN;
        String burn = Stub.call("POST", "stub/loyalty/scan", "100001;A5001", "text/plain", null);
        // The scan reply carries data.transactionId, which the confirm call sends back with the
        // member's bearer token to complete the use.
        String id = new JsonParser().parse(burn).getAsJsonObject().getAsJsonObject("data").get("transactionId").getAsString();
        Stub.call("POST", "loyalty/transactionBurn/1.0/confirm", "{\"transactionId\":\"" + id + "\"}", "application/json", auth);

        MyCouponQRCodeActivity screen = showQrCode("HK$50", false);
        // A second scan of the coupon already used makes the QR screen open the payment-issue
        // screen rather than the finish screen.
        Stub.call("POST", "stub/loyalty/scan", "100001;A5001", "text/plain", null);
        Stub.awaitAdvancing(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent issue = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponPayIssueOccurredActivity.class.getName(), issue.getComponent().getClassName());
        CouponPayIssueOccurredActivity issueScreen = Robolectric.buildActivity(CouponPayIssueOccurredActivity.class, issue).setup().get();
        // With no usable copy the retry button is hidden, and the issue list holds the one failed
        // coupon.
        assertEquals(View.GONE, issueScreen.findViewById(R.id.btn_coupon_can_usage).getVisibility());
        assertEquals(1, ((RecyclerView) issueScreen.findViewById(R.id.recy_coupon_issue_occured)).getAdapter().getItemCount());
    }

    @Test
    public void g_partlyFailedUseRetriesTheUsableCopyOfAFailedCoupon() {
        // A5001 and its copies A5002 and A5003 were chosen; the shop found the first two used elsewhere.
        Gson gson = new Gson();
        String offer = "\"offer\":{\"name\":\"HK$50\",\"faceValue\":50,\"couponNature\":{\"conditionalOffer\":false}}";
        // The issue screen reads and rewrites this static choice, so the test sets it directly and
        // reads it again after the retry.
        MyCouponsFragment.sChoosingCouponList = new ArrayList<>();
        MyCouponsFragment.sChoosingCouponList.add(gson.fromJson("{\"assetId\":\"A5001\",\"selectCount\":2," + offer
                + ",\"sameCouponList\":[{\"assetId\":\"A5002\"," + offer + "},{\"assetId\":\"A5003\"," + offer + "}]}",
                CouponListEntity.OffersBean.class));
        Intent intent = new Intent().putExtra("order", gson.fromJson(
                "{\"status\":\"Invalid\",\"couponIds\":[\"A5001\",\"A5002\",\"A5003\"],\"errorCouponIds\":\"A5001,A5002\"}",
                CouponOrderEntity.OrderBean.class));
        CouponPayIssueOccurredActivity issue = Robolectric.buildActivity(CouponPayIssueOccurredActivity.class, intent).setup().get();
        TextView retry = issue.findViewById(R.id.btn_coupon_can_usage);
        // The retry label counts 1 coupon worth 50, because of the three ids only A5003 is missing
        // from errorCouponIds.
        assertEquals(issue.getString(R.string.coupon_shop_use_coupon_count, "1", "50"), retry.getText().toString());
        retry.performClick();
        assertEquals(1, MyCouponsFragment.sChoosingCouponList.size());
        assertEquals("A5003", MyCouponsFragment.sChoosingCouponList.get(0).getAssetId());
    }
}
