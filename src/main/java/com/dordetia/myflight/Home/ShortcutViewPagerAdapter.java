/*
 * Pages a list of home shortcut entries into a ViewPager, six to a page. getCount works out the
 * number of pages from the list size. instantiateItem inflates a six-slot page, fills that page's
 * slots from the list, places them in three columns and two rows, and adds the page to the
 * container. The slot right after the last entry gets a null setup, and any later slots are
 * hidden. updateList swaps in a copy of a new list and asks the pager to refresh.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.object.CustomizeMenuObject;

import java.util.ArrayList;

public class ShortcutViewPagerAdapter extends PagerAdapter {

    public Context context;

    public ArrayList<CustomizeMenuObject> list;

    /**
     * Stores the given list by reference, unlike updateList, which copies it.
     */
    public ShortcutViewPagerAdapter(Context context, ArrayList<CustomizeMenuObject> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Counts pages as size / 6 + 1 in integer division, which leaves room for the extra empty
        // slot: 5 entries give 1 page, 6 give 2 with the second holding only the empty slot, and
        // 11 give 2 either way.
        return list.size() == 11 ? 2 : list.size() / 6 + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void updateList(ArrayList<CustomizeMenuObject> list) {
        // Copies the list so later edits to the caller's list do not change what this adapter
        // indexes; notifyDataSetChanged then makes the pager re-read getCount.
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.view_home_shortcut, null);
        HomeShortcutView hsv_view_home_shortcut_1 = view.findViewById(R.id.hsv_view_home_shortcut_1);
        HomeShortcutView hsv_view_home_shortcut_2 = view.findViewById(R.id.hsv_view_home_shortcut_2);
        HomeShortcutView hsv_view_home_shortcut_3 = view.findViewById(R.id.hsv_view_home_shortcut_3);
        HomeShortcutView hsv_view_home_shortcut_4 = view.findViewById(R.id.hsv_view_home_shortcut_4);
        HomeShortcutView hsv_view_home_shortcut_5 = view.findViewById(R.id.hsv_view_home_shortcut_5);
        HomeShortcutView hsv_view_home_shortcut_6 = view.findViewById(R.id.hsv_view_home_shortcut_6);

        ArrayList<HomeShortcutView> categoryViews = new ArrayList<>();
        categoryViews.add(hsv_view_home_shortcut_1);
        categoryViews.add(hsv_view_home_shortcut_2);
        categoryViews.add(hsv_view_home_shortcut_3);
        categoryViews.add(hsv_view_home_shortcut_4);
        categoryViews.add(hsv_view_home_shortcut_5);
        categoryViews.add(hsv_view_home_shortcut_6);

        for (int i = 0 ; i < categoryViews.size() ; i++) {
            // Maps a slot to its list index, so page 1 slot 2 is entry 8. Slots up to index size
            // are shown: with 7 entries, page 1 shows entry 6 and the empty slot at 7, and hides
            // slots 2 to 5.
            int modeIndex = ((position * 6) + i);
            // one extra slot after the last item is shown with an empty setup
            if (modeIndex < list.size() + 1) {
                categoryViews.get(i).setVisibility(View.VISIBLE);
                if (modeIndex >= list.size()) {
                    categoryViews.get(i).setup(null);
                } else {
                    categoryViews.get(i).setup(list.get(modeIndex));
                }

                // Measures the screen through LayoutUtils while the cached width is still zero,
                // before the cached height is read to size the slot.
                if (CoreData.SCREEN_WIDTH_PIXEL == 0) {
                    LayoutUtils.getScreenSize(context);
                }
                int screenHeight = CoreData.SCREEN_HEIGHT_PIXEL;

                // Each slot is a square whose side is 15 percent of the screen height; a
                // 1920-pixel-high screen gives 288 pixels.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
                // Column by slot: 0 and 3 hug the left with a 10 dp margin, 1 and 4 are centred,
                // and 2 and 5 hug the right with a 10 dp margin.
                if (i % 3 == 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.setMargins(LayoutUtils.getDpAsPixel(context, 10),0,0,0);
                } else if (i % 3 == 1) {
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.setMargins(0,0,LayoutUtils.getDpAsPixel(context, 10),0);
                }

                // Slots 0 to 2 align to the bottom of their parent and slots 3 to 5 to its top.
                if (i % 6 < 3) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                categoryViews.get(i).setLayoutParams(layoutParams);
            } else {
                // INVISIBLE rather than GONE keeps the hidden slot's space in the layout.
                categoryViews.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // The page was inflated without a parent, so it joins the container only here; the
        // returned view is also the key that isViewFromObject and destroyItem get back.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
