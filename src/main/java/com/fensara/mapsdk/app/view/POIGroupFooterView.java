/*
 * Shows a list of points of interest below a header that overlays the map, and moves the list
 * between a collapsed peek and a fuller position. bindGroupAdapter works out the peek height from
 * the row count and a preferred height. After that, onDraw and the system UI listener scroll the
 * list up by that amount once, while the first row still rests right under the header. Any touch
 * on the header, drag on the list or collapse turns this auto-scroll off until the next bind. When
 * a scroll comes to rest, the scroll listener snaps the list or fires the collapse callback.
 * Header touches are forwarded to the map, so setCocosFragmentReference must be called before the
 * user can touch the header.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenmeria.pmpmap.BasePMPMapFragment;
import com.zenmeria.pmpmap.ui.RecyclerViewHeader;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.PoiAdapter;

public class POIGroupFooterView extends RelativeLayout {
    private static final int layoutResId = R.layout.pmp_view_footer_poi_group;

    private Button expandButton;
    private RecyclerViewHeader header;
    private RecyclerView poiList;

    private Runnable onExpandButtonClicked;

    private Runnable onCollapseEventListener;

    private PoiAdapter groupAdapter;

    private BasePMPMapFragment cocosFragment;

    private RecyclerView.OnScrollListener scrollListener;

    private final int collapseOffsetDp = 40;

    private boolean expanded = false;

    private boolean hasAdapter = false;

    /**
     * Pixel distance the list is scrolled up from rest to show the collapsed peek. It is set only
     * by bindGroupAdapter and is 0 until then.
     */
    private float collapsedHeight;

    /**
     * Pixel height of all rows at 104dp each, capped at the preferred height when the rows would
     * be taller.
     */
    private int collapsedPx = 0;

    /**
     * Set by a header touch, a list drag or setExpaned(false), and cleared only by
     * bindGroupAdapter; while true, the auto-scroll and the re-snap in setExpaned behave
     * differently.
     */
    private boolean userScrolling = false;

    public POIGroupFooterView(Context context) {
        super(context);
    }

    public POIGroupFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public POIGroupFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public POIGroupFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bindGroupAdapter(PoiAdapter groupAdapter, int preferedHeight) {
        hasAdapter = true;

        userScrolling = false;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, 3 POIs on a density-2 screen give 3 * 104 * 2 = 624 px.
        collapsedPx = (int) (groupAdapter.getPoiCount() * 104 * metrics.density);
        // Padding that keeps the scrollable content at least as tall as the preferred height: with
        // preferred 1000 and 624 px of rows it is 376, and it is 0 once the rows fill the space.
        // It is set before setAdapter so the first layout already uses it.
        groupAdapter.footerHeight = collapsedPx < preferedHeight ? preferedHeight - collapsedPx : 0;
        this.groupAdapter = groupAdapter;
        poiList.setAdapter(groupAdapter);
        // When the rows are shorter than the preferred height, the peek is two thirds of the
        // preferred height, but never more than the rows themselves. Preferred 900 with 624 px of
        // rows gives 600; preferred 1000 gives 666, which is capped to 624.
        if (preferedHeight > collapsedPx) {

            int collapsedOffset = preferedHeight * 2 / 3;

            if (collapsedOffset <= collapsedPx) {
                this.collapsedHeight = collapsedOffset;
            } else {
                this.collapsedHeight = collapsedPx;
            }

        } else {
            // Rows at least as tall as the preferred height are capped to it, and the peek is two
            // thirds of that; preferred 600 with 1248 px of rows gives 400.
            this.collapsedPx = preferedHeight;

            int collapsedOffset = collapsedPx * 2 / 3;

            this.collapsedHeight = collapsedOffset;
        }
    }

    public PoiAdapter getGroupAdapter() {
        return groupAdapter;
    }

    public Runnable getOnCollapseEventListener(){
        return onCollapseEventListener;
    }

    public Runnable getOnExpandButtonClickedListener() {
        return onExpandButtonClicked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Auto-scroll applies only while bound and untouched, and only when the first row's top
        // equals the header height, that is, the list is at rest. The inner check fails only when
        // collapsedHeight is 0. Once scrolled, the top no longer equals the header height, so
        // later draws do not scroll again.
        if (poiList.getChildAt(0) != null && hasAdapter && !userScrolling) {
            if (poiList.getChildAt(0).getTop() == header.getHeight()) {

                if (header.getHeight() > 0) {
                    if (poiList.getChildAt(0).getTop() != header.getHeight() - collapsedHeight) {
                        poiList.scrollBy(0, (int) collapsedHeight);
                    }
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(Color.TRANSPARENT);
        poiList = (RecyclerView) findViewById(R.id.rv_poi);
        expandButton = (Button) findViewById(R.id.btn_expand);
        poiList.setVisibility(VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        poiList.setLayoutManager(layoutManager);
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onExpandButtonClicked != null) {
                    onExpandButtonClicked.run();
                }
            }
        });

        header = (RecyclerViewHeader) findViewById(R.id.header);
        header.setVisibility(VISIBLE);
        header.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the header hands control to the user and stops the automatic
                // positioning for good until the next bind.
                userScrolling = true;

                hasAdapter = false;

                // Each pointer is copied and its y shifted by this view's Y position minus the
                // list's scroll, so the map receives the touch in its own coordinate space.
                MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[event.getPointerCount()];
                MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[event.getPointerCount()];

                for (int i = 0; i < event.getPointerCount(); i++) {
                    pointerProperties[i] = new MotionEvent.PointerProperties();
                    pointerCoords[i] = new MotionEvent.PointerCoords();

                    event.getPointerProperties(i, pointerProperties[i]);
                    event.getPointerCoords(i, pointerCoords[i]);

                    // Translate the touch into the map's coordinate space
                    pointerCoords[i].y = pointerCoords[i].y + getY() - poiList.getScrollY();
                }

                MotionEvent motionEvent = MotionEvent.obtain(
                        event.getDownTime(), event.getEventTime(), event.getAction(),
                        event.getPointerCount(), pointerProperties, pointerCoords,
                        event.getMetaState(), event.getButtonState(), event.getXPrecision(), event.getYPrecision(),
                        event.getDeviceId(), event.getEdgeFlags(), event.getSource(), event.getFlags()
                );

                // cocosFragment must already be set, or this dereference fails on the first touch.
                cocosFragment.getMapView().onTouchEvent(motionEvent);
                // The event from obtain is a copy created here, so it is recycled once the map has
                // handled it.
                motionEvent.recycle();

                // Returning true consumes the touch, so the header itself does not act on it.
                return true;
            }
        });
        // Repeats the same one-time auto-scroll check as onDraw when the system UI visibility
        // changes.
        poiList.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                if (poiList.getChildAt(0) != null && hasAdapter && !userScrolling) {
                    if (poiList.getChildAt(0).getTop() == header.getHeight()) {

                        if (header.getHeight() > 0) {
                            if (poiList.getChildAt(0).getTop() != header.getHeight() - collapsedHeight) {
                                poiList.scrollBy(0, (int) collapsedHeight);
                            }
                        }
                    }
                }
            }
        });

        header.attachTo(poiList);
        poiList.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {

                userScrolling = true;

                hasAdapter = false;

                // Only the flags matter here; returning false declines the rest of the drag.
                return false;
            }
        });

        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // With H as the header height and C as collapsedHeight, an idle top at or below 0
                // is left alone. A top below (H-C)/2 scrolls so the first row reaches 0. A top
                // below H-C+50dp snaps back to the peek at H-C. Anything lower fires the collapse
                // callback without scrolling. Example with H=1000, C=600 and density 2: top 150
                // scrolls by 150, top 300 scrolls by -100 to 400, and top 520 collapses.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (recyclerView.getChildAt(0) != null) {
                        int pixelsToScroll = 0;
                        if (recyclerView.getChildAt(0).getTop() > 0) {
                            // Used only to turn the 50dp tolerance below into pixels.
                            DisplayMetrics metrics = getResources().getDisplayMetrics();

                            if (recyclerView.getChildAt(0).getTop() < (header.getHeight() - collapsedHeight) / 2.0f) {
                                pixelsToScroll = recyclerView.getChildAt(0).getTop();
                            } else if (recyclerView.getChildAt(0).getTop() >= (header.getHeight() - collapsedHeight) / 2.0f &&
                                    recyclerView.getChildAt(0).getTop() < header.getHeight() - collapsedHeight + 50 * metrics.density) {
                                pixelsToScroll = recyclerView.getChildAt(0).getTop() - (header.getHeight() - (int) collapsedHeight);
                            } else {

                                if (onCollapseEventListener != null){
                                    onCollapseEventListener.run();
                                }

                                return;
                            }
                            recyclerView.scrollBy(0, pixelsToScroll);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        poiList.addOnScrollListener(scrollListener);

        // Requests a draw so the auto-scroll check in onDraw gets a chance to run.
        invalidate();
    }

    public void setCocosFragmentReference(BasePMPMapFragment fragment) {
        this.cocosFragment = fragment;
    }

    /**
     * flag records whether the state actually changes. Visibility and the button are swapped only
     * on a change, while clickability and the re-snap run on every call.
     */
    public void setExpaned(boolean expaned) {

        boolean flag = false;
        if (this.expanded != expaned) {
            flag = true;
        }

        this.expanded = expaned;

        if (this.expanded) {

            if (flag) {
                header.setVisibility(View.VISIBLE);
                poiList.setVisibility(View.VISIBLE);
                expandButton.setAlpha(0);
                expandButton.setEnabled(false);
            }

            setClickable(true);
            // After the user has moved the list, expanding scrolls it back so the first row sits
            // at the peek position, header height minus collapsedHeight.
            if (userScrolling) {
                if (poiList.getChildAt(0) != null){
                    poiList.scrollBy(0, poiList.getChildAt(0).getTop() - (header.getHeight() - (int) collapsedHeight));
                }
            }

        } else {
            // Collapsing disables the auto-scroll until bindGroupAdapter runs again.
            userScrolling = true;
            hasAdapter = false;
            setClickable(false);
            if (flag) {
                header.setVisibility(View.GONE);
                poiList.setVisibility(View.GONE);
                expandButton.setAlpha(1);
                expandButton.setEnabled(true);
            }
        }
    }

    public void setOnCollapseEventListener(Runnable onCollapseEventListener){
        this.onCollapseEventListener = onCollapseEventListener;
    }

    public void setOnExpandButtonClickedListener(Runnable listen) {
        onExpandButtonClicked = listen;
    }

}
