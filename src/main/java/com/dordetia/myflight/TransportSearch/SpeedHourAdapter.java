/*
 * Feeds a RecyclerView with the contents of one transport group, showing a thumbnail and title per
 * row while hiding entries whose id is "20". setList swaps in a group and refreshes the list.
 * getItemCount subtracts the hidden entries, and getRawIndex maps each visible row position back
 * to its index in the full contents list; binding and getItemFromList both rely on that mapping.
 * Title text size is picked from the screen height and the display density.
 */
package com.dordetia.myflight.TransportSearch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.object.MainTransportObject;

public class SpeedHourAdapter extends RecyclerView.Adapter<SpeedHourHolder> {


    private Context mContext = null;

    private LayoutInflater mInflater;


    /**
     * Null until setList is called, and getItemCount returns 0 while it is null.
     */
    private MainTransportObject.Group mainTransportObject;


    public SpeedHourAdapter(Context context) {
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public OnItemClickListener mOnItemClickListener;

    public void setList(MainTransportObject.Group item){
        mainTransportObject = item;
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public SpeedHourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_speedhour_layout, parent, false);
        return new SpeedHourHolder(v);
    }

    /**
     * Returns the item shown at row value, or null instead of throwing when no group is set,
     * contents is null or the index is out of range.
     */
    public MainTransportObject.Contents getItemFromList(int value){
        MainTransportObject.Contents res = null;
        try{
            res = mainTransportObject.contents.get(getRawIndex(value));
        }catch (Exception e){
        }
        return res;
    }

    @Override
    public void onBindViewHolder(SpeedHourHolder holder, final int position) {
        // The row position is translated first, so binding skips hidden id "20" entries.
        MainTransportObject.Contents item = mainTransportObject.contents.get(getRawIndex(position));
        if(item!= null) {
            Glide.with(mContext).load(item.thumbnail).into(holder.speedImage);
            holder.speedName.setContentDescription(item.title);
            holder.speedName.setText(item.title);
            holder.speedName.setTextSize(getTextSize());
        }
    }

    /**
     * Walks the contents and counts only entries that are null or whose id is not "20", returning
     * the raw index where that count reaches the position. Example: ids [10, 20, 30] map position
     * 1 to index 2. When no entry matches, the position itself is returned.
     */
    private int getRawIndex(int position){
        int shown = 0;
        for(int i = 0; i < mainTransportObject.contents.size(); i++){
            MainTransportObject.Contents c = mainTransportObject.contents.get(i);
            if(c == null || !"20".equals(c.id)){
                if(shown == position) return i;
                shown++;
            }
        }
        return position;
    }



    @Override
    public int getItemCount() {
        if(mainTransportObject !=null){
            if(mainTransportObject.contents !=null) {
                int res = mainTransportObject.contents.size();
                // items with id "20" are not counted
                for(int i = 0; i<mainTransportObject.contents.size(); i++){
                    if(mainTransportObject.contents.get(i).id.equals("20")){
                        res--;
                    }
                }
                return res;
            }else return 0;
        }else return 0;
    }




    private int getTextSize(){
        int res = 9;
        // Example: a 2200-pixel-high screen gets size 14 at density 3.5 and size 12 at density 4.
        // An 1800-pixel screen at density 3 gets 13, and 1770 pixels or fewer keeps 9.
        if(CoreData.SCREEN_HEIGHT_PIXEL>2000){

            if(mContext.getResources().getDisplayMetrics().density>=4){
                res = 12;
            }else{
                res = 14;
            }


        }else if(CoreData.SCREEN_HEIGHT_PIXEL>1770){
            if(mContext.getResources().getDisplayMetrics().density>=4){
                res = 11;
            }else{
                res = 13;
            }
        }
        return res;
    }


    /**
     * Callback shape for a tapped row, passing an item string, its thumbnail and its id.
     */
    public interface OnItemClickListener {
        void onItemClick(String item,String thumbnail,String id);
    }
}
