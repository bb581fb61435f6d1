// Stand-in for tubb's SwipeHorizontalMenuLayout (not served): a row whose content (the child with id
// smContentView, else the first child) swipes sideways to uncover the menu beside it (the child with id
// smMenuViewRight, or smMenuViewLeft on the left). A swipe past half the menu, or a fling, opens it; a
// tap on the open row's content, or smoothCloseMenu(), closes it.
package com.tubb.smrv;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

public class SwipeHorizontalMenuLayout extends FrameLayout {
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private View content;
    private View rightMenu;
    private View leftMenu;
    private boolean swipeEnable = true;
    private boolean dragging;
    private float downX;
    private float downY;
    private int downScrollX;

    public SwipeHorizontalMenuLayout(Context context) {
        this(context, null);
    }

    /**
     * The sml_scroller_duration, sml_auto_open_percent and sml_scroller_interpolator attributes
     * that tubb's layout reads from XML are ignored here. A settle therefore always takes 250 ms,
     * and a slow release opens only past half the menu width.
     */
    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    private void findChildren() {
        content = null;
        rightMenu = null;
        leftMenu = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            String name = "";
            try {
                name = child.getId() == NO_ID ? "" : getResources().getResourceEntryName(child.getId());
            } catch (Resources.NotFoundException e) {
                // an id made in code: the child is placed by its order
            }
            if (name.equals("smMenuViewLeft")) {
                leftMenu = child;
            } else if (name.equals("smContentView") || (content == null && !name.equals("smMenuViewRight") && i == 0)) {
                content = child;
            } else {
                rightMenu = child;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        findChildren();
        int width = right - left;
        int height = bottom - top;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (rightMenu != null) {
            rightMenu.layout(width, 0, width + rightMenu.getMeasuredWidth(), height);
        }
        if (leftMenu != null) {
            leftMenu.layout(-leftMenu.getMeasuredWidth(), 0, 0, height);
        }
    }

    private int minScroll() {
        return leftMenu == null ? 0 : -leftMenu.getWidth();
    }

    private int maxScroll() {
        return rightMenu == null ? 0 : rightMenu.getWidth();
    }

    private boolean isMenuOpen() {
        return getScrollX() != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                scroller.forceFinished(true);
                // a touch on the open row's content closes the menu
                return isMenuOpen() && ev.getX() + getScrollX() >= 0 && ev.getX() + getScrollX() < getWidth();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDrag() {
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && swipeEnable && Math.abs(dx) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    scrollTo(Math.max(minScroll(), Math.min(maxScroll(), (int) (downScrollX - dx))), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (!dragging) {
                    smoothCloseMenu();
                    return true;
                }
                dragging = false;
                int x = getScrollX();
                int target;
                if (Math.abs(vx) > minFlingVelocity) {
                    target = vx < 0 ? (x < 0 ? 0 : maxScroll()) : (x > 0 ? 0 : minScroll());
                } else if (x > 0) {
                    target = x > maxScroll() / 2 ? maxScroll() : 0;
                } else {
                    target = x < minScroll() / 2 ? minScroll() : 0;
                }
                smoothScrollTo(target);
                return true;
            default:
                return true;
        }
    }

    private void smoothScrollTo(int x) {
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        postOnAnimation(step);
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };
}
