/*
 * Opens MoreSectionFragment in MainActivity and waits until both banner adapters exist. It then
 * checks the page counts the stub CMS serves (three news items, two promotions), checks that the
 * news block is visible, and waits for the art and culture row to hold one view per child of the
 * first entry in the static MoreSectionFragment.list.
 */
package com.dordetia.myflight.Home;

import static com.dordetia.myflight.Home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dordetia.myflight.Base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Things you may like": the CMS's news and promotions in pagers, and the art and culture tiles. */
@RunWith(RobolectricTestRunner.class)
public class MoreSectionTest {

    @Test
    public void moreSectionShowsNewsPromotionsAndArt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MoreSectionFragment more = new MoreSectionFragment();
        main.addFragment(more);
        await(() -> more.homeNewsBannerAdapter != null && more.homePromotionBannerAdapter != null);
        assertEquals(3, more.vp_news.getAdapter().getCount());
        assertEquals(2, more.vp_promotion.getAdapter().getCount());
        assertEquals(View.VISIBLE, more.ll_news.getVisibility());
        await(() -> more.llArtCul.getChildCount() > 0);
        assertEquals(MoreSectionFragment.list.get(0).child.size(), more.llArtCul.getChildCount());
    }
}
