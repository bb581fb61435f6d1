/*
 * Shows the InstantParkingEntity.InstantFee options as rows, each with a fee, an exit time and a
 * check mark. Colours and the check image follow each item's checked flag. A tap only sends the
 * item to the callback; this adapter never changes the checked flags, so the caller has to update
 * them and refresh the list for the selection to show.
 */
package com.dordetia.myflight.SmartParking.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.InstantParkingEntity;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import java.util.List;
import java.util.Locale;

public class InstantPayTimeListAdapter<T> extends CommonAdapter {
    private BaseItemClickCallback callback;
    public void setCallback(BaseItemClickCallback<T> callback) {
        this.callback = callback;
    }

    public InstantPayTimeListAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        if (o instanceof InstantParkingEntity.InstantFee) {
            InstantParkingEntity.InstantFee entity = (InstantParkingEntity.InstantFee) o;
            CustomTextView money = (CustomTextView) holder.getView(R.id.tv_price);
            CustomTextView hkd = (CustomTextView) holder.getView(R.id.tv_hkd);
            // The fee is shown after a dollar sign, so a fee of 50 appears as "$50".
            money.setText("$" + entity.getFee());

            int selectColor = money.getResources().getColor(R.color.smart_parking_icon_info);
            int unSelectColor = money.getResources().getColor(R.color.smart_parking_dark_grey);

            CustomTextView tvExitTime = (CustomTextView) holder.getView(R.id.tv_exit_time);
            AppCompatImageView checked = (AppCompatImageView) holder.getView(R.id.iv_check);
            checked.setImageResource(entity.isChecked() ? R.drawable.smart_park_icon_check_selected : R.drawable.smart_park_icon_check);

            // Checked rows use the info colour and unchecked rows the dark grey. Both branches set
            // all three texts, so recycled rows are fully restyled.
            if (entity.isChecked()) {
                money.setTextColor(selectColor);
                tvExitTime.setTextColor(selectColor);
                hkd.setTextColor(selectColor);
            } else {
                money.setTextColor(unSelectColor);
                tvExitTime.setTextColor(unSelectColor);
                hkd.setTextColor(unSelectColor);
            }

//            如果是0 就是立即付款
            if (entity.getInterval() == 0) {
                // An interval of 0 shows the exit-now text, and no exit time is read.
                tvExitTime.setText(tvExitTime.getResources().getString(R.string.smart_parking_exit_now));
            } else {
                String patter = tvExitTime.getResources().getString(R.string.smart_parking_exit_at);
                String text;
                if (!TextUtils.isEmpty(entity.getExitTime())) {
                    // Only the part after the first space of the exit time goes into the pattern,
                    // so "A B" puts "B" into the text. The value must contain a space, or indexing
                    // [1] throws.
                    text = String.format(Locale.getDefault(), patter, entity.getExitTime().split(" ")[1]);
                } else {
                    text = "";
                }
                tvExitTime.setText(text);
            }
            RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);
            // The row is tagged with its fee item, which onItemClick receives when the row is
            // tapped.
            root.setTag(entity);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(v.getTag());
                    }
                }
            });
        }
    }
}
