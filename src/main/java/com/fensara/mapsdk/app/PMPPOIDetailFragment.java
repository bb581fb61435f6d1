/*
 * Shows the details of one point of interest, or of every point of interest of one brand, as a
 * scrolling list inside a fragment. onCreateView reads the POI_ID or BRAND_ID argument. It calls
 * init() at once if map data is already loaded, or else after the core engine reports its initial
 * load through a one-shot listener. init() fills and orders the pois list and sets the brand,
 * e-shop, website and bookmark flags, which the inner adapter reads to decide which rows to build.
 * Row buttons lead to dialing (with a runtime CALL_PHONE request), the e-shop, the website
 * callback, sharing and the map, and selectedIndex carries the chosen row across the asynchronous
 * permission and fragment steps.
 */
package com.fensara.mapsdk.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenmeria.pmpmap.MapCallback;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmapsdk.R;
import com.zenmeria.pmpmap.PMPDataManager;
import com.fensara.mapsdk.cms.PMPPOIByDuration;
import com.fensara.mapsdk.cms.model.Areas;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.location.LocationSource;
import com.fensara.mapsdk.location.ErrorCode;
import com.fensara.mapsdk.location.PMPBeacon;
import com.fensara.mapsdk.location.PMPLocation;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Views are bound in onCreateView and filled by init(), so init must not run before onCreateView
 * has looked up the title and loading views.
 */
public class PMPPOIDetailFragment extends Fragment {


    /**
     * Argument key for the single-POI lookup; its value is matched against a POI's id printed
     * without decimals, or against the POI's external id.
     */
    public static final String POI_ID = "PMP_POI_ID";
    /**
     * Argument key for a brand's external id; when its value is non-empty it takes priority over
     * POI_ID and every POI of that brand is listed.
     */
    public static final String BRAND_ID = "PMP_BRAND_ID";

    /**
     * Set from the POI_ID argument and used only when no brand id argument is given.
     */
    public String poiId;
    private String brandIdArg;


    private TextView titleView;
    private View shareButton;
    private ImageButton backButton;
    private View loadingView;
    private ListView listView;

    /**
     * Being final with a literal initializer makes this a constant, which is what allows it to
     * serve as a case label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1;

    /**
     * External id of the listed brand, reset to "0" by init; passed to the bookmark and share
     * callbacks, so it stays "0" when no brand record was found.
     */
    private String externalBrandId;
    private String brandIdText;
    /**
     * Index into pois that is kept across asynchronous steps: both the CALL_PHONE permission
     * request and the creation of a new map fragment read it later.
     */
    private int selectedIndex;
    /**
     * Set by init; together with isBrandIdMissing it decides whether the adapter shows any rows,
     * and together with hasEshop it picks the variant of row 1.
     */
    private boolean hasBrand;
    private boolean hasEshop;
    /**
     * True when any listed POI has a non-empty url; it turns on the website row and changes which
     * corners the last shop row rounds.
     */
    private boolean hasUrl;
    /**
     * Bookmark state shown by the switch in row 1, read from the SDK callback in init and updated
     * whenever the switch is toggled.
     */
    private boolean bookmarked;
    private Brands brand;
    /**
     * POIs shown as shop rows, filled and ordered by init; the first entry also supplies the
     * header image, the title, the website and the description.
     */
    private ArrayList<Pois> pois = new ArrayList<Pois>();

    private PoiDetailAdapter adapter = new PoiDetailAdapter();

    /**
     * Builds each row by fresh inflation and ignores the recycled view. For n POIs the rows are: 0
     * for the header image, 1 for bookmark or shop-now, 2 to n+1 for one shop row per POI, n+2 for
     * the website and n+3 for the description.
     */
    private class PoiDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows appear for a brand search that found its brand, or for any POI search. For
            // example, three POIs give 3 + 4 = 7 rows, and an empty list gives none, so the
            // pois.get(0) calls in getView never run on an empty list.
            if (isBrandIdMissing() || hasBrand) {
                return (pois.size()!=0)?pois.size() + 4:0;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data of their own; the position itself serves as both the item and
            // its id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Header row, with its image and title taken from the first POI.
            if (position == 0) {
                if (hasBrand) {
                    Log.d("POI Detail","getView: Debug: icon_url = "+brand.getIconUrl());
                    String icon_url = brand.getIconUrl();
                    String poi_image_url = pois.get(0).getImage();
                    Log.d("POI Detail","getView: Debug: icon_url = "+poi_image_url);
                    // Inflating with a null parent means the list supplies the row's layout
                    // parameters instead of the cell's root element.
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_image, null);
                    ImageHolder imgHolder = new ImageHolder((ImageView)view.findViewById(R.id.imgVwIcon), (ImageView)view.findViewById(R.id.imgVwPOI), (TextView)view.findViewById(R.id.lblImgTtl));
                    // When there is no brand icon, the POI image is given wrap-content size and
                    // zero weight. When there is an icon, the gradient overlay and the title text
                    // are hidden instead.
                    if (icon_url == null || icon_url.equals("")){
                        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT,0.0f);
                        view.findViewById(R.id.imgVwPOI).setLayoutParams(params);
                    }
                    else
                    {
                        RelativeLayout imgLayout = (RelativeLayout) view.findViewById(R.id.gradient_layout);
                        imgLayout.setVisibility(View.INVISIBLE);
                        imgHolder.titleView.setVisibility(View.INVISIBLE);
                    }
                    MapUtils.loadImage(imgHolder.iconImageView, icon_url);
                    MapUtils.loadImage(imgHolder.poiImageView, pois.get(0).getImage());
                    imgHolder.titleView.setText(MapUtils.getLocalizedText(pois.get(0).getName()));
                    view.setTag(imgHolder);
                } else {
                    String poi_image_url = pois.get(0).getImage();
                    Log.d("POI Detail","getView: Debug: icon_url = "+poi_image_url);
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_image, null);
                    ImageHolder imgHolder = new ImageHolder((ImageView)view.findViewById(R.id.imgVwIcon), (ImageView)view.findViewById(R.id.imgVwPOI), (TextView)view.findViewById(R.id.lblImgTtl));
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT,0.0f);
                    view.findViewById(R.id.imgVwPOI).setLayoutParams(params);
                    MapUtils.loadImage(imgHolder.poiImageView, pois.get(0).getImage());
                    imgHolder.titleView.setText(MapUtils.getLocalizedText(pois.get(0).getName()));
                    view.setTag(imgHolder);
                }
            } else if (position == 1) {
                // Row 1 has four variants, chosen by the brand and e-shop flags; its position is
                // fixed either way, so the later row indexes never shift.
                if (hasBrand && hasEshop) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_topic, null);
                    TopicHolder holder = new TopicHolder((SwitchCompat)view.findViewById(R.id.bookmark_switch), (TextView)view.findViewById(R.id.bookmark_title), (Button)view.findViewById(R.id.btn_shop_now));
                    holder.shopNowButton.setText(PMPMapFragment.getLocalizedStringWithSpecifiedLanguage("PMPMAP_POIDETAIL_SHOP_ONLINE_NOW", PMPMapSDK.getLangID()));
                    holder.shopNowButton.setTextColor(Color.WHITE);
                    holder.shopNowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openEshop();
                        }
                    });
                    // The saved state is applied before the listener is attached, so restoring it
                    // does not report a bookmark click to the SDK.
                    holder.bookmarkSwitch.setChecked(bookmarked);
                    holder.bookmarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Log.d("POI Detail","bookmark");
                            // Toggling updates the fragment's flag so that a rebuilt row shows the
                            // new state, and it notifies the SDK callback with the brand's
                            // external id when one is registered.
                            bookmarked = isChecked;
                            if(PMPMapSDK.getPoiDetailCallback() != null) {
                                PMPMapSDK.getPoiDetailCallback().onBookmarkClicked(externalBrandId);
                                Log.d("POI Detail","bookmark clicked :"+externalBrandId);
                            }
                        }
                    });
                    holder.bookmarkTitle.setText(PMPMapFragment.getLocalizedStringWithSpecifiedLanguage("PMPMAP_POIDETAIL_SAVE_SHOP", PMPMapSDK.getLangID()));
                    view.setTag(holder);
                } else if (hasBrand && !hasEshop) {
                    // A brand without an e-shop gets only the bookmark switch, with the same
                    // toggle handling as the combined row.
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_save_shop, null);
                    SaveShopHolder holder = new SaveShopHolder((SwitchCompat)view.findViewById(R.id.bookmark_switch), (TextView)view.findViewById(R.id.bookmark_title));
                    holder.bookmarkSwitch.setChecked(bookmarked);
                    holder.bookmarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Log.d("POI Detail","bookmark");
                            bookmarked = isChecked;
                            if(PMPMapSDK.getPoiDetailCallback() != null) {
                                PMPMapSDK.getPoiDetailCallback().onBookmarkClicked(externalBrandId);
                                Log.d("POI Detail","bookmark clicked :"+externalBrandId);
                            }
                        }
                    });
                    holder.bookmarkTitle.setText(PMPMapFragment.getLocalizedStringWithSpecifiedLanguage("PMPMAP_POIDETAIL_SAVE_SHOP", PMPMapSDK.getLangID()));
                    view.setTag(holder);
                } else if (!hasBrand && hasEshop) {
                    // An e-shop without a listed brand gets only the shop-now button, which opens
                    // the brand's e-shop url.
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_shop_now, null);
                    ShopNowHolder holder = new ShopNowHolder((Button)view.findViewById(R.id.btn_shop_now));
                    holder.shopNowButton.setText("Shop Online Now");
                    holder.shopNowButton.setTextColor(Color.WHITE);
                    view.setTag(holder);
                    holder.shopNowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openEshop();
                        }
                    });

                } else {
                    // With neither flag set, an empty placeholder row keeps the shop rows starting
                    // at position 2.
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_dummy, null);
                }
            } else if (position <= pois.size() + 1) {

                view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_shops, null);
                RelativeLayout layoutCell = (RelativeLayout) view.findViewById(R.id.viewGroupAddress);

                // set background
                if (position == 2)
                {
                    // Position is 2 here, so the even branch runs and the first shop row gets the
                    // drawable with rounded top corners.
                    if( position%2 == 1 )
                    {
                        layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_round_top_corner_white);
                    }
                    else
                    {
                        layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_round_top_corner);
                    }

                    // the last row
                    if (position == pois.size() + 1 && !hasUrl )
                    {
                        if( position%2 == 0 )
                        {
                            layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_round_all_corner_white);
                        }
                        else
                        {
                            layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_round_all_corner);
                        }
                    }
                }
                else
                {
                    // Later rows alternate, white on odd positions. The last shop row rounds its
                    // bottom corners only when no website row follows; otherwise it stays a normal
                    // cell and the website row closes the block.
                    if (position == pois.size() + 1)
                    {
                        if (!hasUrl ) {
                            if (position % 2 == 1) {
                                layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_round_bottom_corner_white);
                            } else {
                                layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_round_bottom_corner);
                            }
                        }
                        else
                        {
                            layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_normal);
                            if (position % 2 == 1) {
                                layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_normal_white);
                            }
                        }
                    }
                    else
                    {
                        layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_normal);
                        if (position % 2 == 1) {
                            layoutCell.setBackgroundResource(R.drawable.cell_poi_detail_normal_white);
                        }
                    }
                }

                ShopsHolder holder = new ShopsHolder(
                        (TextView)view.findViewById(R.id.lblStatus),
                        (TextView)view.findViewById(R.id.lblOpenHrsValue),
                        (TextView)view.findViewById(R.id.lblAddress),
                        (Button)view.findViewById(R.id.btnMap),
                        (Button)view.findViewById(R.id.btnCall));

                // A null or empty telephone disables the call button. dialPhone also checks the
                // prepared number and shows an error dialog when it is empty.
                if(pois.get(position - 2).getTelephone() == null || pois.get(position - 2).getTelephone().equals(""))
                {
                    holder.callButton.setEnabled(false);
                }

                // The tag stores position - 1 and each click handler subtracts one more, which
                // gives the POI index. For example, position 3 gives tag 2, then dialPhone(1),
                // then pois[1].
                holder.callButton.setTag(new Integer(position-1));
                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int)v.getTag();
                        dialPhone(tag-1);
                    }
                });
                holder.mapButton.setTag(new Integer(position-1));
                holder.mapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int)v.getTag();
                        showPoiOnMap(tag - 1);
                    }
                });

                holder.addressView.setText(MapUtils.buildPoiAddress(getActivity(), pois.get(position - 2)));
                holder.addressView.setTextColor(Color.rgb(135,135,135));

                // The engine writes the POI's schedule state into result[0]; zero is shown as
                // closed and any other value as open now.
                int[] result = new int[1];
                if(isBrandIdMissing()) {
                    CoreEngine.getInstance().parseScheduleByPOIID((int) pois.get(position - 2).getId(), result);
                } else{
                    CoreEngine.getInstance().parseScheduleByPOIID((int) pois.get(position - 2).getId(), result);
                }
                boolean closed = (result[0] == 0);
                if (closed) {
                    holder.statusView.setEnabled(false);
                    holder.statusView.setText(PMPMapFragment.getLocalizedStringWithSpecifiedLanguage("PMPMAP_POIDETAIL_CLOSED", PMPMapSDK.getLangID()));
                } else {
                    holder.statusView.setEnabled(true);
                    holder.statusView.setText(PMPMapFragment.getLocalizedStringWithSpecifiedLanguage("PMPMAP_POIDETAIL_OPEN_NOW", PMPMapSDK.getLangID()));
                }

                PMPDataManager.getInstance(getActivity());
                String hour = MapUtils.getLocalizedText(pois.get(position - 2).getBusinessHours());
                // Each "), " becomes ")," followed by a line break, so a list like "A (x), B (y)"
                // shows its two entries on separate lines.
                String replacedHour = hour.replace("), ", "), \n");
                holder.hoursView.setText(replacedHour);

                view.setTag(holder);
            } else if (position == pois.size() + 2) {
                if (hasUrl) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_website, null);
                    LinearLayout websiteLayout = (LinearLayout) view.findViewById(R.id.websiteLinearLayout);
                    websiteLayout.setBackgroundResource(R.drawable.cell_poi_detail_round_bottom_corner_white);
                    WebsiteHolder holder = new WebsiteHolder((Button)view.findViewById(R.id.btn_website));
                    float scale = PMPMapSDK.getFontScale();
                    // The font scale multiplies the pixel size that the layout gave the button; it
                    // is applied once to each newly inflated row.
                    holder.websiteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * holder.websiteButton.getTextSize());
                    holder.websiteButton.setText(pois.get(0).getUrl());
                    holder.websiteButton.setTextColor(Color.rgb(135,135,135));
                    holder.websiteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebsite();
                        }
                    });
                    view.setTag(holder);
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_dummy, null);
                }
            } else if (position == pois.size() + 3) {

                view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_content, null);
                DescriptionHolder holder = new DescriptionHolder((TextView)view.findViewById(R.id.lblDesc));
                PMPDataManager manager = PMPDataManager.getInstance(getActivity());
                String description = null;

                try {
                    if (isBrandIdMissing()) {
                        if (MapUtils.getLocalizedText(pois.get(0).getDescription()).length() > 0) {
                            description = MapUtils.getLocalizedText(pois.get(0).getDescription());
                        } else {
                            for (Brands b : manager.getResponseData().getBrands()) {
                                // Both ids are printed as doubles with no decimals before
                                // comparing, so a stored 12.0 and 12 both become "12".
                                if (String.format("%.0f", (double) b.getId()).equals(String.format("%.0f", (double) pois.get(0).getBrandId()))) {
                                    description = MapUtils.getLocalizedText(b.getDescription());
                                    break;
                                }
                            }

                        }
                    } else {
                        if (MapUtils.getLocalizedText(pois.get(0).getDescription()).length() > 0) {
                            description = MapUtils.getLocalizedText(pois.get(0).getDescription());
                        } else {
                            for (Brands b : manager.getResponseData().getBrands()) {
                                if (String.format("%.0f", (double) b.getId()).equals(String.format("%.0f", (double) pois.get(0).getBrandId()))) {
                                    description = MapUtils.getLocalizedText(b.getDescription());
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {

                }

                // An empty or null description swaps the row for the dummy layout instead of
                // showing an empty text cell.
                if (TextUtils.isEmpty(description)) {

                    holder.descriptionView.setText(null);
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_cell_poi_detail_dummy, null);
                    view.setTag(holder);
                } else {
                    // The description is read as HTML, so markup in the data is rendered as styled
                    // text.
                    Spanned spannedHtmlText = Html.fromHtml(description);
                    holder.descriptionView.setText(spannedHtmlText);
                    holder.descriptionView.setTextColor(Color.rgb(135,135,135));
                    view.setTag(holder);
                }

            }

            return view;
        }

        /**
         * getView never reads a row's tag back, so each holder only groups the views found in one
         * inflation.
         */
        private class ImageHolder {

            ImageView iconImageView;
            ImageView poiImageView;
            TextView titleView;

            public ImageHolder(ImageView iconImageView, ImageView poiImageView, TextView titleView) {

                this.iconImageView = iconImageView;
                this.poiImageView = poiImageView;
                this.titleView = titleView;
            }
        }

        private class TopicHolder {

            SwitchCompat bookmarkSwitch;
            TextView bookmarkTitle;
            Button shopNowButton;

            public TopicHolder(SwitchCompat bookmarkSwitch, TextView bookmarkTitle, Button shopNowButton) {

                this.bookmarkSwitch = bookmarkSwitch;
                this.bookmarkTitle = bookmarkTitle;
                this.shopNowButton = shopNowButton;

            }
        }

        private class SaveShopHolder {

            SwitchCompat bookmarkSwitch;
            TextView bookmarkTitle;

            public SaveShopHolder(SwitchCompat bookmarkSwitch, TextView bookmarkTitle) {

                this.bookmarkSwitch = bookmarkSwitch;
                this.bookmarkTitle = bookmarkTitle;

            }
        }


        private class ShopNowHolder {

            Button shopNowButton;

            public ShopNowHolder(Button shopNowButton) {

                this.shopNowButton = shopNowButton;

            }
        }


        private class ShopsHolder {

            TextView statusView;
            TextView hoursView;
            TextView addressView;
            Button mapButton;
            Button callButton;

            public ShopsHolder(TextView statusView, TextView hoursView, TextView addressView, Button mapButton, Button callButton) {

                this.statusView = statusView;
                this.hoursView = hoursView;
                this.addressView = addressView;
                this.mapButton = mapButton;
                this.callButton = callButton;
            }
        }
        private class WebsiteHolder {

            Button websiteButton;

            public WebsiteHolder(Button websiteButton) {

                this.websiteButton = websiteButton;
            }
        }

        private class DescriptionHolder {

            TextView descriptionView;
            public DescriptionHolder(TextView descriptionView) {

                this.descriptionView = descriptionView;
            }
        }
    }
    /**
     * Does nothing when no browser callback is registered or no POIs are listed; otherwise it
     * hands the first POI's url to the SDK callback instead of starting an intent itself.
     */
    private void openWebsite() {
        if(null == PMPMapSDK.getOpenBrowserCallback() || pois.size()==0) return;
        String url = pois.get(0).getUrl();
        PMPMapSDK.getOpenBrowserCallback().openBrowser(url);
    }
    /**
     * row indexes pois. When prepareCalling returns an empty string, an error dialog is shown.
     * Without CALL_PHONE, a request is made only when the system offers no rationale; the row is
     * saved in selectedIndex and onRequestPermissionsResult calls back here once the permission is
     * granted. When a rationale would be shown, this tap does nothing.
     */
    private void dialPhone(int row) {
        String inputText = this.pois.get(row).prepareCalling();
        if (inputText.length() == 0) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Error").setMessage("Failed to call");
            alertDialogBuilder.show();
            return;
        }

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            boolean canRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
            if (!canRequestPermission) {
                selectedIndex = row;
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, permissionRequestCode);
            }
        } else {
            // ACTION_CALL dials directly without a dialer screen, which is why the CALL_PHONE
            // grant is checked first.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + inputText));
            startActivity(callIntent);
        }
    }

    /**
     * Needs brand to be set. Row 1 offers this only when hasEshop is true, and init sets that flag
     * only after finding a brand with a non-empty e-shop url. An invalid url is ignored without a
     * message.
     */
    private void openEshop() {
        String url = MapUtils.getLocalizedText(brand.getEshopUrl());
        if (url != null && URLUtil.isValidUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Two routes. Inside a PMPMapFragment, the back stack is emptied and the existing map is moved
     * to the POI. Otherwise a new map fragment replaces the detail content and is set up later
     * through mapCallback.
     */
    private void showPoiOnMap(int row) {
        DisplayMetrics met = getResources().getDisplayMetrics();
        Fragment parentFm = getParentFragment();
        if (parentFm instanceof PMPMapFragment) {
            // Pop out fragments in back stack
            int count = getFragmentManager().getBackStackEntryCount();

            // The entry count is read once and that many pops are queued, because popBackStack is
            // asynchronous and the count would not drop inside the loop.
            while (count != 0) {
                getFragmentManager().popBackStack();
                count--;
            }

            ((PMPMapFragment)getParentFragment()).setSelectedPOI(pois.get(row));
            // Moves the POI's x and y to the screen centre, taken as half the width and height in
            // dp. For example, a 1080 px wide screen at density 3 gives 180.
            PMPMapController.getInstance().jumpToPosition((float) pois.get(row).getX(), (float) pois.get(row).getY(), (float) met
                    .widthPixels / met.density / 2, (float) met.heightPixels / met.density / 2);
            // Each map whose id equals the POI's map id is selected, so the map holding the POI is
            // the one displayed.
            for (Maps map : PMPDataManager.getInstance(null).getResponseData().getMaps()) {
                if (map.getId() == pois.get(row).getMapId()) {
                    ((PMPMapFragment) parentFm).setSelectedMap(map, true);
                }
            }
        } else {
            final PMPMapFragment fragment = new PMPMapFragment();
            // The row is kept because the set-up happens later in mapCallback, which reads
            // pois[selectedIndex].
            selectedIndex = row;
            fragment.setCallback(new PMPMapFragment.FragmentCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onHide() {
                    // The POI set-up is started from the new fragment's onHide callback, which
                    // passes that fragment to mapCallback.onFragmentReady.
                    mapCallback.onFragmentReady(fragment);
                }
            });
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.map_detail_content_holder, fragment)
                    .commit();
        }

    }
    /**
     * Only works when a brand is listed. It sends the brand's external id and the first POI's
     * localized name to the SDK callback, if one is registered.
     */
    private void shareBrand() {
        Log.d("POI Detail","onShareClicked: myHaveBrandId = "+hasBrand+", callback != null?"+ (PMPMapSDK.getPoiDetailCallback()!=null));
        if(!hasBrand) return;

        String brandId = externalBrandId;
        String brandName = MapUtils.getLocalizedText(pois.get(0).getName());
        if (PMPMapSDK.getPoiDetailCallback() != null) {
            PMPMapSDK.getPoiDetailCallback().onBrandShareButtonClicked(brandId, brandName);
        }
    }
    /**
     * True when the brand id argument is null or empty; init uses the same test to choose between
     * the brand lookup and the single-POI lookup.
     */
    private boolean isBrandIdMissing() {
        return !(brandIdArg != null && !brandIdArg.equals(""));
    }
    /**
     * Only onEngineInitialDone acts: it unregisters this listener so that it fires once, then runs
     * init, which needed the data that was still missing in onCreateView. All other engine events
     * are ignored here.
     */
    private CoreEngineListener engineListener = new CoreEngineListener() {
        @Override
        public void didIndoorExitRegion() {

        }

        @Override
        public void onAreaChanged(Areas area) {

        }

        @Override
        public void onShouldShowCalibrationMaskLayer() {

        }

        @Override
        public void onCalibratingStatusIndexChange(int index) {

        }

        @Override
        public void onResetBypassDest() {

        }

        @Override
        public void onBypassDestination() {

        }

        @Override
        public void onArrivalDestination() {

        }

        @Override
        public void onStepStepMessageUpdate(int count, String messageEnChi, String messageJpKr, String pictureType, float distanceToNextPt, float distanceToDest) {

        }

        @Override
        public void onReroute() {

        }

        @Override
        public void onPathTypeChecked(int destinationFloorId, int numOfDoor, int numOfStairs, int numOfTravellator, int numOfElevator, int alertPathType, int currentFloorId) {

        }

        @Override
        public void onInZone(Promotions event, boolean inside) {

        }

        @Override
        public void onClearSearchResult() {

        }

        @Override
        public void onCameraFacedDown() {

        }

        @Override
        public void onCameraFacedFront() {

        }

        @Override
        public void onEngineInitialDone() {
            CoreEngine.getInstance().removeListener(this);
            init();

        }

        @Override
        public void onMapModeChanged(int mode) {

        }

        @Override
        public void onShopNearByPromoMessage(int promoId, int shopId) {

        }

        @Override
        public void didIndoorTransmissionsUpdated(List<PMPBeacon> beacons) {

        }

        @Override
        public void didOutdoorLocationsUpdated() {

        }

        @Override
        public void didIndoorLocationUpdated(LocationSource location, PMPLocation rawLocation) {

        }

        @Override
        public void didCompassUpdated(double degrees) {

        }

        @Override
        public void didError(ErrorCode error) {

        }

        @Override
        public void onEntryShuttleBusDetected(double x, double y) {

        }

        @Override
        public void onEntryLiftDetected(double x, double y) {

        }
    };


    /**
     * Finishes a map opened by showPoiOnMap from outside a map fragment, using selectedIndex to
     * pick the POI, and removes itself from the controller before the map is selected.
     */
    private MapCallback mapCallback = new MapCallback() {
        @Override
        public void onFragmentReady(PMPMapFragment mapFragment) {
            // The browsing map mode and the normal view mode are set before the POI is selected
            // and the map centered on it.
            CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);
            mapFragment.isShowCloseButtonOnTop.set(false);
            mapFragment.setViewMode(PMPMapFragment.PMPMapViewModeNormal);
            mapFragment.setSelectedPOI(pois.get(selectedIndex));
            DisplayMetrics met = getResources().getDisplayMetrics();
            PMPMapController.getInstance().setSelectedPOIId((int) pois.get(selectedIndex).getId());
            PMPMapController.getInstance().jumpToPosition((float) pois.get(selectedIndex).getX(), (float) pois.get(selectedIndex).getY(), (float) met.widthPixels / met.density / 2, (float) met.heightPixels / met.density / 2);

            PMPMapController.getInstance().removeCallback(this);
            for (Maps map : PMPDataManager.getInstance(null).getResponseData().getMaps()) {
                if (map.getId() == pois.get(selectedIndex).getMapId()) {
                    mapFragment.setSelectedMap(map, true);
                }
            }
        }
    };
    /**
     * Rebuilds the list from the data manager and returns early when there is no data. With a
     * brand id it lists every POI of the matching brand; otherwise it takes the first POI whose id
     * or external id equals poiId. Flags and ids are reset first, so each call starts from
     * defaults.
     */
    public void init() {
        PMPDataManager manager = PMPDataManager.getInstance(getActivity());
        if (manager.getResponseData() == null) return;
        hasBrand = false;
        hasEshop = false;
        hasUrl = false;
        externalBrandId = "0";
        brandIdText = "0";
        pois.clear();
        // Brand lookup: the first brand with a matching external id is used, and the loop stops
        // after it.
        if(brandIdArg != null && !brandIdArg.equals("")) {
            ResponseData d = PMPDataManager.getInstance(null).getResponseData();
            for (Brands b: d.getBrands()) {
                if(b.getExternalId() != null && b.getExternalId().equals(brandIdArg)) {
                    hasBrand = true;
                    brand = b;
                    List<Pois> p = new ArrayList<Pois>();
                    for(Pois poi : d.getPois()) {
                        // Every POI with this brand's id is added. The e-shop flag needs the
                        // localized url to be non-null and non-empty and the brand's url
                        // collection to be non-empty; the website flag turns on if any of these
                        // POIs has a url.
                        if(poi.getBrandId() == b.getId()) {
                            // Printed with six decimals, so 12.0 becomes "12.000000".
                            brandIdText = String.format("%f", poi.getBrandId());
                            externalBrandId = b.getExternalId();
                            pois.add(poi);
                            String eShopUrl = MapUtils.getLocalizedText(brand.getEshopUrl());
                            if (eShopUrl != null && b.getEshopUrl() != null && b.getEshopUrl().size() != 0 && !eShopUrl.equals(""))
                            {
                                hasEshop = true;
                            }
                            if(poi.getUrl() != null && !poi.getUrl().equals("")) {
                                hasUrl = true;
                            }
                        }
                    }
                    break;
                }
            }
            // A brand with no POIs gets the same not-found dialog as an unknown brand, and the
            // loading view stays visible.
            if(pois.size() == 0 || !hasBrand) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("").setMessage(getResources().getString(R.string.PMPMAP_ERROR_RESULT_NOT_FOUND));
                alertDialogBuilder.show();
                return;
            }
        } else {
            for(Pois poi : manager.getResponseData().getPois()) {
                // poiId may be the numeric id printed without decimals (id 1234.0 matches "1234")
                // or the external id; only the first match is used.
                if(String.format("%.0f", (double) poi.getId()).equals( poiId) || (poi.getExternalId()!= null && poi.getExternalId().equals(poiId))) {
                    // The brand loop does not stop at a match, so the last brand whose id equals
                    // the POI's brand id is the one kept.
                    for (Brands b : PMPDataManager.getInstance(null).getResponseData().getBrands()) {
                        if (b.getId() == poi.getBrandId()) {
                            externalBrandId = b.getExternalId();
                            brandIdText = String.format("%f", poi.getBrandId());
                            brand = b;
                        }
                    }
                    // A non-zero brand id counts as branded even when no brand record matched it.
                    if(poi.getBrandId() != 0.0) {
                        hasBrand = true;
                    }
                    String eShopUrl = null;
                    if (brand != null) {
                        eShopUrl = MapUtils.getLocalizedText(brand.getEshopUrl());
                    }
                    // The e-shop row is offered only when a brand was found and its localized
                    // e-shop url is non-empty.
                    if (eShopUrl != null && brand != null && eShopUrl.length() > 0) {
                        hasEshop = true;
                    }
                    if(poi.getUrl() != null && !poi.getUrl().equals("")) {
                        hasUrl = true;
                    }
                    pois.add(poi);
                    break;
                }
            }
        }

        // The list can be empty here only in the single-POI path, because the brand path has
        // already returned when nothing was found.
        if(pois.size() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("").setMessage(getResources().getString(R.string.PMPMAP_ERROR_RESULT_NOT_FOUND));
            alertDialogBuilder.show();
            return;
        } else {
            // With an indoor position, POIs are reordered by PMPPOIByDuration, shortest duration
            // first, and a POI without a duration entry is left out of the rebuilt list. Without a
            // position they are ordered by area, with restricted ones last.
            if (CoreEngine.getInstance().getIndoorLocation() != null) {
                List<PMPPOIByDuration> distanceList = PMPPOIByDuration.getAll();
                List<PMPPOIByDuration> newList = new ArrayList<PMPPOIByDuration>();
                for (PMPPOIByDuration distance : distanceList) {
                    for (Pois poi : pois) {
                        if (distance.poi.getId() == poi.getId()) {
                            newList.add(new PMPPOIByDuration(poi, distance.duration));
                            break;
                        }
                    }
                }
                Collections.sort(newList, new Comparator() {
                    @Override
                    public int compare(Object d1, Object d2) {
                        return compareByDuration((PMPPOIByDuration) d1, (PMPPOIByDuration) d2);
                    }

                    public int compareByDuration(PMPPOIByDuration d1, PMPPOIByDuration d2) {
                        // Durations are compared directly, so the smaller duration sorts first and
                        // equal durations keep their order.
                        if (d1.duration < d2.duration) {
                            return -1;
                        } else if (d1.duration == d2.duration) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });

                pois.clear();
                for (PMPPOIByDuration d : newList) {
                    pois.add(d.poi);
                }
            } else {
                Collections.sort(pois, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByArea((Pois) o1, (Pois) o2);
                    }

                    public int compareByArea(Pois p1, Pois p2) {
                        if (p1.getAreaId() > p2.getAreaId()) {
                            return 1;
                        } else if (p1.getAreaId() < p2.getAreaId()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Collections.sort is stable, so this second pass keeps the area order inside each
                // group: unrestricted POIs by ascending area id, then restricted ones by ascending
                // area id.
                Collections.sort(pois, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByRestriction((Pois) o1, (Pois) o2);
                    }

                    public int compareByRestriction(Pois p1, Pois p2) {
                        if (p1.getRestricted() && !p2.getRestricted()) {
                            return 1;
                        } else if (!p1.getRestricted() && p2.getRestricted()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
        // The size check matters because the duration reordering can drop every POI.
        if(pois.size() != 0)
            titleView.setText(MapUtils.getLocalizedText(pois.get(0).getName()));



        // Bookmark status is fetched only for a brand search or a branded POI, using
        // externalBrandId, which is still "0" when the POI's brand id matched no brand record.
        bookmarked = false;
        if (brandIdArg != null && !brandIdArg.equals("")) {
            if (PMPMapSDK.getPoiDetailCallback() != null) {
                bookmarked = PMPMapSDK.getPoiDetailCallback().retrievePOIBookmarkStatus(externalBrandId);
                Log.d("POI Detail","retrievePOIBookmarkStatus :"+bookmarked);
            } else {
                Log.d("POI Detail","retrievePOIBookmarkStatus is null");
            }
        } else if (hasBrand) {

            if (PMPMapSDK.getPoiDetailCallback() != null) {
                bookmarked = PMPMapSDK.getPoiDetailCallback().retrievePOIBookmarkStatus(externalBrandId);
                Log.d("POI Detail","retrievePOIBookmarkStatus :"+bookmarked);
            } else {
                Log.d("POI Detail","retrievePOIBookmarkStatus is null");
            }

        }

        // Rows are rebuilt from the new state. The loading overlay is hidden only here, so each
        // early return above leaves it visible.
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The views are looked up before init can run, because init writes the title and hides the
     * loading view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pmp_detail_poi_fragment, container, false);
        listView = (ListView) v.findViewById(R.id.myListView);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.rgb(227,227,229));
        titleView = (TextView) v.findViewById(R.id.lblHeadTitle);
        shareButton = v.findViewById(R.id.btnShare);
        backButton = (ImageButton) v.findViewById(R.id.btnBack);
        loadingView = v.findViewById(R.id.loading_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBrand();
            }
        });

        float scale = PMPMapSDK.getFontScale();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * titleView.getTextSize());

        // Without arguments both ids stay null, so init takes the single-POI path, matches nothing
        // and shows the not-found dialog.
        if(getArguments() != null) {
            poiId = getArguments().getString(POI_ID);
            brandIdArg = getArguments().getString(BRAND_ID);
        }

        // When the data is not loaded yet, init is deferred until the engine's initial load
        // finishes.
        if (PMPDataManager.getInstance(getActivity()).getResponseData() == null) {
            CoreEngine.getInstance().addListener(engineListener);
        } else {
            init();
        }
        return v;
    }

    /**
     * Removes the engine listener so that a late onEngineInitialDone no longer runs init on a
     * detached fragment, and drops mapCallback from the controller.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        CoreEngine.getInstance().removeListener(engineListener);
        PMPMapController.getInstance().removeCallback(mapCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only a grant retries dialPhone for the row saved before the request; a denial ends
            // here without any message.
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone(selectedIndex);
                }
                return;
            }
        }
    }
}
