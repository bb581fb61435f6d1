/*
 * A horizontally scrolling date list in a RecyclerView with sticky headers. setupLayout inflates
 * the view, finds the list, and builds the beans, adapter and header decoration from
 * DateUtils.createCalendarList. A tap reported by the adapter goes to selectDate, which marks
 * exactly one bean as selected, stores the index in the shared CoreData.FLIGHT_SELECT_DATE,
 * redraws the list and notifies the callback. The adapter exists only after setDate has run with a
 * non-null current date, and selectDate, setDateLayoutHaveResult and notifyData all use it.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.object.FlightDateBean;
import com.lcodecore.extextview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

public class DatePickerLayoutFlight extends FrameLayout {

    OnDateChangeCallback onDateChangeCallback;
    //wording_view
    RecyclerView rl_date;
    FlightDateBean dateBean;
    StickyHeadersAdapter mAdapter;
    StickyRecyclerHeadersDecoration headersDecor;
    /**
     * Starts empty, so getCurrentPosition and the loops have a list to read before setDate runs.
     */
    ArrayList<FlightDateBean> dateBeans = new ArrayList<>();

    Context context;

    public DatePickerLayoutFlight(Context context) {
        super(context);
        this.context = context;
    }

    public DatePickerLayoutFlight(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DatePickerLayoutFlight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setUpOnDateChangeListener(OnDateChangeCallback onDateChangeChangeListener){
        this.onDateChangeCallback = onDateChangeChangeListener;
    }

    public void setupLayout(int dateType) {
        removeAllViews();
        View ft_view = LayoutInflater.from(context).inflate(R.layout.view_date_fourteen, null);

        addView(ft_view);
        invalidate();
        setUI();
        setDate();
        getWordColor(dateType);
    }

    public void setUI() {
        rl_date = (RecyclerView) findViewById(R.id.rl_date);
    }

    public void setDate() {
        // Returning here leaves mAdapter unset.
        if (CoreData.currentDate == null) {
            return;
        }
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        rl_date.setLayoutManager(horizontalLayoutManagaer);
        dateBeans = new ArrayList<>(DateUtils.createCalendarList());
        mAdapter = new StickyHeadersAdapter(context, dateBeans);
        rl_date.setAdapter(mAdapter);
        headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        rl_date.addItemDecoration(headersDecor);

        // notifyDataSetChanged triggers onChanged, so the sticky headers are recomputed after
        // every full refresh.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        mAdapter.setOnSelectChange(new StickyHeadersAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                selectDate(position);
            }
        });
    }

    /**
     * Returns the index of the first selected bean. When the list is empty or no bean is selected,
     * it falls back to the shared static.
     */
    public int getCurrentPosition(){
        if (dateBeans != null && dateBeans.size() > 0){
            for (int i = 0; i < dateBeans.size(); i++){
                if (dateBeans.get(i).isSelect()){
                    return i;
                }
            }
            return CoreData.FLIGHT_SELECT_DATE;
        }else{
            return CoreData.FLIGHT_SELECT_DATE;
        }
    }
    
    public void getWordColor(int dateType){

    }
    
    /**
     * Position 3 selects bean 3 and clears all the others. A position past the end clears every
     * bean, but the static still takes the value.
     */
    public void selectDate(int position) {
        CoreData.FLIGHT_SELECT_DATE = position;

        for (int i = 0; i < dateBeans.size(); i++) {
            if (i == position) {
                dateBeans.get(i).setSelect(true);
            } else {
                dateBeans.get(i).setSelect(false);
            }
        }
        mAdapter.notifyDataSetChanged();
        if (onDateChangeCallback != null) {
            onDateChangeCallback.onDateChange(CoreData.FLIGHT_SELECT_DATE);
        }
    }

    /**
     * Clears every result flag, then sets it for each listed index below the list size. With 10
     * beans, days [0, 5, 40] flags beans 0 and 5 and skips 40.
     */
    public void setDateLayoutHaveResult(ArrayList<Integer> days){
        for (int i = 0; i < dateBeans.size(); i++){
            dateBeans.get(i).setHaveSearchResult(false);
        }
        if (days.size() > 0) {
            for (int i = 0; i < days.size(); i++) {
                if (days.get(i) < dateBeans.size()) {
                    dateBeans.get(days.get(i)).setHaveSearchResult(true);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the list after the beans have been changed from outside this class.
     */
    public void notifyData(){
        mAdapter.notifyDataSetChanged();
    }

    public interface OnDateChangeCallback{
        void onDateChange(int currentDate);
    }
}
