/*
 * Drives the shop-and-dine page of MainActivity under Robolectric against the stub server,
 * reaching it through the bottom tab with `open`. Each test builds a fresh activity and then waits
 * on the main looper for the server's replies before it asserts. The helpers `list`, `brands`,
 * `label`, `search` and `searchTab` find the page's tab fragments and their views, and the base
 * class's `rows`, `layout`, `click`, `waitFor` and `http` lay lists out, pace clicks and poll.
 * What the app sent to the server is read back from the stub's history endpoint and its member
 * favourites endpoint. Rows must be laid out before children are taken by position, and each
 * picker must be on top before its rows are tapped.
 */
package com.dordetia.myflight.ShopDine;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.FastScrollRecyclerViewInterface;
import com.dordetia.myflight.Member.Stub;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Category.ShopDineCategoriesSearchFragment;
import com.dordetia.myflight.ShopDine.Integration.ShopDineIntegrationAdapter;
import com.dordetia.myflight.ShopDine.Integration.ShopDineIntegrationFragment;
import com.dordetia.myflight.ShopDine.Location.ShopDineLocationSearchFragment;
import com.dordetia.myflight.ShopDine.Search.ShopAndDineSearchFragment;
import com.dordetia.myflight.ShopDine.Search.ShopDineIntegrationSearchFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.fensara.mapsdk.app.PMPPOIDetailFragment;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.external.POIDetailCallback;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Shop and dine, tab 4 of the main screen: the brands of the map SDK's CMS by tab, their filters and search. */
@RunWith(RobolectricTestRunner.class)
public class ShopAndDineTest extends ShopDineTestSupport {

    /**
     * The tests use the page's tab fragments straight after this returns, so it also waits until
     * mEntertainmentFragment exists and has its view, not just until the page is on top.
     */
    static ShopAndDineFragment open(MainActivity main) {
        click(main.findViewById(R.id.ll_menu_main_bottom_tab3));
        ShopAndDineFragment page = waitForTop(main, ShopAndDineFragment.class);
        waitFor(() -> page.mEntertainmentFragment != null && page.mEntertainmentFragment.getView() != null);
        return page;
    }

    /**
     * getView() is null until the tab's view has been created, so this is only called on tabs that
     * open has waited for.
     */
    static RecyclerView list(ShopDineIntegrationFragment tab) {
        return tab.getView().findViewById(R.id.lv_fragment_shop);
    }

    /** The brands a tab lists, from its adapter. */
    static List<String> brands(ShopDineIntegrationFragment tab) {
        // Reads the adapter rather than the laid-out children, so it sees every brand of the tab
        // and not only the rows a layout would show.
        ShopDineIntegrationAdapter adapter = (ShopDineIntegrationAdapter) list(tab).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItemFromList(i).name);
        }
        return names;
    }

    /**
     * Reads the header labels of a tab, such as the location or category choice it currently
     * shows.
     */
    static String label(ShopDineIntegrationFragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListShopsDiningAndEntertainmentWithAnAlphabetIndex() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopAndDineFragment page = open(main);

        assertEquals(4, page.vp_list.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            titles.add(page.vp_list.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Promotion", "Shop", "Dine", "Entertainment"), titles);
        // each brand on the tabs of its categories: the bookshop with its area, the café
        RecyclerView shops = list(page.mShopFragment);
        // The rows helper lays the list out at 1000 by 4000 and reads only the rows that are
        // shown. The position of the bookshop in this list is therefore also its row in the detail
        // column read next.
        List<String> shopNames = rows(shops, R.id.tv_view_shop_number);
        int bookshop = shopNames.indexOf("Skyline Books");
        assertEquals("Terminal 1", rows(shops, R.id.tv_view_shop_detail).get(bookshop));
        assertTrue(brands(page.mDineFragment).contains("Harbour Coffee"));
        assertFalse(shopNames.contains("Harbour Coffee"));
        assertFalse(brands(page.mEntertainmentFragment).contains("Skyline Books"));
        // With no location chosen yet, the tab's location label shows the all-locations text.
        assertEquals("All locations", label(page.mShopFragment, R.id.tv_view_shop_location));
        // the A-Z index: a letter leads to its first brand
        assertEquals(1, shops.getItemDecorationCount());
        // getMapIndex maps a letter to a row position. Reading the name at that position checks
        // that the letter really leads to a brand starting with that letter.
        HashMap<String, Integer> index = ((FastScrollRecyclerViewInterface) shops.getAdapter()).getMapIndex();
        assertEquals('S', shopNames.get(index.get("S")).charAt(0));
        // The "S" entry is the first S brand, so it can only come at or before Skyline Books.
        assertTrue(index.get("S") <= bookshop);
    }

    /** What the stub server recorded of this installation's searches and brand visits. */
    static String history() {
        // The installation id is URL-encoded so that it survives as a query value. Any failure is
        // rethrown as an AssertionError so that this can be called inside waitFor lambdas, which
        // cannot throw checked exceptions.
        try {
            return http("GET", "stub/shopdine/history?device_id=" + java.net.URLEncoder.encode(CoreData.INSTALLATION_ID, "UTF-8"), null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aBrandOpensOnTheMapSdksPoiDetailIsRecordedKeepsItsBarsAndSaveSwitchAndBackShowsTheTabsAgain() {
        // The controller is kept so that the activity can be paused and resumed later in the test.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ShopAndDineFragment page = open(main);
        RecyclerView dining = list(page.mDineFragment);
        // The café's row is found by its name's position among the laid-out rows, and its
        // ll_item_shop view takes the click.
        dining.getChildAt(rows(dining, R.id.tv_view_shop_number).indexOf("Harbour Coffee")).findViewById(R.id.ll_item_shop).performClick();

        PMPPOIDetailFragment detail = waitForTop(main, PMPPOIDetailFragment.class);
        // The detail is given the brand id with a B prefix, B2001, while the history endpoint
        // records the bare 2001.
        assertEquals("B2001", detail.getArguments().getString("PMP_BRAND_ID"));
        // The visit reaches the stub server only after the click, so the history is polled until
        // it appears.
        waitFor(() -> history().contains("{\"category\":\"Dine\",\"value\":\"2001\"}"));
        // the tabs' pages, resumed again under the detail (as after a permission dialog), leave its bars alone
        screen.pause().resume();
        // After the resume the main toolbar must still be hidden under the detail.
        assertEquals(View.GONE, main.findViewById(R.id.tb_main_activity).getVisibility());
        // the save switch keeps the state it was set to when the rows are laid out anew
        ListView rows = detail.getView().findViewById(R.id.myListView);
        // The detail's rows are built after its data arrives, so the test waits until the switch
        // row exists.
        waitFor(() -> rows.findViewById(R.id.bookmark_switch) != null);
        CompoundButton save = rows.findViewById(R.id.bookmark_switch);
        save.performClick();
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        // The test waits until the switch found is a different object from the one clicked, so the
        // next line checks the rebound switch and not the clicked one.
        waitFor(() -> rows.findViewById(R.id.bookmark_switch) != save);
        assertEquals(save.isChecked(), ((CompoundButton) rows.findViewById(R.id.bookmark_switch)).isChecked());
        // the page's view, with the tabs it built once, comes back
        main.onBackPressed();
        waitForTop(main, ShopAndDineFragment.class);
        // The same fragment's view comes back with its pager of four tabs still in place.
        assertEquals(4, ((ViewPager) page.getView().findViewById(R.id.vp_fragment_search)).getAdapter().getCount());
    }

    @Test
    public void promotionTabListsThePromotionsUnderTheBanner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopAndDineFragment page = open(main);
        RecyclerView promotions = page.mPromotionListFragment.getView().findViewById(R.id.rl_fragment_promotion);
        // the banner is the list's first row, then the promotions.json's four
        waitFor(() -> promotions.getAdapter().getItemCount() == 5);
        // Children exist only after a layout, so the list is laid out before getChildAt.
        layout(promotions);
        // Row 0 is the banner, so row 1 is the first promotion.
        assertEquals("Duty-free summer sale", ((TextView) promotions.getChildAt(1).findViewById(R.id.tv_view_promotion_number)).getText().toString());
        // the banner shows the CMS home info's shopping and dining promotions
        ViewPager banner = promotions.getChildAt(0).findViewById(R.id.vp_ad);
        // The banner's adapter is set only once the home info has loaded.
        waitFor(() -> banner.getAdapter() != null);
        // The expected count is taken from the stub's CMS reply itself, so the test does not
        // depend on how many promotions the stub returns.
        assertEquals(new JsonParser().parse(http("GET", "cms/api/getHomeInfo?lang=en", null, null)).getAsJsonObject()
                .getAsJsonObject("result").getAsJsonArray("shopping_and_dining_promotion").size(), banner.getAdapter().getCount());
    }

    /** Opens the keyword search from the toolbar's search button, on the tab shown. */
    static ShopAndDineSearchFragment search(MainActivity main, ShopAndDineFragment page, int tab) {
        // The search screen opens on the tab that is current when the toolbar button is tapped.
        // The keyword test later checks that it is still on page 1.
        page.vp_list.setCurrentItem(tab);
        click(main.findViewById(R.id.iv_tb_main_activity_right_1));
        ShopAndDineSearchFragment search = waitForTop(main, ShopAndDineSearchFragment.class);
        // searchTab returns null until the search's child pages are attached, so the wait on the
        // ENTERTAINMENT page makes sure the pages are there before callers look one up.
        waitFor(() -> searchTab(main, "ENTERTAINMENT") != null);
        return search;
    }

    /** The search screen's page of the given type. */
    static View searchTab(MainActivity main, String type) {
        // Pages are matched by their "type" argument. The result is null when no page matches, and
        // it can also be null while a matching page has no view yet.
        for (Fragment f : top(main).getChildFragmentManager().getFragments()) {
            if (f instanceof ShopDineIntegrationSearchFragment && type.equals(f.getArguments().getString("type"))) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void keywordSearchListsTheMatchesAndShowsTheEmptyStateForNone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        search(main, open(main), 1);
        View shopTab = searchTab(main, "SHOP");
        RecyclerView shops = shopTab.findViewById(R.id.lv_fragment_shop);

        // Typing into the main toolbar's edit text is what drives the search on the current page.
        main.et_top_bar.setText("SKY");
        waitFor(() -> shops.getAdapter().getItemCount() > 0 && rows(shops, R.id.tv_view_shop_number).contains("Skyline Books"));
        // "SKY" finds Skyline Books, and every row shown contains "sky" in lower case, so matching
        // ignores case.
        for (String name : rows(shops, R.id.tv_view_shop_number)) {
            assertTrue(name, name.toLowerCase().contains("sky"));
        }

        // A keyword that no brand contains.
        main.et_top_bar.setText("zzqx");
        waitFor(() -> shopTab.findViewById(R.id.tv_fragment_shop).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shops.getVisibility());
        // The search's pager, a static field, stays on the Shop page chosen in search(main, ...,
        // 1).
        assertEquals(1, ShopAndDineSearchFragment.vp_list.getCurrentItem());
    }

    @Test
    public void promotionsAreSearchedByKeyword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopAndDineFragment page = open(main);
        // the search takes the promotions the page holds when it opens
        waitFor(() -> page.mPromotionListFragment.mPromotionList.size() == 4);
        search(main, page, 0);
        RecyclerView promotions = searchTab(main, "PROMOTION").findViewById(R.id.lv_fragment_shop);
        // With no keyword yet, the search page lists all four promotions.
        waitFor(() -> promotions.getAdapter().getItemCount() == 4);

        main.et_top_bar.setText("coffee");
        // "coffee" narrows the list to a single promotion.
        waitFor(() -> promotions.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Coffee and cake set"), rows(promotions, R.id.tv_view_promotion_number));
    }

    @Test
    public void searchAndTheBrandOpenedAreRecordedForTheInstallation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        search(main, open(main), 1);
        RecyclerView shops = searchTab(main, "SHOP").findViewById(R.id.lv_fragment_shop);
        main.et_top_bar.setText("skyline");
        // "skyline" matches exactly one shop, so row 0 is the bookshop.
        waitFor(() -> shops.getAdapter().getItemCount() == 1);
        layout(shops);
        shops.getChildAt(0).findViewById(R.id.ll_item_shop).performClick();
        waitForTop(main, PMPPOIDetailFragment.class);

        // The brand opened (2002) and the keyword typed are both recorded under the Shop category.
        waitFor(() -> history().contains("{\"category\":\"Shop\",\"value\":\"2002\"}") && history().contains("{\"category\":\"Shop\",\"value\":\"skyline\"}"));
        // The last keyword is also kept in CoreData.
        assertEquals("skyline", CoreData.FLIGHT_HISTORY_SEARCH_WORD);
    }

    @Test
    public void locationsChosenNarrowTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopAndDineFragment page = open(main);
        ShopDineIntegrationFragment shopTab = page.mShopFragment;

        // clear "all", keep Terminal 2: the bookshop is in Terminal 1's restricted area
        click(shopTab.getView().findViewById(R.id.rl_view_shop_location));
        ShopDineLocationSearchFragment picker = waitForTop(main, ShopDineLocationSearchFragment.class);
        RecyclerView areas = picker.getView().findViewById(R.id.lv_shop_dine_search);
        List<String> names = rows(areas, R.id.tv_view_search_name);
        // The picker starts with the all-locations row, and the two area kinds come last.
        assertEquals("All locations", names.get(0));
        assertEquals(Arrays.asList("Restricted area", "Non-restricted area"), names.subList(names.size() - 2, names.size()));
        // Tapping the all-locations row clears it, so that a single terminal can be picked.
        areas.getChildAt(0).performClick();
        // The list is laid out again after the tap, and rows are still picked by the positions
        // read from the first names list.
        layout(areas);
        areas.getChildAt(names.indexOf("Terminal 2")).performClick();
        click(main.findViewById(R.id.iv_tb_main_activity_left));
        waitForTop(main, ShopAndDineFragment.class);
        waitFor(() -> "Terminal 2".equals(label(shopTab, R.id.tv_view_shop_location)));
        // With only Terminal 2 chosen, the bookshop drops out of the list.
        assertFalse(brands(shopTab).contains("Skyline Books"));

        // adding every restricted-area shop brings it back
        click(shopTab.getView().findViewById(R.id.rl_view_shop_location));
        picker = waitForTop(main, ShopDineLocationSearchFragment.class);
        // The picker is a new instance with a new view, so its list is looked up again.
        areas = picker.getView().findViewById(R.id.lv_shop_dine_search);
        layout(areas);
        // Terminal 2 stays chosen from before, and the restricted area is added to it.
        areas.getChildAt(names.indexOf("Restricted area")).performClick();
        click(main.findViewById(R.id.iv_tb_main_activity_left));
        waitFor(() -> brands(shopTab).contains("Skyline Books"));
        // The label lists the choices joined by a comma with no space, in the order shown.
        assertEquals("Terminal 2,Restricted area", label(shopTab, R.id.tv_view_shop_location));
    }

    @Test
    public void theBackKeyLeavesTheLocationPickerForShopAndDine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(open(main).mShopFragment.getView().findViewById(R.id.rl_view_shop_location));
        waitForTop(main, ShopDineLocationSearchFragment.class);
        // The test sends a full key press, down then up, through the activity's key dispatch
        // rather than calling onBackPressed.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The fragment pop is posted, so the main looper is run before the screen on top is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof ShopAndDineFragment);
    }

    @Test
    public void categoriesChosenNarrowTheListAndNoneIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopAndDineFragment page = open(main);
        ShopDineIntegrationFragment shopTab = page.mShopFragment;

        click(shopTab.getView().findViewById(R.id.rl_view_shop_categories));
        ShopDineCategoriesSearchFragment picker = waitForTop(main, ShopDineCategoriesSearchFragment.class);
        RecyclerView categories = picker.getView().findViewById(R.id.lv_shop_dine_search);
        List<String> names = rows(categories, R.id.tv_view_search_name);
        assertEquals("All categories", names.get(0));
        // "all" chosen again clears the choice, and leaving with none chosen is refused
        categories.getChildAt(0).performClick();
        click(main.findViewById(R.id.iv_tb_main_activity_left));
        // The looper is run so that the refusal dialog is shown before the assertions.
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof ShopDineCategoriesSearchFragment);
        assertEquals("Please select at least one category.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());

        layout(categories);
        // After the new layout, a single category is chosen by its name's position.
        categories.getChildAt(names.indexOf("Bookstores")).performClick();
        click(main.findViewById(R.id.iv_tb_main_activity_left));
        waitForTop(main, ShopAndDineFragment.class);
        waitFor(() -> "Bookstores".equals(label(shopTab, R.id.tv_view_shop_categories)));
        // With Bookstores chosen, the bookshop stays in the list.
        assertTrue(brands(shopTab).contains("Skyline Books"));
    }

    @Test
    public void aGuestSavesAShopOnItsPoiDetailForTheInstallation() {
        // The activity is set up before PMPMapSDK's POI detail callback is read.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A new installation id on each run keeps earlier runs' saved shops from making S1004
        // already saved, since a second click on the bookmark would remove it.
        CoreData.INSTALLATION_ID = "guest-" + System.nanoTime();
        POIDetailCallback poiDetail = PMPMapSDK.getPoiDetailCallback();
        poiDetail.onBookmarkClicked("S1004");
        // The saved state comes back from the server only after the click, so the test polls it.
        waitFor(() -> poiDetail.retrievePOIBookmarkStatus("S1004"));
    }

    @Test
    public void aShopIsAddedToAndRemovedFromTheMembersFavouritesOnItsPoiDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login token is stored in CoreData for the app and kept by the test for its own
        // requests.
        String token = CoreData.ACCESS_TOKEN = Stub.login("demo@example.com", "Passw0rd!");
        POIDetailCallback poiDetail = PMPMapSDK.getPoiDetailCallback();
        poiDetail.onBookmarkClicked("S1004");
        waitFor(() -> poiDetail.retrievePOIBookmarkStatus("S1004"));
        // The member's favourites are fetched with a POST and an empty form.
        assertTrue(http("POST", "member/HkiaScheduled/myFavorite/favoriteInfo", "", token).contains("\"favoriteId\":\"S1004\""));

        // A second click on the same shop removes it, so the bookmark toggles.
        poiDetail.onBookmarkClicked("S1004");
        waitFor(() -> !poiDetail.retrievePOIBookmarkStatus("S1004"));
        assertFalse(http("POST", "member/HkiaScheduled/myFavorite/favoriteInfo", "", token).contains("S1004"));
    }

    @Test
    public void theBannerScrollsOnWhenTheAppComesBackToTheForeground() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView promotions = open(app.get()).mPromotionListFragment.getView().findViewById(R.id.rl_fragment_promotion);
        waitFor(() -> promotions.getAdapter().getItemCount() == 5);
        layout(promotions);
        ViewPager banner = promotions.getChildAt(0).findViewById(R.id.vp_ad);
        waitFor(() -> banner.getAdapter() != null);

        // Stopping and restarting the activity stands for the app going to the background and
        // coming back.
        app.pause().stop();
        app.restart().start().resume();
        // The banner's page is noted after the resume, and the test then waits up to waitFor's ten
        // seconds for it to move on.
        int shown = banner.getCurrentItem();
        waitFor(() -> banner.getCurrentItem() != shown);
    }

    @Test
    public void aChoiceThatMatchesNoBrandSaysSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopDineIntegrationFragment shopTab = open(main).mShopFragment;
        // Terminal 2 holds no bookshop
        for (int picker : new int[]{R.id.rl_view_shop_location, R.id.rl_view_shop_categories}) {
            click(shopTab.getView().findViewById(picker));
            // The two pickers are of different types, so the test waits for anything other than
            // the page to be on top.
            waitFor(() -> !(top(main) instanceof ShopAndDineFragment));
            RecyclerView rows = top(main).getView().findViewById(R.id.lv_shop_dine_search);
            List<String> names = rows(rows, R.id.tv_view_search_name);
            // Row 0 is the all-choices row, and tapping it clears the choice before one entry is
            // picked.
            rows.getChildAt(0).performClick();
            layout(rows);
            // Terminal 2 is picked in the location picker and Bookstores in the categories picker.
            rows.getChildAt(names.indexOf(picker == R.id.rl_view_shop_location ? "Terminal 2" : "Bookstores")).performClick();
            click(main.findViewById(R.id.iv_tb_main_activity_left));
            waitForTop(main, ShopAndDineFragment.class);
        }
        // The category label is awaited because it changes last, after both choices have been
        // applied.
        waitFor(() -> "Bookstores".equals(label(shopTab, R.id.tv_view_shop_categories)));
        // When both choices apply together, no brand is left, so the tab shows its empty-state
        // text.
        assertEquals(View.VISIBLE, shopTab.getView().findViewById(R.id.tv_fragment_shop).getVisibility());
    }
}
