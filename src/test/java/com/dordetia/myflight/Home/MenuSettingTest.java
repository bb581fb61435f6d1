/*
 * Checks that edits made on the menu setting screen reach the member server and come back to the
 * home screen. The test starts MainActivity in personalize mode with a fresh installation and
 * waits until the first home load has stored the menu list in preferences. It then opens
 * MenuSettingFragment, swaps the first two entries and switches one off through its adapter, and
 * saves. The order is read back from the server's homePageInfo BUBBLES, and the home fragment's
 * shortcut pager is polled until it shows the new tiles.
 */
package com.dordetia.myflight.Home;

import static com.dordetia.myflight.Home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.support.v4.view.ViewPager;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu setting screen: a drag and a toggle are saved and posted, and the home tiles follow. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingTest {

    @Test
    public void reorderedAndToggledMenuIsPostedAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so home starts in personalize mode.
        SharedPreferencesUtils.setHomePageModeStatus(app, CoreData.mode_personalize);
        HomeTestSupport.newInstallation(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
        await(() -> !SharedPreferencesUtils.getCustomizeMenuListNew(app).isEmpty());

        MenuSettingFragment setting = new MenuSettingFragment();
        main.addFragment(setting);
        await(() -> setting.menuSettingAdapter != null);
        MenuSettingAdapter menu = setting.menuSettingAdapter;
        // Precondition for the swap: the entry with idx 1 starts first.
        assertEquals(1, menu.list.get(0).idx);
        menu.swapItems(0, 1);          // the e-coupon moves below the sign translation
        menu.updateStatus(1);          // and is switched off

        setting.saveMenuSettingPirority();
        // Saving posts the menu and pops the setting screen, so home becomes the top fragment
        // again.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity) == home);
        JSONArray bubbles = HomeTestSupport.memberPost("HkiaScheduled/homePage/homePageInfo",
                "device_id=" + CoreData.INSTALLATION_ID).getJSONArray("BUBBLES");
        // After the swap, idx 2 comes first and idx 1 second; activate 0 on idx 1 records the
        // toggle.
        assertEquals(2, bubbles.getJSONObject(0).getInt("idx"));
        assertEquals(1, bubbles.getJSONObject(1).getInt("idx"));
        assertEquals(0, bubbles.getJSONObject(1).getInt("activate"));

        // Back on the home screen the card list brings the new menu: seven tiles, no e-coupon.
        ViewPager tiles = home.getView().findViewById(R.id.gv_home_personalize_menu);
        // The adapter is read afresh on each poll, since the tiles only change after the home card
        // list reloads.
        await(() -> ((ShortcutViewPagerAdapter) tiles.getAdapter()).list.size() == 7);
        assertFalse("Coupon".equals(((ShortcutViewPagerAdapter) tiles.getAdapter()).list.get(0).fragmentName));
    }
}
