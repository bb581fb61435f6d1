/*
 * A navigation banner that inflates its layout into itself, caches the child views once in
 * initViews, and then lets callers push instruction text, distance, icon and background colour
 * into them. updateNavInfo posts its work to the view's message queue, so it can be called from
 * any thread; the other setters touch views directly and so belong on the UI thread. Button and
 * banner clicks go to the two listener interfaces, which may be left unset because each callback
 * is null-checked. setPoi stores a point of interest that only affects the text colour chosen in
 * updateNavInfo.
 */
package com.zenmeria.pmpmap.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.cms.model.Pois;

public class NavTopView extends FrameLayout {

    /**
     * Set through setCloseNavigationListener. Both the off-navigation button and closeNavigation
     * invoke it, so either path ends navigation the same way.
     */
    private CloseNavigationListener closeNavigationListener;

    private View contentView;
    private LinearLayout topBar;
    private RelativeLayout proximityMsg;
    private RelativeLayout navHolder;
    private ImageView navIcon;
    private TextView distanceText;
    private TextView instructionText;
    private TextView destNameText;
    /**
     * This is separate from distanceText: updateNavInfo drives this view, while distanceText is
     * set only through setDistance.
     */
    private TextView distanceView;
    private Button offNavButton;

    private ProximityClickListener proximityClickListener;
    /**
     * Read only for the text colour in updateNavInfo. While it is null, the text stays white.
     */
    private Pois poi;

    public NavTopView(Context context) {
        super(context);
        initViews();
    }

    public NavTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Lets code outside the view fire the same callback as the off-navigation button. It does
     * nothing when no listener is set.
     */
    public void closeNavigation() {
        if (closeNavigationListener != null) {
            closeNavigationListener.onCloseNavigation();
        }
    }

    public NavTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Every view change runs in a Runnable posted to this view, so a caller on a background thread
     * still updates views on the UI thread. The parameters are final so the Runnable can capture
     * them.
     */
    public void updateNavInfo(final int navType, final String destNameText, final String nameText, final String iconName, final float rotateDegree, final float distanceMeter) {
        this.post(new Runnable() {
            @Override
            public void run() {
                // A distance of exactly 0 hides the distance line. Its text is still set below, so
                // it is up to date when the line is shown again.
                if (distanceMeter == 0) {
                    distanceView.setVisibility(GONE);
                } else {
                    distanceView.setVisibility(VISIBLE);
                }
                // The distance is rounded to whole meters with %.0f before it goes into the
                // localized template; for example, 12.6 becomes "13".
                distanceView.setText(String.format(getResources().getString(R.string.PMPMAP_N_METER), String.format("%.0f", distanceMeter)));

                // With no instruction, the destination string fills the destination view alone and
                // is centred vertically. Otherwise the destinationNameText argument moves up into
                // instructionText, and nameText is shown top-aligned in the destination view.
                if (nameText == null || nameText.length() == 0) {
                    instructionText.setVisibility(GONE);
                    NavTopView.this.destNameText.setGravity(Gravity.CENTER_VERTICAL);
                    instructionText.setText("");
                    NavTopView.this.destNameText.setText(destNameText);
                } else {
                    instructionText.setVisibility(VISIBLE);
                    NavTopView.this.destNameText.setGravity(Gravity.TOP);
                    instructionText.setText(destNameText);
                    NavTopView.this.destNameText.setText(nameText);
                }

                // The default forward arrow is set first, so a failed asset load below leaves that
                // arrow rather than the previous step's icon.
                navIcon.setImageResource(R.drawable.icon_nav_forward);

                // Opens "<iconName>.png" from the app assets, and try-with-resources closes the
                // stream. A missing asset throws, and the exception is swallowed below.
                try (InputStream iconStream = getContext().getAssets().open(iconName + ".png")) {
                    Drawable icon = Drawable.createFromStream(iconStream, null);
                    navIcon.setImageDrawable(icon);
                } catch (Exception e) {
                    // keep the default forward icon when the asset cannot be loaded
                }

                // Text is black only when navType is 2 and a POI has been set; every other
                // combination is white.
                int textColor = navType == 2 && poi != null ? Color.BLACK : Color.WHITE;
                instructionText.setTextColor(textColor);
                NavTopView.this.destNameText.setTextColor(textColor);
            }
        });
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so contentView is the banner itself and each lookup searches the inflated children.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.pmp_nav_top_view, this);

        navHolder = (RelativeLayout) contentView.findViewById(R.id.rl_nav_holder);
        proximityMsg = (RelativeLayout) contentView.findViewById(R.id.rl_proximity_msg);
        topBar = (LinearLayout) contentView.findViewById(R.id.rl_nav_top_bar);
        navIcon = (ImageView) contentView.findViewById(R.id.iv_nav_icon);
        distanceText = (TextView) contentView.findViewById(R.id.tv_nav_distance);
        instructionText = (TextView) contentView.findViewById(R.id.tv_instruction);
        destNameText = (TextView) contentView.findViewById(R.id.tv_dest_name);

        offNavButton = (Button) contentView.findViewById(R.id.btn_off_nav);
        distanceView = (TextView) contentView.findViewById(R.id.tv_distance);


        // The close button on the proximity banner reports to the proximity listener, not to the
        // navigation listener.
        Button btnClose = (Button) contentView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (proximityClickListener != null) {
                    proximityClickListener.onProximityCloseClick();
                }
            }
        });

        offNavButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (closeNavigationListener != null) {
                    closeNavigationListener.onCloseNavigation();
                }
            }
        });

        proximityMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (proximityClickListener != null) {
                    proximityClickListener.onProximityBannerClick();
                }
            }
        });

        // consume all touches so they do not reach the map below
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true claims every touch event on the banner.
                return true;
            }
        });
    }

    /**
     * Each background method replaces the holder colour, so the last one called wins.
     */
    public void setThemeBackground() {
        navHolder.setBackgroundColor(getContext().getResources().getColor(R.color.themeColor));
    }

    public void setNotCoveredBackground() {
        // Unlike the other background setters, this one also clears the instruction line.
        instructionText.setText("");
        navHolder.setBackgroundColor(getContext().getResources().getColor(R.color.nav_arrived_notcoverd_view_color));
    }

    public void setArrivedBackground() {
        navHolder.setBackgroundColor(getContext().getResources().getColor(R.color.nav_arrived_view_color));
    }

    public void setBypassBackground() {
        navHolder.setBackgroundColor(getContext().getResources().getColor(R.color.nav_bypass_view_color));
    }


    /**
     * Returns a View visibility constant, as set by setProximityBannerVisibility or by the layout.
     */
    public int getProximityBannerVisibility() {
        return this.proximityMsg.getVisibility();
    }

    public interface CloseNavigationListener {
        public void onCloseNavigation();
    }

    public void setCloseNavigationListener(CloseNavigationListener listner) {
        closeNavigationListener = listner;
    }

    public void setDistance(String distance) {

        // Appending "" turns a null argument into the text "null".
        distanceText.setText(distance + "");
    }

    public void setIconImage(Bitmap bitmap) {
        navIcon.setImageBitmap(bitmap);
    }

    public void setPoi(Pois poi) {
        this.poi = poi;
    }

    public void setProximityBannerVisibility(int visibility) {
        this.proximityMsg.setVisibility(visibility);
    }

    public void setProximityClickListener(ProximityClickListener listener) {
        this.proximityClickListener = listener;
    }

    public interface ProximityClickListener {
        public void onProximityCloseClick();

        public void onProximityBannerClick();
    }
}
