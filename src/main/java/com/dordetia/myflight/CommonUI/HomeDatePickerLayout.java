/*
 * Shows a row of four date cells, fills each with the month and day text for one offset, and
 * tracks which cell is selected. The cells are held in four parallel lists indexed 0 to 3, so the
 * same index in each list refers to the same cell. setupLayout must run before any other method:
 * it inflates the row, looks up the cells, fills their text, attaches click listeners and marks
 * index 1 as selected. Clicking an unselected cell calls selectDate, which restyles every cell and
 * passes the chosen index to the registered callback.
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

public class HomeDatePickerLayout extends FrameLayout {


    /**
     * Index 0 to 3 holds the first to fourth cell. setDate, selectDate and the listeners all rely
     * on this order.
     */
    ArrayList<RelativeLayout> rl_date_list;
    RelativeLayout rl_date_1, rl_date_2, rl_date_3, rl_date_4;

    ArrayList<CustomTextView> tv_date_day_list;
    /**
     * Holds the index (0 to 3) of the selected cell, not a calendar date. It is only set by
     * setupLayout and selectDate.
     */
    int currentDate;
    CustomTextView tv_date_day_1, tv_date_day_2, tv_date_day_3, tv_date_day_4;

    ArrayList<CustomTextView> tv_date_month_list;
    CustomTextView tv_date_month_1, tv_date_month_2, tv_date_month_3, tv_date_month_4;

    ArrayList<View> v_date_list;
    View v_date_1, v_date_2, v_date_3, v_date_4;

    /**
     * May stay null. selectDate checks for null before calling it, so the picker works without a
     * listener.
     */
    OnHomeDateChangeCallback onHomeDateChangeCallback;
    Context context;

    public HomeDatePickerLayout(Context context) {
        super(context);
        this.context = context;
    }

    public HomeDatePickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HomeDatePickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Can be set before or after setupLayout, because it is only read when selectDate runs.
     */
    public void setUpOnDateChangeListener(OnHomeDateChangeCallback callback) {
        onHomeDateChangeCallback = callback;
    }


    /**
     * setUI must come before setDate and setListener because both use the fields it fills.
     * removeAllViews stops a second call from stacking a second copy of the row. Index 1 is marked
     * directly instead of through selectDate, so no callback fires and no colours change; the
     * starting look comes from the layout.
     */
    public void setupLayout() {
        removeAllViews();
        // Inflated with a null parent and then added, so the layout's root layout_ attributes are
        // not applied and addView uses default params.
        View v = LayoutInflater.from(context).inflate(R.layout.view_date_home, null);
        addView(v);
        setUI();
        setDate();
        setListener();
        currentDate = 1;
        rl_date_2.setSelected(true);
    }

    /**
     * findViewById searches this layout's children, so this only finds the cells after setupLayout
     * has added the inflated view.
     */
    public void setUI() {
        rl_date_1 = (RelativeLayout) findViewById(R.id.rl_view_date_home_1);
        rl_date_2 = (RelativeLayout) findViewById(R.id.rl_view_date_home_2);
        rl_date_3 = (RelativeLayout) findViewById(R.id.rl_view_date_home_3);
        rl_date_4 = (RelativeLayout) findViewById(R.id.rl_view_date_home_4);
        rl_date_list = new ArrayList<>();
        rl_date_list.add(rl_date_1);
        rl_date_list.add(rl_date_2);
        rl_date_list.add(rl_date_3);
        rl_date_list.add(rl_date_4);

        tv_date_day_1 = (CustomTextView) findViewById(R.id.tv_view_date_home_1_day);
        tv_date_day_2 = (CustomTextView) findViewById(R.id.tv_view_date_home_2_day);
        tv_date_day_3 = (CustomTextView) findViewById(R.id.tv_view_date_home_3_day);
        tv_date_day_4 = (CustomTextView) findViewById(R.id.tv_view_date_home_4_day);
        tv_date_day_list = new ArrayList<>();
        tv_date_day_list.add(tv_date_day_1);
        tv_date_day_list.add(tv_date_day_2);
        tv_date_day_list.add(tv_date_day_3);
        tv_date_day_list.add(tv_date_day_4);

        tv_date_month_1 = (CustomTextView) findViewById(R.id.tv_view_date_home_1_month);
        tv_date_month_2 = (CustomTextView) findViewById(R.id.tv_view_date_home_2_month);
        tv_date_month_3 = (CustomTextView) findViewById(R.id.tv_view_date_home_3_month);
        tv_date_month_4 = (CustomTextView) findViewById(R.id.tv_view_date_home_4_month);
        tv_date_month_list = new ArrayList<>();
        tv_date_month_list.add(tv_date_month_1);
        tv_date_month_list.add(tv_date_month_2);
        tv_date_month_list.add(tv_date_month_3);
        tv_date_month_list.add(tv_date_month_4);

        v_date_1 = findViewById(R.id.v_view_date_home_1);
        v_date_2 = findViewById(R.id.v_view_date_home_2);
        v_date_3 = findViewById(R.id.v_view_date_home_3);
        v_date_4 = findViewById(R.id.v_view_date_home_4);
        v_date_list = new ArrayList<>();
        v_date_list.add(v_date_1);
        v_date_list.add(v_date_2);
        v_date_list.add(v_date_3);
        v_date_list.add(v_date_4);
    }

    /**
     * If CoreData.currentDate is null, the cells keep whatever text the layout gives them. Offsets
     * -1 to 2 map to list indexes 0 to 3 through i + 1. Offset 0 lands on index 1, the cell
     * setupLayout selects by default. str[0] is used as the month text and str[1] as the day text.
     */
    public void setDate() {
        if (CoreData.currentDate == null)
            return;
        for (int i = -1; i < 3; i++) {
            String[] str = DateUtils.getMonthAndDay(i, this.context);
            // Only offset 0 gets the today string appended. For a str of {"Mar", "15"} the month
            // cell shows "MAR" plus a space and that string.
            if (i == 0)
                tv_date_month_list.get(i + 1).setText(str[0].toUpperCase() + " " + this.context.getResources().getString(R.string.today_word));
            else
                tv_date_month_list.get(i + 1).setText(str[0].toUpperCase());
            tv_date_day_list.get(i + 1).setText(str[1]);
            // The accessibility label joins the month and day with no separator, in the case
            // returned.
            rl_date_list.get(i + 1).setContentDescription(str[0] + str[1]);
        }

    }

    /**
     * Each listener ignores a click on a cell that is already selected. selectDate repeats that
     * guard by comparing against currentDate.
     */
    public void setListener() {
        rl_date_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_date_1.isSelected())
                    return;
                selectDate(0);
            }
        });
        rl_date_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_date_2.isSelected())
                    return;
                selectDate(1);
            }
        });
        rl_date_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_date_3.isSelected())
                    return;
                selectDate(2);
            }
        });
        rl_date_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_date_4.isSelected())
                    return;
                selectDate(3);
            }
        });
    }

    /**
     * Returns a cell index from 0 to 3, not a date.
     */
    public int getCurrentPosition() {
        return currentDate;
    }

    /**
     * Picking the current index returns early, so the callback never fires twice for the same
     * cell.
     */
    public void selectDate(int position) {
        if (position == currentDate)
            return;
        currentDate = position;
        // The chosen index gets the blue text and a VISIBLE marker. Every other index gets grey
        // text and an INVISIBLE marker, which keeps the marker's space so the cells do not shift.
        for (int i = 0; i < rl_date_list.size(); i++) {
            if (i == position) {
                rl_date_list.get(i).setSelected(true);
                tv_date_day_list.get(i).setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
                tv_date_month_list.get(i).setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
                v_date_list.get(i).setVisibility(VISIBLE);
            } else {
                rl_date_list.get(i).setSelected(false);
                tv_date_day_list.get(i).setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                tv_date_month_list.get(i).setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                v_date_list.get(i).setVisibility(INVISIBLE);
            }
        }
        // The callback fires only after all four cells are restyled, so a listener reading the
        // views sees the new state.
        if(onHomeDateChangeCallback != null){
            onHomeDateChangeCallback.onDateChange(currentDate);
        }
    }

    /**
     * Receives the selected cell index (0 to 3) each time the selection changes.
     */
    public interface OnHomeDateChangeCallback{
        void onDateChange(int position);
    }

}
