/*
 * Binds a brand's shops into detail rows. Each row shows a location block built from the area id,
 * address and restricted flag, plus hours, phone, email and website lines that are hidden when
 * blank. Phone and email taps start an activity through the owning fragment. Website taps push a
 * web-view fragment onto MainActivity. Map taps log an analytics event chosen by type and then
 * open the map at the shop's external id. Every bind reads the font size from preferences again,
 * so one notifyDataSetChanged is enough to apply a new setting. The context must be a MainActivity
 * for website and map taps to work.
 */
package com.dordetia.myflight.ShopDine.FacilitiesServices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;

public class FacilitiesServicesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held per instance, so each adapter keeps its own list; the constructor or updateList
     * replaces it for this instance only.
     */
    ArrayList<BrandsObject.Shops> list = new ArrayList<BrandsObject.Shops>();
    LayoutInflater mInflater;
    String currentLang;
    Context context;
    FacilitiesServicesDetailFragment facilitiesServicesDetailFragment;
    /**
     * "s" and "d" select the shop and dine map events, and any other value selects the third
     * event. It must not be null, since onClick calls equals on it.
     */
    String type;

    public FacilitiesServicesListAdapter(Context context, ArrayList<BrandsObject.Shops> list, String currentLang,FacilitiesServicesDetailFragment facilitiesServicesDetailFragment, String type){
        this.context = context;
        // The list is stored as given, not copied. Changes the caller makes to it appear here, but
        // the rows only redraw after a notify call.
        this.list = list;
        this.type = type;
        this.currentLang = currentLang;
        mInflater = LayoutInflater.from(context);
        // getItemId returns the position, so an id marks a slot in the list rather than a
        // particular shop.
        setHasStableIds(true);
        this.facilitiesServicesDetailFragment = facilitiesServicesDetailFragment;
    }

    /**
     * Replaces the list and rebinds every row. A null list is allowed and shows zero rows.
     */
    public void updateList(ArrayList<BrandsObject.Shops> list){
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlightListItemViewHolder(mInflater.inflate(R.layout.item_facilities_services_detail, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BrandsObject.Shops item = list.get(position);
        final FlightListItemViewHolder viewHolder = (FlightListItemViewHolder) holder;

        String locationString;
        // area_id 1 maps to terminal 1 and 2 maps to terminal 2. Any other value, including 0,
        // falls through to the skypier text.
        if(item.area_id == 1){
            locationString = context.getString(R.string.terminal_1) + "\n";
        }else if(item.area_id == 2){
            locationString = context.getString(R.string.terminal_2) + "\n";
        }else{
            locationString = context.getString(R.string.skypier) + "\n";
        }
        // Example: area 2 with restricted true gives the terminal 2 text, a newline, the address,
        // a newline, then the restricted-area text.
        locationString = locationString + item.address + "\n";
        if(item.restricted){
            locationString = locationString + context.getString(R.string.restricted_area);
        }else{
            locationString = locationString + context.getString(R.string.non_restricted_area);
        }

        viewHolder.detail_location1.setText(locationString);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the number from getDimension is passed as dp.
        // It is multiplied by 1 plus the stored font value.
        viewHolder.detail_location1.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));

        viewHolder.tv_view_location.setText(context.getString(R.string.shop_location)+":");
        viewHolder.tv_view_location.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));

        viewHolder.tv_view_detail.setText(context.getString(R.string.detail_detail)+":");
        viewHolder.tv_view_detail.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));

        // Each optional field hides its layout, value and label when blank and shows them
        // otherwise. The show branch matters because a recycled holder may still be hidden from an
        // earlier shop whose field was blank.
        if(StringUtils.isBlank(item.business_hours)) {
            viewHolder.layout_time.setVisibility(View.GONE);
            viewHolder.detail_launch.setVisibility(View.GONE);
            viewHolder.detail_launch_tag.setVisibility(View.GONE);
        }else{
            viewHolder.layout_time.setVisibility(View.VISIBLE);
            viewHolder.detail_launch.setVisibility(View.VISIBLE);
            viewHolder.detail_launch_tag.setVisibility(View.VISIBLE);
            viewHolder.detail_launch_tag.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));
            viewHolder.detail_launch.setText(item.business_hours);
            viewHolder.detail_launch.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));
        }


        if(StringUtils.isBlank(item.telephone)) {
            viewHolder.layout_phone.setVisibility(View.GONE);
            viewHolder.detail_phone.setVisibility(View.GONE);
            viewHolder.detail_phone_tag.setVisibility(View.GONE);
        }else{

            viewHolder.layout_phone.setVisibility(View.VISIBLE);
            viewHolder.detail_phone.setVisibility(View.VISIBLE);
            viewHolder.detail_phone_tag.setVisibility(View.VISIBLE);
            viewHolder.detail_phone_tag.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));
            viewHolder.detail_phone.setText(item.telephone);
            // OR keeps the existing paint flags and only adds the underline.
            viewHolder.detail_phone.setPaintFlags(viewHolder.detail_phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.detail_phone.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));

        }


        if(StringUtils.isBlank(item.email)) {
            viewHolder.layout_email.setVisibility(View.GONE);
            viewHolder.detail_email.setVisibility(View.GONE);
            viewHolder.detail_email_tag.setVisibility(View.GONE);
        }else{

            viewHolder.layout_email.setVisibility(View.VISIBLE);
            viewHolder.detail_email.setVisibility(View.VISIBLE);
            viewHolder.detail_email_tag.setVisibility(View.VISIBLE);
            viewHolder.detail_email_tag.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));
            viewHolder.detail_email.setText(item.email);
            viewHolder.detail_email.setPaintFlags(viewHolder.detail_email.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.detail_email.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));

        }


        if(StringUtils.isBlank(item.url)) {
            viewHolder.layout_website.setVisibility(View.GONE);
            viewHolder.detail_website.setVisibility(View.GONE);
            viewHolder.detail_website_tag.setVisibility(View.GONE);
        }else{

            viewHolder.layout_website.setVisibility(View.VISIBLE);
            viewHolder.detail_website.setVisibility(View.VISIBLE);
            viewHolder.detail_website_tag.setVisibility(View.VISIBLE);
            viewHolder.detail_website_tag.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));
            viewHolder.detail_website.setText(item.url);
            viewHolder.detail_website.setPaintFlags(viewHolder.detail_website.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.detail_website.setTextSize(1,context.getResources().getDimension(R.dimen.text_size_xsmall) * (SharedPreferencesUtils.getFontSize(context) + 1));

        }


        // Listeners are set again on every bind, replacing the ones left on a recycled holder, and
        // they capture this bind's item. A blank phone, email or website hides its view, so its
        // listener cannot be tapped.
        viewHolder.detail_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.telephone));
                // The activity is started through the fragment rather than the adapter's context.
                facilitiesServicesDetailFragment.startActivity(intent);
            }
        });

        viewHolder.detail_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + item.email));
                facilitiesServicesDetailFragment.startActivity(intent);
            }
        });

        viewHolder.detail_website.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The website opens inside the app. The URL is passed as "wb_url" with bottom_bar
                // set to -1, and the fragment is added through MainActivity, so the context must
                // be one.
                CustomWebViewFragment f = new CustomWebViewFragment();
                Bundle b = new Bundle();
                b.putString("wb_url",item.url);
                b.putInt("bottom_bar",-1);
                f.setArguments(b);
                ((MainActivity) context).addFragmentWithHideCurrentFragment(f);

            }
        });

        // Gives the icon-font map button a readable description, since its glyph text alone is not
        // a usable label.
        viewHolder.detail_map.setCustomContentDescription(context.getResources().getString(R.string.home_map));
        viewHolder.detail_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the event before opening the map. Example: type "d" logs the dine event,
                // while "" or "x" logs the third event.
                if(type.equals("s")){
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_DETAIL_LOCATION);
                }else if(type.equals("d")){
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_DINE_DETAIL_LOCATION);
                }else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_ENTER_DETAIL_LOCATION);
                }
                ((MainActivity) context).callMapFragmentByPoiId_strArr(new String[]{item.external_id});

            }
        });

    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, which fits the stable-ids setting in the constructor.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return list==null ? 0 : list.size();
    }

    /**
     * Throws when pos is out of range or the list is null.
     */
    public BrandsObject.Shops getItemFromList(int pos){
        return list.get(pos);
    }

    /**
     * Looks up every row view once when the row is inflated, so onBindViewHolder only sets values
     * and visibility.
     */
    static class FlightListItemViewHolder extends RecyclerView.ViewHolder {
        IconFontTextView detail_map;
        CustomTextView detail_location1,detail_location2, detail_location3, detail_launch, detail_phone, detail_website, detail_email, tv_view_location,tv_view_detail,
                detail_launch_tag, detail_phone_tag, detail_website_tag, detail_email_tag;
        LinearLayout layout_time, layout_phone, layout_email, layout_website;



        public FlightListItemViewHolder(View view) {
            super(view);
            detail_map = (IconFontTextView) view.findViewById(R.id.tv_item_detail_map);
            detail_launch = (CustomTextView) view.findViewById(R.id.tv_item_detail_time);
            detail_phone = (CustomTextView) view.findViewById(R.id.tv_item_detail_phone);
            detail_email = (CustomTextView) view.findViewById(R.id.tv_item_detail_email);
            detail_website = (CustomTextView) view.findViewById(R.id.tv_item_detail_website);
            detail_location1 = (CustomTextView) view.findViewById(R.id.tv_item_detail_location1);
            detail_location2 = (CustomTextView) view.findViewById(R.id.tv_item_detail_location2);
            detail_location3 = (CustomTextView) view.findViewById(R.id.tv_item_detail_location3);
            tv_view_location = (CustomTextView) view.findViewById(R.id.tv_view_location);
            tv_view_detail = (CustomTextView) view.findViewById(R.id.tv_view_detail);
            detail_launch_tag = (CustomTextView) view.findViewById(R.id.tv_view_detail_time);
            detail_phone_tag = (CustomTextView) view.findViewById(R.id.tv_view_detail_phone);
            detail_email_tag = (CustomTextView) view.findViewById(R.id.tv_view_detail_email);
            detail_website_tag = (CustomTextView) view.findViewById(R.id.tv_view_detail_website);
            layout_time = (LinearLayout) view.findViewById(R.id.ll_view_detail_time);
            layout_phone = (LinearLayout) view.findViewById(R.id.ll_view_detail_phone);
            layout_email = (LinearLayout) view.findViewById(R.id.ll_view_detail_email);
            layout_website = (LinearLayout) view.findViewById(R.id.ll_view_detail_website);
        }



    }
}
