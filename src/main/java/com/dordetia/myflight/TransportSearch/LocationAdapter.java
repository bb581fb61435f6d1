/*
 * Backs a list widget with location results, inflating one row per entry and showing a place name
 * in it. Each row uses the item's Place_name when it is non-blank; otherwise it picks a
 * language-specific name field from the app's current language code, and any code other than tc,
 * sc, kr or jp gets the English field. The same text is set as the row's content description, so
 * screen readers announce what is shown.
 */
package com.dordetia.myflight.TransportSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.TestLocationResult;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {

    public LayoutInflater mInflater = null;

    /**
     * The caller's list is held by reference, so getCount and getView read its current contents on
     * every call.
     */
    public ArrayList<TestLocationResult.LocationObject> data;
    public Context context;

    public LocationAdapter(ArrayList<TestLocationResult.LocationObject> arrayList, Context context) {
        data = arrayList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and the passed-in convertView is not reused.
        convertView = mInflater.inflate(R.layout.item_transport_search_location, parent, false);

        CustomTextView tvLocation = (CustomTextView)convertView.findViewById(R.id.tv_item_location);

        // Example: an item with a blank Place_name under language code "sc" shows Place_name_SC,
        // while under "fr" it falls through to Place_name_EN.
        if(StringUtils.isBlank(data.get(position).Place_name)){
            String locale = LocaleManger.getCurrentLanguage(context,0);
            if(locale.equals("tc")){
                tvLocation.setText(data.get(position).Place_name_TC);
                tvLocation.setContentDescription(data.get(position).Place_name_TC);
            }else if(locale.equals("sc")){
                tvLocation.setText(data.get(position).Place_name_SC);
                tvLocation.setContentDescription(data.get(position).Place_name_SC);
            }else if(locale.equals("kr")){
                tvLocation.setText(data.get(position).Place_name_KR);
                tvLocation.setContentDescription(data.get(position).Place_name_KR);
            }else if(locale.equals("jp")){
                tvLocation.setText(data.get(position).Place_name_JP);
                tvLocation.setContentDescription(data.get(position).Place_name_JP);
            }else{
                tvLocation.setText(data.get(position).Place_name_EN);
                tvLocation.setContentDescription(data.get(position).Place_name_EN);
            }
        }else {

           tvLocation.setText(data.get(position).Place_name);
            tvLocation.setContentDescription(data.get(position).Place_name);
        }


        return convertView;
    }

}
