/*
 * Backs the shortcut-customization list, where each row shows a CustomizeMenuObject either as on
 * (its icon on a bordered circle, in blue) or off (a cross, in grey). Tapping a row's icon or
 * title calls updateStatus, which flips isOn on the caller's own list objects and keeps
 * currentNumberOfOnItem in step, refusing to go beyond CoreData.CURRENTMENU_MAX_COUNT. Swappable
 * lets the list library reorder entries during a drag. reArrangeList only asks the view to redraw
 * from the list.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.CustomizeMenuObject;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.ArrayList;

public class MenuSettingAdapter extends ArrayAdapter implements Swappable {
    public ArrayList<CustomizeMenuObject> list;
    public Context context = null;
    /**
     * The number of entries whose isOn is true. It is supplied by the caller and only ever
     * incremented or decremented, so it must match the list at construction.
     */
    public int currentNumberOfOnItem = 0;

    public MenuSettingAdapter(Context context, ArrayList<CustomizeMenuObject> list, int currentNumberOfOnItem) {
        this.context = context;

        this.list = list;

        this.currentNumberOfOnItem = currentNumberOfOnItem;

        reArrangeList();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id comes from the item object itself, so after a swap each id moves with its object,
     * which is what returning true from hasStableIds asks for.
     */
    @Override
    public long getItemId(int position) {
        final Object item = getItem(position);
        return item.hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;


        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.item_menu_setting, null);
            v = convertView;
        }

        if (list.get(position) == null) {
            return null;
        }

        LinearLayout menu = v.findViewById(R.id.ll_item_menu_setting);
        IconFontTextView icon = v.findViewById(R.id.iv_item_menu_setting);
        CustomTextView title = v.findViewById(R.id.tv_item_menu_setting);


        // Coupon rows use a fixed string resource, while every other title is looked up from the
        // icon.
        if (TextUtils.equals("Coupon", list.get(position).fragmentName)) {
            title.setText(context.getResources().getString(R.string.coupon_shortcut));
        } else {
            title.setText(CommonHKIA.getNameByIcon(context, list.get(position).icon));
        }


        if (list.get(position).isOn) {
            menu.setBackgroundColor(context.getResources().getColor(R.color.white));
            icon.setText(list.get(position).icon);
            icon.setCustomContentDescription(CommonHKIA.getNameByIcon(context, (list.get(position).icon)));
            icon.setBackground(context.getResources().getDrawable(R.drawable.background_circle_with_bound_gray));
            icon.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));

            title.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
        } else {
            menu.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
            icon.setText(context.getResources().getString(R.string.icon_verical_cross));
            icon.setBackground(null);
            icon.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));

            title.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
        }


        // The listeners are attached on every getView call so that a recycled row toggles the
        // entry at its current position.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(position);
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(position);
            }
        });


        return convertView;
    }

    /**
     * Turning an entry off is always allowed. Turning one on while the count equals the maximum
     * only shows the over-max dialog and changes nothing. For example, with a maximum of 8 and 8
     * entries on, a ninth tap is refused, while tapping one of the eight drops the count to 7.
     */
    public void updateStatus(int position) {

        if (list.get(position).isOn) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHORTCUT_REMOVE);
            currentNumberOfOnItem--;
            list.get(position).isOn = false;

        } else {
            if (currentNumberOfOnItem == CoreData.CURRENTMENU_MAX_COUNT) {
                ((MainActivity) context).showOneBtnDialog(context.getResources().getString(R.string.menu_setting_over_max), context.getResources().getString(R.string.ok));
            } else {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHORTCUT_ADD);
                list.get(position).isOn = true;
                currentNumberOfOnItem++;
            }
        }
        reArrangeList();

    }


    @Override
    public void swapItems(int positionOne, int positionTwo) {
        // set returns the value it replaced, so tmp holds the old entry at positionOne for the
        // second set.
        final CustomizeMenuObject tmp = list.set(positionOne, (CustomizeMenuObject) getItem(positionTwo));

        notifyDataSetChanged();
        list.set(positionTwo, tmp);
        reArrangeList();
    }

    public void reArrangeList() {
        notifyDataSetChanged();

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
