/*
 * A strip of four tappable date slots whose views are kept in parallel lists indexed 0 to 3.
 * setupLayout inflates the strip, collects the views, fills the labels for day offsets -1 to 2,
 * applies colours, wires the clicks, then clicks slot 1 to select it. selectDate recolours every
 * slot, shows only the chosen indicator bar, writes the index to the shared
 * CoreData.FLIGHT_SELECT_DATE and notifies the callback. setUI must run before setDate,
 * getWordColor or selectDate, because those read the lists.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;

import java.util.ArrayList;

public class DatePickerLayout extends FrameLayout{

    /**
     * May be left unset; selectDate checks for null before calling it.
     */
    OnDateChangeCallback onDateChangeCallback;
    //data
    int normal_wording_color, selected_wording_color;
    //wording_view
    RelativeLayout rl_date_1, rl_date_2, rl_date_3, rl_date_4;
    ArrayList<RelativeLayout> rl_date_list;
    CustomTextView tv_date_day_1, tv_date_day_2, tv_date_day_3, tv_date_day_4;
    ArrayList<CustomTextView> tv_date_day_list;
    CustomTextView tv_date_month_1, tv_date_month_2, tv_date_month_3, tv_date_month_4;
    ArrayList<CustomTextView> tv_date_month_list;
    /**
     * Index of the selected slot; setUI resets it to 0.
     */
    int currentDate;
    //bottom view
    View v_bottom_1, v_bottom_2, v_bottom_3, v_bottom_4;
    /**
     * The indicator bar under each slot; only the selected slot's bar is visible.
     */
    ArrayList<View> bottom_view_list;

    Context context;

    public DatePickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public DatePickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DatePickerLayout(Context context) {
        super(context);
        this.context = context;
    }

    public void setUpOnDateChangeListener(OnDateChangeCallback onDateChangeChangeListener){
        this.onDateChangeCallback = onDateChangeChangeListener;
    }

    public void setupLayout(int dateType) {
        removeAllViews();
        // Inflated with no parent and then added, so any earlier strip is removed first.
        View ft_view = LayoutInflater.from(context).inflate(R.layout.view_date, null);

        addView(ft_view);
        setUI();
        setDate();
        getWordColor(dateType);
        setListener();

        // After setUI, currentDate is 0, so clicking slot 1 passes both guards, selects the
        // "today" slot and fires the callback. A click on slot 0 here would be ignored, because
        // its position already equals currentDate.
        rl_date_2.performClick();
    }

    public void setUI() {
        currentDate = 0;

        rl_date_1 = (RelativeLayout) findViewById(R.id.rl_view_date_1);
        rl_date_2 = (RelativeLayout) findViewById(R.id.rl_view_date_2);
        rl_date_3 = (RelativeLayout) findViewById(R.id.rl_view_date_3);
        rl_date_4 = (RelativeLayout) findViewById(R.id.rl_view_date_4);
        rl_date_list = new ArrayList<>();
        rl_date_list.add(rl_date_1);
        rl_date_list.add(rl_date_2);
        rl_date_list.add(rl_date_3);
        rl_date_list.add(rl_date_4);


        tv_date_day_1 = (CustomTextView) findViewById(R.id.tv_view_date_1_day);
        tv_date_day_2 = (CustomTextView) findViewById(R.id.tv_view_date_2_day);
        tv_date_day_3 = (CustomTextView) findViewById(R.id.tv_view_date_3_day);
        tv_date_day_4 = (CustomTextView) findViewById(R.id.tv_view_date_4_day);
        tv_date_day_list = new ArrayList<>();
        tv_date_day_list.add(tv_date_day_1);
        tv_date_day_list.add(tv_date_day_2);
        tv_date_day_list.add(tv_date_day_3);
        tv_date_day_list.add(tv_date_day_4);

        tv_date_month_1 = (CustomTextView) findViewById(R.id.tv_view_date_1_month);
        tv_date_month_2 = (CustomTextView) findViewById(R.id.tv_view_date_2_month);
        tv_date_month_3 = (CustomTextView) findViewById(R.id.tv_view_date_3_month);
        tv_date_month_4 = (CustomTextView) findViewById(R.id.tv_view_date_4_month);
        tv_date_month_list = new ArrayList<>();
        tv_date_month_list.add(tv_date_month_1);
        tv_date_month_list.add(tv_date_month_2);
        tv_date_month_list.add(tv_date_month_3);
        tv_date_month_list.add(tv_date_month_4);


        v_bottom_1 = findViewById(R.id.v_view_date_1);
        v_bottom_2 = findViewById(R.id.v_view_date_2);
        v_bottom_3 = findViewById(R.id.v_view_date_3);
        v_bottom_4 = findViewById(R.id.v_view_date_4);
        bottom_view_list = new ArrayList<>();
        bottom_view_list.add(v_bottom_1);
        bottom_view_list.add(v_bottom_2);
        bottom_view_list.add(v_bottom_3);
        bottom_view_list.add(v_bottom_4);
    }

    public void setDate() {
        // With no current date, the slots keep the labels from the layout.
        if (CoreData.currentDate == null) {
            return;
        }
        // Offset i fills slot i+1. For example, i = 0 fills slot 1 with the upper-case month
        // wording followed by the "today" word.
        for (int i = -1 ; i < 3 ; i++){
            String wordings_array[] = DateUtils.getMonthAndDay(i,context);
            if (i == 0){
                tv_date_month_list.get(i+1).setText(wordings_array[0].toUpperCase()+" "+context.getResources().getString(R.string.today_word));
            }else{
                tv_date_month_list.get(i+1).setText(wordings_array[0].toUpperCase());
            }
            tv_date_day_list.get(i+1).setText(wordings_array[1]);

            // The content description is the month wording followed directly by the day wording.
            rl_date_list.get(i+1).setContentDescription(wordings_array[0] + wordings_array[1]);

        }
    }
    
    public void getWordColor(int dateType){
        // Unselected slots use grey. Selected slots use blue for flights, green for ferries and
        // orange for every other type.
        normal_wording_color = context.getResources().getColor(R.color.accessibility_gray_color);

        if (dateType == CoreData.DATE_PICKER_FLIGHT) {
            selected_wording_color = context.getResources().getColor(R.color.bottom_menu_blue);
        } else if (dateType == CoreData.DATE_PICKER_FERRY) {
            selected_wording_color = context.getResources().getColor(R.color.ferry_green);
        } else{
            selected_wording_color = context.getResources().getColor(R.color.coach_orange);
        }

        // Slot 1 is coloured as selected ahead of the click that setupLayout performs.
        tv_date_day_2.setTextColor(selected_wording_color);
        tv_date_month_2.setTextColor(selected_wording_color);

        for (int i = 0 ; i < bottom_view_list.size() ; i++){
            // Every bar gets the selected colour; selectDate decides which one is visible.
            bottom_view_list.get(i).setBackgroundColor(selected_wording_color);
        }
    }
    
    public void setListener() {
        rl_date_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the slot that is already selected does nothing.
                if (rl_date_1.isSelected()) {
                    return;
                }
                selectDate(0);
            }
        });

        rl_date_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_date_2.isSelected()) {
                    return;
                }
                selectDate(1);
            }
        });

        rl_date_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_date_3.isSelected()) {
                    return;
                }
                selectDate(2);
            }
        });

        rl_date_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_date_4.isSelected()) {
                    return;
                }
                selectDate(3);
            }
        });
    }

    public int getCurrentPosition(){
        return currentDate;
    }
    
    public void selectDate(int position){
        // Selecting the current position again returns early, without notifying the callback.
        if (position == currentDate){
            return;
        }
        currentDate = position;
        // Shared static, so other screens can read which slot was chosen.
        CoreData.FLIGHT_SELECT_DATE = position;

        // For position 2, slot 2 turns coloured with its bar visible, and slots 0, 1 and 3 turn
        // grey with their bars invisible.
        for (int i = 0; i < rl_date_list.size(); i++) {
            if (i == position) {
                rl_date_list.get(i).setSelected(true);
                tv_date_day_list.get(i).setTextColor(selected_wording_color);
                tv_date_month_list.get(i).setTextColor(selected_wording_color);
                bottom_view_list.get(i).setVisibility(View.VISIBLE);
            } else {
                rl_date_list.get(i).setSelected(false);
                tv_date_day_list.get(i).setTextColor(normal_wording_color);
                tv_date_month_list.get(i).setTextColor(normal_wording_color);
                bottom_view_list.get(i).setVisibility(View.INVISIBLE);
            }
        }

        if (onDateChangeCallback != null) {
            // The callback receives the slot index 0 to 3, not a date.
            onDateChangeCallback.onDateChange(currentDate);
        }
    }

    public interface OnDateChangeCallback {
        void onDateChange(int currentDate);
    }
}
