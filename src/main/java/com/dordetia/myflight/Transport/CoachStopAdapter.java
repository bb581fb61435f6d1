/*
 * Lists a coach route's stop names, one row per string, each row drawn as one segment of a
 * vertical path. The first stop gets the top piece, the last the bottom piece and the rest the
 * middle piece. A single stop gets the origin icon instead. All icons share a grey tint.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.myflight.R;

import java.util.ArrayList;

public class CoachStopAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> list;
    LayoutInflater mInflater;

    public CoachStopAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no null check.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot get stop names through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView.
        View viewLocation = mInflater.inflate(R.layout.item_coach_detail_stop, null);
        ImageView iv_stop = (ImageView) viewLocation.findViewById(R.id.iv_item_coach_detail_stop_icon);
        TextView tv_stop = (TextView) viewLocation.findViewById(R.id.tv_item_coach_detail_stop);

        // With three stops, position 0 is the top piece, 1 the middle and 2 the bottom.
        if (position == 0)
            iv_stop.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_u_3));
        else if (position == list.size() - 1)
            iv_stop.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_d_3));
        else
            iv_stop.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_c_3));

        // With one stop, position 0 first gets the top piece, and this check then replaces it with
        // the origin icon.
        if(list.size() == 1)
            iv_stop.setImageDrawable(context.getResources().getDrawable(R.drawable.img_origin));

        iv_stop.setColorFilter(Color.parseColor("#FFBEBEBE"));
        tv_stop.setText(list.get(position));
        return viewLocation;
    }
}
