// Stand-in for flyco tablayout's SlidingTabLayout (not served), with the members of the fork the code
// calls (getShopMsgView, hideShopMsg, showShopDot: the shop screens' tabs carry the same badge). Tabs of
// equal width take their titles from a ViewPager's adapter or a given array, switch the pager's page on a
// tap, follow its swipes with an indicator, and each carries a MsgView badge for dots. Colours and size
// come from android:textColor and android:textSize.
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.widget.MsgView;

public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final float density;
    private final int textColor;
    private final float textSize;
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int currentTab;
    private int scrollPosition;
    private float scrollOffset;
    private float indicatorWidthDp = -1;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        textSize = a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textColor = a.getColor(1, Color.rgb(0x33, 0x33, 0x33));
        a.recycle();
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        indicatorPaint.setColor(textColor);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the titles from the pager's adapter; the pager and its adapter must be set. */
    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            // With a pager given, the library also throws when the titles are null or empty or
            // their count differs from the adapter's; this stub accepts any titles and lets the
            // pager be null.
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        PagerAdapter adapter = vp.getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles[i] = title == null ? "" : title.toString();
        }
        setViewPager(vp, titles);
    }

    /** Tabs with the given titles; vp may be null, and then only the tabs change. */
    public void setViewPager(ViewPager vp, String[] titles) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = vp;
        if (vp != null) {
            vp.addOnPageChangeListener(this);
            currentTab = vp.getCurrentItem();
        }
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            addTab(i, titles[i]);
        }
        currentTab = Math.max(0, Math.min(currentTab, titles.length - 1));
        scrollPosition = currentTab;
        scrollOffset = 0;
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setGravity(Gravity.CENTER);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setGravity(Gravity.CENTER);
        tab.addView(titleView);
        MsgView msgView = new MsgView(getContext());
        msgView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        lp.leftMargin = (int) (2 * density);
        lp.topMargin = (int) (8 * density);
        tab.addView(msgView, lp);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        // Each tab gets an equal share of the width; by default the library sizes tabs to their
        // titles plus padding, and it scrolls the strip to keep the current tab in view, which
        // this stub never does.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        scrollPosition = position;
        scrollOffset = 0;
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        updateTabStyles();
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Indicator width in dp; by default it spans the tab. */
    public void setIndicatorWidth(float indicatorWidthDp) {
        this.indicatorWidthDp = indicatorWidthDp;
        invalidate();
    }

    public MsgView getMsgView(int position) {
        // A position out of range gives null here; the library's getMsgView moves a position past
        // the end to the last tab instead.
        if (position < 0 || position >= getTabCount()) {
            return null;
        }
        return (MsgView) ((ViewGroup) tabsContainer.getChildAt(position)).getChildAt(1);
    }

    /** Shows the tab's badge as a dot. */
    public void showDot(int position) {
        MsgView msgView = getMsgView(position);
        if (msgView == null) {
            return;
        }
        msgView.setText("");
        msgView.setStrokeWidth(0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msgView.getLayoutParams();
        lp.width = lp.height = (int) (5 * density);
        msgView.setLayoutParams(lp);
        msgView.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        MsgView msgView = getMsgView(position);
        if (msgView != null) {
            msgView.setVisibility(View.GONE);
        }
    }

    public MsgView getShopMsgView(int position) {
        return getMsgView(position);
    }

    public void showShopDot(int position) {
        showDot(position);
    }

    public void hideShopMsg(int position) {
        hideMsg(position);
    }

    private void updateTabStyles() {
        // The unselected colour here is the text colour at 60% alpha; the library takes it from
        // its own unselected-colour attribute.
        int unselected = Color.argb(Color.alpha(textColor) * 6 / 10, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        for (int i = 0; i < getTabCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == currentTab);
            ((TextView) ((ViewGroup) tab).getChildAt(0)).setTextColor(i == currentTab ? textColor : unselected);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getTabCount() == 0 || scrollPosition >= getTabCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(scrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (scrollOffset > 0 && scrollPosition + 1 < getTabCount()) {
            View next = tabsContainer.getChildAt(scrollPosition + 1);
            left += scrollOffset * (next.getLeft() - left);
            right += scrollOffset * (next.getRight() - right);
        }
        if (indicatorWidthDp > 0) {
            float center = (left + right) / 2;
            float half = Math.min(indicatorWidthDp * density, right - left) / 2;
            left = center - half;
            right = center + half;
        }
        float height = 2 * density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
    }
}
