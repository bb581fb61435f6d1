/*
 * Lists InstantParkingEntity items with their parking name and formatted entry time. A press on a
 * row's pay button sends the tagged item to the callback. The language for the date format is read
 * once in the constructor.
 */
package com.dordetia.myflight.SmartParking.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.InstantParkingEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class InstantPayAdapter<T> extends CommonAdapter {
    private BaseItemClickCallback callback;
    /**
     * Read once at construction, so a later language change only shows after the adapter is
     * recreated.
     */
    private String lan;

    public void setCallback(BaseItemClickCallback<T> callback) {
        this.callback = callback;
    }

    public InstantPayAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
        lan = LocaleManger.getCurrentLanguage(context, 0);
    }

    /**
     * Shows this list in place of the current one.
     */
    public void updateData(List datas) {
        // Replaces the list reference and then redraws all rows from it.
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        // Items of any other type are skipped, so their row keeps the views from its previous
        // binding.
        if (o instanceof InstantParkingEntity) {
            InstantParkingEntity entity = (InstantParkingEntity) o;
            CustomTextView name = (CustomTextView) holder.getView(R.id.tv_instant_pay_parking_location_name);
            CustomTextView place = (CustomTextView) holder.getView(R.id.tv_instant_pay_entry_date);
            // A null or empty name is shown as an empty string.
            name.setText(TextUtils.isEmpty(entity.getParkingName()) ? "" : entity.getParkingName());
            if(!TextUtils.isEmpty(entity.getEntryTime())){
                // The entry time is formatted with the language captured in the constructor. An
                // empty time clears the field.
                String formatDate = DateUtils.getDateInDDMMMYYYForInstant(entity.getEntryTime(),lan);
                place.setText(formatDate);
            }else{
                place.setText("");
            }
            AppCompatButton paynowBtn = (AppCompatButton) holder.getView(R.id.btn_pay_now);
            paynowBtn.setTag(entity);
            // Only the first press in each one-second window reaches the callback. The entity is
            // read from the button's tag when pressed.
            RxView.clicks(paynowBtn)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            if (callback != null && paynowBtn != null) {
                                callback.onItemClick(paynowBtn.getTag());
                            }
                        }
                    });
        }
    }
}
