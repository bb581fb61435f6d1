/*
 * Drives the app's start through SplashActivity under Robolectric with AppDriver, then checks
 * where each start lands: the terms, the tutorial, home, the update prompts, deep links, the tabs,
 * the language, the font size, the ad, the notification settings and the push bar. The test
 * application gives each test a new process and install. SharedPreferencesUtils is written
 * directly to fake an earlier install's stored version, and read back to check what the screens
 * saved. Tests that change the stub server's settings answer get it put back afterwards, so the
 * next test starts against hard and soft version 7.0.0 with the app turned on.
 */
package com.dordetia.myflight.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalFirstUseFragment;
import com.dordetia.myflight.Fcm.MyFirebaseMessagingService;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Member.WelcomeActivity;
import com.dordetia.myflight.More.MoreFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Setting.AppTNCFragment;
import com.dordetia.myflight.Setting.FullWebviewFragment;
import com.dordetia.myflight.Setting.SettingFragment;
import com.dordetia.myflight.Setting.TutorialFragment;
import com.dordetia.myflight.ShopDine.ShopAndDineFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's jobs, from SplashActivity as Android starts the app, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, used both for string resources and for the preferences the app
     * writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, whether it passed or not, so a settings answer a test changed cannot
     * stop the next test's start or show it an update prompt.
     */
    @After
    public void serverSettingsBack() throws Exception {
        AppDriver.server("stub/settings", "{\"turn_on_app\": \"true\", \"hard_version\": \"7.0.0\", \"soft_version\": \"7.0.0\"}");
    }

    /**
     * A new install has no stored version, so its first start shows the terms; accepting them
     * leads on to the tutorial and stores "70000".
     */
    @Test
    public void firstStartShowsTheTermsAnUpgradeTheTutorialElseHome() throws Exception {
        AppDriver first = new AppDriver().start("");
        assertTrue(first.screen() instanceof AppTNCFragment);
        first.act("Accept");
        assertTrue(first.screen() instanceof TutorialFragment);
        assertEquals("70000", SharedPreferencesUtils.getAppVersion(app));

        // An older stored version, "60000", sends the next start back to the tutorial, which
        // stores "70000" again.
        SharedPreferencesUtils.setAppVersion(app, "60000");
        assertTrue(new AppDriver().start("").screen() instanceof TutorialFragment);
        assertEquals("70000", SharedPreferencesUtils.getAppVersion(app));

        // The stored version now matches the app, so the third start goes straight to home.
        assertTrue(new AppDriver().start("").screen() instanceof HomeFragment);
    }

    @Test
    public void theServerCanStopTheAppOrAskForAnUpdate() throws Exception {
        // With turn_on_app "false" the start goes no further than SplashActivity, and the first
        // text in its dialog is splash_turn_on.
        AppDriver.server("stub/settings", "{\"turn_on_app\": \"false\"}");
        AppDriver off = new AppDriver().start("");
        assertTrue(off.activity() instanceof SplashActivity);
        assertEquals(app.getString(R.string.splash_turn_on), AppDriver.texts(AppDriver.dialogs().get(0).getWindow().getDecorView()).get(0));

        // A hard version of 7.1.0, above the 7.0.0 that starts without a prompt, forces the
        // update. The dialog has no "not now" choice, upgrading launches the market link for the
        // app's package, and the app stays on SplashActivity.
        AppDriver.server("stub/settings", "{\"turn_on_app\": \"true\", \"hard_version\": \"7.1.0\"}");
        AppDriver forced = new AppDriver().start("");
        assertTrue(forced.find(app.getString(R.string.update_hard_title)) != null);
        assertTrue(forced.find(app.getString(R.string.update_not_now)) == null);
        forced.act(app.getString(R.string.update_upgrade));
        assertEquals("market://details?id=com.dordetia.myflight", forced.outside.get(0).getDataString());
        assertTrue(forced.activity() instanceof SplashActivity);

        // Only the soft version, 7.0.1, is above the app, so the update is optional and "not now"
        // continues to MainActivity. This answer also has no turn_on_app key.
        AppDriver.server("stub/settings", "{\"hard_version\": \"7.0.0\", \"soft_version\": \"7.0.1\"}");
        AppDriver optional = new AppDriver().start("");
        optional.act(app.getString(R.string.update_not_now));
        assertTrue(optional.activity() instanceof MainActivity);
    }

    /**
     * "7.1" has fewer parts than 7.0.0 but still counts as newer, so it forces the update.
     * "6.10.0" is older than 7.0.0 because the first parts, 6 and 7, decide; read as one number
     * with the dots dropped, 6100 would beat 700.
     */
    @Test
    public void versionsCompareByTheirPartsForTheUpdate() throws Exception {
        AppDriver.server("stub/settings", "{\"hard_version\": \"7.1\"}");
        AppDriver forced = new AppDriver().start("");
        assertTrue(forced.find(app.getString(R.string.update_hard_title)) != null);

        AppDriver.server("stub/settings", "{\"hard_version\": \"6.10.0\", \"soft_version\": \"7.1\"}");
        AppDriver optional = new AppDriver().start("");
        assertTrue(optional.find(app.getString(R.string.update_hard_title)) == null);
        assertTrue(optional.find(app.getString(R.string.update_not_now)) != null);
    }

    /**
     * The link passes through SplashActivity into MainActivity on the settings screen, and back
     * then lands on home instead of leaving the app.
     */
    @Test
    public void aLinkOpensItsScreenThroughSplashAndMain() throws Exception {
        AppDriver link = new AppDriver().start("hkgmyflight://setting");
        assertTrue(link.activity() instanceof MainActivity);
        assertTrue(link.screen() instanceof SettingFragment);
        link.act("back");
        assertTrue(link.screen() instanceof HomeFragment);
    }

    /**
     * A stored version of "70000" skips the terms and the tutorial, so the start lands on home
     * under the ad, which ad_close dismisses before the tabs are used.
     */
    @Test
    public void theTabsSwitchScreensAndBackGoesHome() throws Exception {
        SharedPreferencesUtils.setAppVersion(app, "70000");
        AppDriver main = new AppDriver().start("").act(app.getString(R.string.ad_close));
        main.act("#ll_menu_main_bottom_tab3");
        assertTrue(main.screen() instanceof ShopAndDineFragment);
        main.act("#ll_menu_main_bottom_tab4");
        assertTrue(main.screen() instanceof MoreFragment);
        main.act("#ll_menu_main_bottom_tab5");
        // Tab 5 opens a separate WelcomeActivity rather than a fragment inside MainActivity.
        assertEquals(WelcomeActivity.class, main.activity().getClass());
        // From a settings screen opened by a link, going to More and then back returns to home,
        // not to settings.
        main = new AppDriver().start("hkgmyflight://setting");
        main.act("#ll_menu_main_bottom_tab4").act("back");
        assertTrue(main.screen() instanceof HomeFragment);
    }

    /**
     * Tapping the language's own label stores "zh_TW". The rebuilt screen stays on settings, and
     * both its title and the home tab now show the new language's text.
     */
    @Test
    public void changingTheLanguageRebuildsTheScreensInIt() throws Exception {
        AppDriver main = new AppDriver().start("hkgmyflight://setting");
        main.act("繁體中文");
        assertEquals("zh_TW", SharedPreferencesUtils.getCurrentLanguage(app));
        assertTrue(main.screen() instanceof SettingFragment);
        assertTrue(main.find("設定") != null);
        assertTrue(main.find("主頁") != null);
    }

    /**
     * Opens a detail page directly on MainActivity; settle lets it appear before its toolbar icon
     * is tapped to open the size panel.
     */
    @Test
    public void theFontSizePanelScalesTheDetailPage() throws Exception {
        SharedPreferencesUtils.setAppVersion(app, "70000");
        AppDriver main = new AppDriver().start("").act(app.getString(R.string.ad_close));
        ((MainActivity) main.activity()).gotoDetailPage("Taxi", "<p>Red taxis go to the urban areas.</p>", "", false);
        main.settle();
        main.act("#iv_tb_main_activity_right_2");
        assertTrue(main.find("#el_main_activity_size") != null);
        // Acting on the size seek bar as "@1" stores a font size of 1.5.
        main.act("#sb_main_activity_size_text@1");
        assertEquals(1.5f, SharedPreferencesUtils.getFontSize(app), 0.001f);
        // Tapping the cover view behind the panel closes it.
        main.act("#view_cover_main_activity");
        assertTrue(main.find("#el_main_activity_size") == null);
    }

    /**
     * The ad is found by its view id, and the image's content description carries the ad's title.
     */
    @Test
    public void theAdShowsOverHomeAndStaysAwayOnceDismissed() throws Exception {
        SharedPreferencesUtils.setAppVersion(app, "70000");
        AppDriver main = new AppDriver().start("");
        View ad = main.find("#ads_main_activity_main");
        assertTrue(ad != null);
        assertEquals("New dining hall in the East Hall", main.find("#iv_main_activity_ads").getContentDescription());
        main.act(app.getString(R.string.ad_i_have_known));
        assertFalse(ad.isShown());
        assertTrue(new AppDriver().start("").find("#ads_main_activity_main") == null);
    }

    /**
     * Each new install starts with airport pushes allowed. Switching them off, and choosing the
     * "all" road-condition option, saves false locally for both.
     */
    @Test
    public void notificationChoicesAreSavedOnTheServer() throws Exception {
        AppDriver main = new AppDriver().start("hkgmyflight://setting");
        assertTrue(SharedPreferencesUtils.getAllowReceiveAirportPush(app));
        main.act("#sc_fragment_setting_airport_push");
        assertFalse(SharedPreferencesUtils.getAllowReceiveAirportPush(app));
        main.act(app.getString(R.string.setting_road_condition_all));
        assertFalse(SharedPreferencesUtils.getAllowReceiveRoadConditionPush(app));
        // The request is built the way the server expects it: the device id in JSON, passed
        // through Encrypt. The server's answer for this device is then ["1"].
        String request = new com.evnevo.encrypt.Encrypt().exeEncrypt("{\"deviceId\": \"" + CoreData.INSTALLATION_ID + "\"}");
        assertEquals("[\"1\"]", AppDriver.server("flight/HkiaPush/api/getNotificationSetting", "params=" + request));
    }

    /**
     * A push of type "baggage" reaches the messaging service while home shows; follow lets the
     * in-app bar appear with the MSG text before it is tapped.
     */
    @Test
    public void anInAppPushShowsTheBarAndOpensItsTarget() throws Exception {
        SharedPreferencesUtils.setAppVersion(app, "70000");
        AppDriver main = new AppDriver().start("").act(app.getString(R.string.ad_close));
        android.os.Bundle data = new android.os.Bundle();
        data.putString("type", "baggage");
        data.putString("MSG", "Your bag is on belt 12");
        org.robolectric.Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        main.follow();
        assertTrue(main.find("Your bag is on belt 12") != null);
        main.act("#el_main_activity_notification@0.5");
        // the baggage list, which sends a device with no tags on to its first-use page
        assertTrue(main.screen() instanceof BaggageArrivalFirstUseFragment);
    }

    /**
     * Only checks the extras SplashActivity puts on the MainActivity intent for each link form:
     * flight number and record id, the departure search, and the map's two point ids plus a title
     * whose first entry is "Belt".
     */
    @Test
    public void splashReadsTheLinkIntoWhatMainActivityOpens() throws Exception {
        android.content.Intent flight = opened("hkgmyflight://flightDetail&flightNO=CX251&recordID=123");
        assertEquals(CoreData.INTENT_URL_SCHEME, flight.getStringExtra(CoreData.INTENT_FROM));
        assertEquals("CX251", flight.getStringExtra(CoreData.MYFLIGHT_FLIGHT_NO));
        assertEquals("123", flight.getStringExtra(CoreData.MYFLIGHT_RECORD_ID));
        assertEquals(CoreData.MYFLIGHT_SEARCH_FLIGHT_DEP,
                opened("hkgmyflight://searchFlight?type=departure").getStringExtra(CoreData.INTENT_FROM));
        android.content.Intent map = opened("hkgmyflight://map?poiIDS=1105,1223&title=Belt%2012");
        assertEquals(CoreData.MYFLIGHT_CP_CASE1, map.getStringExtra(CoreData.INTENT_FROM));
        assertEquals(2, map.getStringArrayExtra(CoreData.MYFLIGHT_CP_VAR1).length);
        assertEquals("Belt", map.getStringArrayExtra(CoreData.MYFLIGHT_CP_VAR2)[0]);
        // The settings link with the chat bot suffix maps to MYFLIGHT_SETTING joined with that
        // same suffix.
        assertEquals(CoreData.MYFLIGHT_SETTING + CoreData.MYFLIGHT_TYPE_CHATBOT,
                opened("hkgmyflight://setting" + CoreData.MYFLIGHT_TYPE_CHATBOT).getStringExtra(CoreData.INTENT_FROM));
    }

    /** The intent SplashActivity starts MainActivity with for a link, without following it. */
    private android.content.Intent opened(String link) {
        // The activity is only created, so the MainActivity it asks for is recorded but never
        // built; the application shadow hands back that recorded intent.
        org.robolectric.Robolectric.buildActivity(SplashActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link))).create();
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The privacy policy opens a full web view, whose last text ends with the privacy page's
     * address and "lang=en".
     */
    @Test
    public void theSettingsPagesAndTheMoreMenuOpenTheirScreens() throws Exception {
        AppDriver main = new AppDriver().start("hkgmyflight://setting");
        main.act(app.getString(R.string.setting_privacy_policy));
        assertTrue(main.screen() instanceof FullWebviewFragment);
        // The driver renders the web view's address as the screen's last text, so that text is
        // checked instead of a loaded page.
        String page = main.texts().get(main.texts().size() - 1);
        assertTrue(page, page.endsWith("flight/content/privacy?lang=en)"));
        main.act("back").act(app.getString(R.string.setting_term_conditions));
        assertTrue(main.texts().contains("[web] Terms and Conditions By using this app you agree to these terms. "
                + "Flight, transport and facility information is for reference only and may change without notice. "
                + "Please check with your airline before you travel."));
        // The fourth entry, index 3, of the More tab's personalized menu opens settings.
        main.act("#ll_menu_main_bottom_tab4").act(app.getResources().getStringArray(R.array.menu_main_personalized)[3]);
        assertTrue(main.screen() instanceof SettingFragment);
    }

    /**
     * Bluetooth is switched off in the shadow adapter before MainActivity is set up, so home's
     * start finds it off and shows an alert asking to turn it on.
     */
    @Test
    public void withBluetoothOffHomeAsksToTurnItOn() {
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setState(android.bluetooth.BluetoothAdapter.STATE_OFF);
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        android.app.AlertDialog asked = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked != null && asked.isShowing());
        assertEquals(app.getString(R.string.home_bluetooth_connection), org.robolectric.Shadows.shadowOf(asked).getMessage().toString());
    }

    /**
     * An empty hard_version blocks nothing: a new install still reaches the terms.
     */
    @Test
    public void aVersionAnswerWithoutAHardVersionStillOpensTheApp() throws Exception {
        AppDriver.server("stub/settings", "{\"hard_version\": \"\"}");
        assertTrue(new AppDriver().start("").screen() instanceof AppTNCFragment);
    }

    /**
     * Leaving settings through More and coming back builds the settings screen anew, and the
     * airport switch stays off because the stored false is what it reads.
     */
    @Test
    public void noticesTurnedOffStayOffWhenTheSettingsOpenAgain() throws Exception {
        AppDriver main = new AppDriver().start("hkgmyflight://setting");
        main.act("#sc_fragment_setting_airport_push").act("#ll_menu_main_bottom_tab4")
                .act(app.getResources().getStringArray(R.array.menu_main_personalized)[3]);
        assertTrue(main.screen() instanceof SettingFragment);
        assertFalse(SharedPreferencesUtils.getAllowReceiveAirportPush(app));
    }
}
