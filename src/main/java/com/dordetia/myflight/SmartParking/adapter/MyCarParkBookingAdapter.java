/*
 * Binds each SmartParkInfoEntity in the list to a swipeable booking row showing the reference
 * number, car park title, two direction lines with icons, and entry and exit date and time. One
 * test on the parking name picks the car park: it must contain "4" or "四". Both convert and
 * hardCodeText make this test. Taps on a row or its hide icon go to the SwipeCallback set with
 * setCallback. A hide tap also records that row, so a later closeSml call can slide its menu shut.
 */
package com.dordetia.myflight.SmartParking.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import java.util.List;

public class MyCarParkBookingAdapter<T> extends CommonAdapter {
    /**
     * Values checked by swipeEnableByViewType: 0 allows swiping and 1 blocks it.
     */
    protected static final int VIEW_TYPE_ENABLE = 0;
    protected static final int VIEW_TYPE_DISABLE = 1;

    /**
     * Adds a hide action to the item-click callback; the argument is the list item stored as the
     * hide icon's tag.
     */
    public interface SwipeCallback<T> extends BaseItemClickCallback {
        void onHideClick(T t);
    }

    /**
     * May be null or never set; taps are then ignored.
     */
    private SwipeCallback callback;
    /**
     * Swipe layout of the row whose hide icon was tapped last. It is shared by all rows and read
     * only by closeSml.
     */
    SwipeHorizontalMenuLayout tmpSml = null;

    public void setCallback(SwipeCallback callback) {
        this.callback = callback;
    }

    public MyCarParkBookingAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Object t, int position) {
        // Items of any other type are skipped and the row's views are left as they were.
        if (t instanceof SmartParkInfoEntity) {
            SmartParkInfoEntity smartParkInfoEntity = (SmartParkInfoEntity) t;
            AppCompatTextView tvBookingReferenceNumber = holder.getView(R.id.tv_booking_reference_number);
            tvBookingReferenceNumber.setText(TextUtils.isEmpty(smartParkInfoEntity.getBookRefNo()) ? "" : smartParkInfoEntity.getBookRefNo());
            // With an empty parking name the title is cleared, so a recycled view does not keep
            // the previous row's title.
            if(!TextUtils.isEmpty(smartParkInfoEntity.getParkingName())){
                AppCompatTextView tvCarParkName = holder.getView(R.id.tv_car_park_name);
                // The digit and "四" are both tested here, matching hardCodeText.
                if(smartParkInfoEntity.getParkingName().contains("4") || smartParkInfoEntity.getParkingName().contains("四")){
                    tvCarParkName.setText(R.string.smart_parking_car_park_4_outdoor_zoon);
                }else{
                    tvCarParkName.setText(R.string.smart_parking_skycity_car_park);
                }
            }else{
                AppCompatTextView tvCarParkName = holder.getView(R.id.tv_car_park_name);
                tvCarParkName.setText("");
            }

            AppCompatImageView ivWalkOne = holder.getView(R.id.iv_walk_one);
            AppCompatImageView ivWalkTwo = holder.getView(R.id.iv_walk_two);
            AppCompatTextView tvParkingLotPositionOne = holder.getView(R.id.tv_parking_lot_position_one);
            AppCompatTextView tvParkingLotPositionTwo = holder.getView(R.id.tv_parking_lot_position_two);

            // Fills the direction icons and texts using the same parking-name test that chose the
            // title above.
            hardCodeText(smartParkInfoEntity.getParkingName(), ivWalkOne, ivWalkTwo, tvParkingLotPositionOne, tvParkingLotPositionTwo);

            // entry time
            AppCompatTextView tvParkingEntryTime = holder.getView(R.id.tv_parking_entry_time);
            AppCompatTextView tvParkingEntryHourMin = holder.getView(R.id.tv_parking_entry_hour_min);
            // Entry and exit times share one formatter, so both show a date line and an "HH:mm"
            // line.
            setText(smartParkInfoEntity.getEntryDateTime(), tvParkingEntryTime, tvParkingEntryHourMin);

            // exit time
            AppCompatTextView tvParkingExitTime = holder.getView(R.id.tv_parking_exit_time);
            AppCompatTextView tvParkingExitHourMin = holder.getView(R.id.tv_parking_exit_hour_min);
            setText(smartParkInfoEntity.getExitDateTime(), tvParkingExitTime, tvParkingExitHourMin);
             SwipeHorizontalMenuLayout swipeLayout=holder.getView(R.id.sml);
             // Swiping is switched on at every bind, whatever the view type.
             swipeLayout.setSwipeEnable(true);
             LinearLayout contentView=holder.getView(R.id.smContentView);
            // The item is stored as a tag on every bind, and the listener reads the tag when
            // tapped, so a recycled row reports its current item.
            contentView.setTag(t);
            contentView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (callback != null && v.getTag() != null) {
                                                       callback.onItemClick(v.getTag());
                                                   }
                                               }
                                           });
            AppCompatImageView hideView = holder.getView(R.id.iv_hide);
            hideView.setTag(t);
            hideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the callback runs, so the callback can call closeSml to
                    // close this row's menu.
                    tmpSml = swipeLayout;
                    if (callback != null && v.getTag() != null) {
                        callback.onHideClick(v.getTag());
                    }
                }
            });

        }
    }

    /**
     * Does nothing until a hide icon has been tapped; after that it closes the menu of the row
     * tapped last.
     */
    public void closeSml(){
        if (tmpSml != null) {
            tmpSml.smoothCloseMenu();
        }
    }

    /**
     * The last four characters are read as hours and minutes, so a value ending in "1435" shows
     * "14:35". The whole string goes to DateUtils for the date line, and at least four characters
     * are needed for the substring. An empty value leaves both views unchanged.
     */
    private void setText(String dateTime, AppCompatTextView tvDate, AppCompatTextView tvTime) {
        if (!TextUtils.isEmpty(dateTime)) {
            String time = dateTime.substring(dateTime.length() - 4, dateTime.length());
            tvTime.setText(time.substring(0, 2) + ":" + time.substring(2, time.length()));
            tvDate.setText(DateUtils.getDateInDDMMMYYY(dateTime, tvDate.getContext()));
        }
    }

    /**
     * Rows for car park 4 get walk icons and the car-park-four strings; any other name gets bus
     * icons and the other car park's strings. Each string is passed to
     * CommonHKIA.changeSearchContentStyle together with a phrase that depends on the language and
     * mode 1.
     */
    private void hardCodeText(String parkingName, AppCompatImageView ivWalkOne, AppCompatImageView ivWalkTwo, AppCompatTextView tvParkingLotPositionOne, AppCompatTextView tvParkingLotPositionTwo) {
        String languageCode = LocaleManger.getCurrentLanguage(ivWalkOne.getContext(), 0);
        if (parkingName.contains("4") || parkingName.contains("四")) {
            ivWalkOne.setImageResource(R.drawable.icon_walk);
            ivWalkTwo.setImageResource(R.drawable.icon_walk);


            String walkToWithTerminalOne =ivWalkOne.getContext().getResources().getString(R.string.smart_parking_car_park_four_walk_to_t1);
            String walkToWithTerminalTwo = ivWalkOne.getContext().getResources().getString(R.string.smart_parking_car_park_four_walk_to_t2);
            // Only "sc" and "tc" use the Chinese phrases: simplified for "sc" and traditional for
            // "tc". Every other language code uses "T1:" and "T2:".
            if (languageCode.equals("sc") || languageCode.equals("tc")) {
                tvParkingLotPositionOne.setText(CommonHKIA.changeSearchContentStyle(walkToWithTerminalOne,(languageCode.equals("sc") ? "往一号": "往一號"),1));
                tvParkingLotPositionTwo.setText(CommonHKIA.changeSearchContentStyle(walkToWithTerminalTwo,(languageCode.equals("sc") ? "往二号": "往二號"),1));
            } else {
                tvParkingLotPositionOne.setText(CommonHKIA.changeSearchContentStyle(walkToWithTerminalOne,"T1:",1));
                tvParkingLotPositionTwo.setText(CommonHKIA.changeSearchContentStyle(walkToWithTerminalTwo,"T2:",1));
            }

        } else {
            ivWalkOne.setImageResource(R.drawable.icon_bus);
            ivWalkTwo.setImageResource(R.drawable.icon_bus);

            String walkToWithTerminalOne = ivWalkOne.getContext().getResources().getString(R.string.smart_parking_skycity_walk_to_t1);
            String walkToWithTerminalTwo = ivWalkOne.getContext().getResources().getString(R.string.smart_parking_skycity_walk_to_t2);
            if (languageCode.equals("sc") || languageCode.equals("tc")) {
                tvParkingLotPositionOne.setText(CommonHKIA.changeSearchContentStyle(walkToWithTerminalOne,(languageCode.equals("sc") ? "往一号": "往一號"),1));
                tvParkingLotPositionTwo.setText(CommonHKIA.changeSearchContentStyle(walkToWithTerminalTwo,(languageCode.equals("sc") ? "往二号": "往二號"),1));
            } else {
                tvParkingLotPositionOne.setText(CommonHKIA.changeSearchContentStyle(walkToWithTerminalOne,"T1:",1));
                tvParkingLotPositionTwo.setText(CommonHKIA.changeSearchContentStyle(walkToWithTerminalTwo,"T2:",1));
            }
        }
    }


    /**
     * View types other than 0 and 1 fall back to true, the same as VIEW_TYPE_ENABLE.
     */
    protected boolean swipeEnableByViewType(int viewtype) {
        if (viewtype == VIEW_TYPE_ENABLE) {
            return true;
        } else if (viewtype == VIEW_TYPE_DISABLE) {
            return false;
        }
        return true;
    }
}
