/*
 * Binds each SmartParkPositionInfoEntity in a car park list to a card. The parking name decides
 * the title, thumbnail map and directions text: names with "4" or "四" get the car park 4 texts and
 * any other name gets the SkyCity texts. The status then styles the card as bookable or full. When
 * a previous selection exists, the row with the same name is marked as current and the other rows
 * get a red fee. Taps go out through the CarParkPositionCallback given to setCallback. The
 * expanded map state is stored on each entity, so it survives rebinding, and setArrowText applies
 * it to the arrow, map image and map layout.
 */
package com.dordetia.myflight.SmartParking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.dordetia.myflight.Utils.object.SmartParkPositionInfoEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 智能停车Car Park adapter
 */

public class CarParkAdapter<T> extends CommonAdapter {

    //步骤1:定义一个SmartParkInfoEntity 用来存储上一次选择的carpark
    // 如果相等的话 进行一定样式修改
    private SmartParkInfoEntity mInfo;
    //步骤2: 标识一下是不是在同一时间点查询
    private boolean choosedSameTime;

    /**
     * @param context
     * @param layoutId
     * @param datas       数据源
     * @param mInfo       上一个选择的停车场
     * @param chooseTime  是否为相同查询时间
     */
    public CarParkAdapter(Context context, int layoutId, List<T> datas,SmartParkInfoEntity mInfo,boolean chooseTime) {
        // mInfo is only compared with rows by parking name, and chooseTime decides whether that
        // comparison is made at all.
        super(context, layoutId, datas);
        this.mInfo = mInfo;
        this.choosedSameTime = chooseTime;
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int i) {
        // The row is read from mDatas by position instead of from the passed object, so the list
        // must hold SmartParkPositionInfoEntity items or this cast throws.
        final SmartParkPositionInfoEntity entity = (SmartParkPositionInfoEntity) mDatas.get(i);
        final IconFontTextView carParkName = (IconFontTextView) holder.getView(R.id.tv_parking_name);
        final AppCompatImageView map = (AppCompatImageView) holder.getView(R.id.iv_car_park_map);
        if (!TextUtils.isEmpty(entity.getParkingName())){
            // Any name containing "4" or "四" is taken as car park 4, and every other name as SkyCity.
            // This matches the check in hardCodeText.
            if (entity.getParkingName().contains("4") || entity.getParkingName().contains("四")){
                // An icon-font glyph is appended after a space. The content description gets the
                // plain name, so accessibility services read the name without the glyph.
                carParkName.setText(carParkName.getContext().getString(R.string.smart_parking_car_park_4_outdoor_zoon) + " \uE87F");
                carParkName.setContentDescription(carParkName.getContext().getString(R.string.smart_parking_car_park_4_outdoor_zoon));
                Glide.with(mContext).load(R.drawable.car_park_4_small).into(map);
            }
            else{
                carParkName.setText(carParkName.getContext().getString(R.string.smart_parking_skycity_car_park) + " \uE87F");
                carParkName.setContentDescription(carParkName.getContext().getString(R.string.smart_parking_skycity_car_park));
                Glide.with(mContext).load(R.drawable.skycity_small).into(map);
            }
        }
        // throttleFirst lets only the first click in each one-second window through, so a quick
        // double tap on the name gives a single onTipClick.
        RxView.clicks(carParkName)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        if (callback != null){
                            if(carParkName != null){
                                // The text passed on still includes the appended glyph.
                                String s = carParkName.getText().toString();
                                callback.onTipClick(s);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        final IconFontTextView arrow = (IconFontTextView) holder.getView(R.id.iftv_car_park_arrow);
        // One glyph stands for expanded and another for collapsed. setArrowText sets the same
        // glyph again further down.
        arrow.setText(entity.isExpan() ? "\ue806" : "\ue803");
        final RelativeLayout mapLayout = (RelativeLayout) holder.getView(R.id.map_rl);
        // The entity is stored as a tag so the map layout's click listener can hand it to
        // onGoogleMapClick.
        mapLayout.setTag(entity);
        AppCompatButton statusButton = (AppCompatButton) holder.getView(R.id.btn_car_park_status);
        final AppCompatImageView iconOne = (AppCompatImageView) holder.getView(R.id.iv_icon_one);
        final AppCompatImageView iconTwo = (AppCompatImageView) holder.getView(R.id.iv_icon_two);

        final AppCompatTextView parkingLotPositionOne = (AppCompatTextView) holder.getView(R.id.tv_parking_lot_position_one);
        final AppCompatTextView parkingLotPositionTwo = (AppCompatTextView) holder.getView(R.id.tv_parking_lot_position_two);

        // The directions text and icons are set before the status styling, which only changes
        // their colours.
        hardCodeText(entity.getParkingName(),iconOne,iconTwo,parkingLotPositionOne,parkingLotPositionTwo);
        // Only the status "Y" counts as bookable; any other value takes the full branch. Both
        // branches set every colour they touch, so a recycled card shows no styling left over from
        // its previous row.
        if (entity.getStatus().equals("Y")){
            statusButton.setEnabled(true);
            // A recycled row may still be styled as full or selected, so the layout's look is put
            // back.
            int color = Color.parseColor("#8A000000");
            statusButton.setBackgroundColor(Color.parseColor("#3D78BD"));
            statusButton.setText(R.string.smart_parking_reserve_now);
            statusButton.setTextColor(Color.parseColor("#FFFFFF"));
            ((CardView) holder.getView(R.id.cv_root)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            ((AppCompatTextView)holder.getView(R.id.tv_parking_amount_unit)).setTextColor(color);
            ((AppCompatTextView)holder.getView(R.id.tv_parking_amount)).setTextColor(color);
            ((AppCompatTextView)holder.getView(R.id.tv_map)).setTextColor(Color.parseColor("#3D78BD"));
            ((IconFontTextView)holder.getView(R.id.iftv_car_park_arrow)).setTextColor(Color.parseColor("#3D78BD"));
            ((IconFontTextView)holder.getView(R.id.iftc_walking_arrow_two)).setTextColor(color);
            ((IconFontTextView)holder.getView(R.id.iftv_walking_arrow_one)).setTextColor(color);
            parkingLotPositionOne.setTextColor(color);
            parkingLotPositionTwo.setTextColor(color);
            carParkName.setTextColor(Color.parseColor("#222222"));
            // The listener reads the button's tag when clicked. The tag is set near the end of
            // convert, so it holds this row's entity by then. It reports false because this is not
            // the current selection.
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null && v.getTag() != null && v.getTag() instanceof SmartParkPositionInfoEntity){
                        callback.onItemClick(v.getTag(),false);
                    }
                }
            });

        }else{
            // A full card has a disabled button with the full background and a translucent white
            // card. Its texts use a grey with an alpha byte, and its title uses a faded blue.
            statusButton.setEnabled(false);
            // 已满 颜色需要改变
            int color = Color.parseColor("#808c8c8c");
            statusButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.smart_park_full_bg));
            statusButton.setText(mContext.getResources().getString(R.string.smart_parking_full));
            CardView root = (CardView) holder.getView(R.id.cv_root);
            root.setCardBackgroundColor(Color.parseColor("#B3FFFFFF"));
            ((AppCompatTextView)holder.getView(R.id.tv_parking_amount_unit)).setTextColor(color);
            ((AppCompatTextView)holder.getView(R.id.tv_parking_amount)).setTextColor(color);
            ((AppCompatTextView)holder.getView(R.id.tv_map)).setTextColor(color);
            ((IconFontTextView)holder.getView(R.id.iftv_car_park_arrow)).setTextColor(color);
            ((IconFontTextView)holder.getView(R.id.iftc_walking_arrow_two)).setTextColor(color);
            ((IconFontTextView)holder.getView(R.id.iftv_walking_arrow_one)).setTextColor(color);
            parkingLotPositionOne.setTextColor(color);
            parkingLotPositionTwo.setTextColor(color);
            AppCompatButton appCompatButton = (AppCompatButton) holder.getView(R.id.btn_car_park_status);
            appCompatButton.setTextColor(Color.parseColor("#D33D00"));
            carParkName.setTextColor(Color.parseColor("#803D78BD"));
        }

        //步骤3（1）:初始化当前数据是否与历史选择的数据相同
        //如果相同 显示当前选择
        //如果不相同 按规定的逻辑进行
        if (mInfo != null){
            // 步骤5:显示当前选择的view
            IconFontTextView view = (IconFontTextView) holder.getView(R.id.iftc_checked);
            //步骤4:判断是否为同一时间段内查询 及选择
            if (choosedSameTime && entity.getParkingName().equals(mInfo.getParkingName())){
                    //步骤6:修改当前选择的button 样式
                    statusButton.setBackgroundResource(R.drawable.smart_park_current_selected_bg);
                    // setEnabled is not called here, so the enabled state from the status branch
                    // stays in force.
                    statusButton.setText(R.string.smart_parking_current_select);
                    statusButton.setTextColor(Color.parseColor("#FF3D78BD"));
                    statusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null && v.getTag() != null && v.getTag() instanceof SmartParkPositionInfoEntity){
                                // true tells the callback that the tapped row is the one already
                                // chosen.
                                callback.onItemClick(v.getTag(),true);
                            }
                        }
                    });
                    view.setVisibility(View.VISIBLE);
                }else{
                // The fee and its unit are made red on all rows except the current one, overriding
                // the colours set by the status branch.
                AppCompatTextView unit = (AppCompatTextView) holder.getView(R.id.tv_parking_amount_unit);
                int color = Color.parseColor("#d33d00");
                unit.setTextColor(color);
                AppCompatTextView amount = (AppCompatTextView) holder.getView(R.id.tv_parking_amount);
                amount.setTextColor(color);
                view.setVisibility(View.GONE);
            }

        }
        AppCompatTextView tvAccount = (AppCompatTextView) holder.getView(R.id.tv_parking_amount);
        // The fee is shown raw after a dollar sign, so a fee of 120 appears as "$120".
        tvAccount.setText("$" + entity.getParkingFee());
        //绑定数据
        statusButton.setTag(entity);
        // Taps on the map area send the tagged entity to onGoogleMapClick. They do nothing until a
        // callback is set.
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof SmartParkPositionInfoEntity){
                    if (callback != null){
                        callback.onGoogleMapClick(v.getTag());
                    }
                }
            }
        });
        // Applies the expanded state stored on the entity, so a rebound row keeps its map open or
        // closed.
        setArrowText(entity.isExpan(),arrow,map,mapLayout);
        RelativeLayout mapClick = (RelativeLayout) holder.getView(R.id.rl_map_click);
        mapClick.setTag(entity);
        // The toggle changes the flag on the tagged entity and updates the views directly, without
        // notifying the adapter.
        mapClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof SmartParkPositionInfoEntity){
                    SmartParkPositionInfoEntity entity1 = (SmartParkPositionInfoEntity) v.getTag();
                    // If isExpan was false it becomes true: the arrow glyph switches, and both the
                    // map layout and the image become visible.
                    entity1.setExpan(!entity1.isExpan());
                    setArrowText(entity1.isExpan(),arrow,map,mapLayout);
                }
            }
        });
    }

    /**
     * 硬编码text
     *
     * @param locationText
     * @param iconOne
     * @param iconTwo
     * @param parkingLotPositionOne
     * @param parkingLotPositionTwo
     */
    private void hardCodeText(String locationText,AppCompatImageView iconOne, AppCompatImageView iconTwo, AppCompatTextView parkingLotPositionOne, AppCompatTextView parkingLotPositionTwo) {
        // The language code decides which markers are passed to changeSearchContentStyle. "sc" and
        // "tc" use Chinese markers and every other code uses "T1:" and "T2:".
        String local = LocaleManger.getCurrentLanguage(iconOne.getContext(),0);
        if (locationText.contains("4") || locationText.contains("四"))
        {
            iconOne.setImageResource(R.drawable.icon_walk);
            iconTwo.setImageResource(R.drawable.icon_walk);
            String text = iconOne.getContext().getResources().getString(R.string.smart_parking_car_park_four_walk_to_t1);
            String textTwo = iconOne.getContext().getResources().getString(R.string.smart_parking_car_park_four_walk_to_t2);
            if (local.equals("sc") || local.equals("tc"))
            {
                // "sc" gets the simplified characters and "tc" the traditional ones for the same
                // marker.
                parkingLotPositionOne.setText(CommonHKIA.changeSearchContentStyle(text, local.equals("sc") ? "往一号" : "往一號", 1));
                parkingLotPositionTwo.setText(CommonHKIA.changeSearchContentStyle(textTwo, local.equals("sc") ? "往二号" : "往二號", 1));
            }
            else
            {
                parkingLotPositionOne.setText(CommonHKIA.changeSearchContentStyle(text, "T1:", 1));
                parkingLotPositionTwo.setText(CommonHKIA.changeSearchContentStyle(textTwo, "T2:", 1));
            }
        }
        else {
            // The SkyCity branch uses bus icons and the SkyCity strings. Its marker choice is the
            // same as for car park 4.
            iconOne.setImageResource(R.drawable.icon_bus);
            iconTwo.setImageResource(R.drawable.icon_bus);
            String text = iconOne.getContext().getResources().getString(R.string.smart_parking_skycity_walk_to_t1);
            String textTwo = iconOne.getContext().getResources().getString(R.string.smart_parking_skycity_walk_to_t2);
            if (local.equals("sc") || local.equals("tc"))
            {
                parkingLotPositionOne.setText(CommonHKIA.changeSearchContentStyle(text, local.equals("sc") ? "往一号" : "往一號", 1));
                parkingLotPositionTwo.setText(CommonHKIA.changeSearchContentStyle(textTwo, local.equals("sc") ? "往二号" : "往二號", 1));
            }
            else
            {
                parkingLotPositionOne.setText(CommonHKIA.changeSearchContentStyle(text, "T1:", 1));
                parkingLotPositionTwo.setText(CommonHKIA.changeSearchContentStyle(textTwo, "T2:", 1));
            }
        }
    }

    /**
     * Each view is null-checked on its own. The arrow glyph, the map layout and the map image all
     * follow the same flag.
     */
    private void setArrowText(boolean expan, IconFontTextView arrow, AppCompatImageView map, RelativeLayout mapLayout) {
        if (arrow != null){
            arrow.setText(expan ? "\ue806" : "\ue803");
        }

        if (mapLayout != null){
            mapLayout.setVisibility(expan ? View.VISIBLE : View.GONE);
        }

        if (map != null){
            map.setVisibility(expan ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * onItemClick receives the entity tagged on the status button and whether it is the current
     * selection. onGoogleMapClick receives the entity tagged on the map layout, and onTipClick
     * receives the title text.
     */
    public interface CarParkPositionCallback<T> extends BaseItemClickCallback{
        /**
         * 当前点击的Item
         */
        void onItemClick(T t,boolean choosedSameTime);

        void onGoogleMapClick(T t);

        void onTipClick(String name);

    }

    /**
     * Stays null until setCallback is called, and every listener checks it first, so taps before
     * then are ignored.
     */
    private CarParkPositionCallback callback;

    public void setCallback(CarParkPositionCallback<T> callback) {
        this.callback = callback;
    }
}
