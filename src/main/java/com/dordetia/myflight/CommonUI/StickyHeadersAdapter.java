/*
 * Adapter for a row of date cells grouped under sticky month headers. The constructor copies the
 * given list. onBindViewHolder fills each ItemDateViewHolder with day and week text, a dot when
 * the date has a search result, a width of one fifth of the screen and the selected or plain
 * background. It reports taps through OnSelectListener. Headers are keyed by getHeaderId and bound
 * with the month of the position passed in.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flyco.tablayout.widget.MsgView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.FlightDateBean;
import com.lcodecore.extextview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

class StickyHeadersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    /**
     * Holds its own copy of the list given to the constructor, so later changes to the caller's
     * list are not seen by this adapter.
     */
    ArrayList<FlightDateBean> dateBeans = new ArrayList<>();

    LayoutInflater mInflater;
    Context mContext;


    public StickyHeadersAdapter(Context context, ArrayList<FlightDateBean> beans) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        dateBeans.clear();
        dateBeans.addAll(beans);
    }

    /**
     * Must be set before any cell is tapped, since the click listener calls it without a null
     * check.
     */
    OnSelectListener onSelectListener;

    public void setOnSelectChange(OnSelectListener onSelectChange) {
        this.onSelectListener = onSelectChange;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new ItemDateViewHolder(mInflater.inflate(R.layout.view_flight_date, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemDateViewHolder itemHolder = (ItemDateViewHolder) holder;
        // show with 0 turns mv_view into a 5 dp dot with no text, and the next lines decide
        // whether that dot is visible.
        show(itemHolder.mv_view, 0);
        FlightDateBean flightDateBean = dateBeans.get(position);
        if (flightDateBean.isHaveSearchResult()) {
            itemHolder.mv_view.setVisibility(View.VISIBLE);
            // Dates with a search result show the dot in a fixed colour; the others keep its space
            // as INVISIBLE, so the text does not shift.
            itemHolder.mv_view.setBackgroundColor(Color.parseColor("#FFEEA311"));

        } else {
            itemHolder.mv_view.setVisibility(View.INVISIBLE);
        }
        itemHolder.tv_view_date_day.setText(flightDateBean.getDay());
        // Only position 1 carries the today word, appended to the week label and to the end of the
        // "week day" text in tv_read_view.
        if (position == 1) {
            itemHolder.tv_view_date_week.setText(flightDateBean.getWeek() + mContext.getResources().getString(R.string.today_word));
            itemHolder.tv_read_view.setText(flightDateBean.getWeek() + " " + flightDateBean.getDay() + " " + mContext.getResources().getString(R.string.today_word));
        } else {
            itemHolder.tv_view_date_week.setText(flightDateBean.getWeek());
            itemHolder.tv_read_view.setText(flightDateBean.getWeek() + " " + flightDateBean.getDay());
        }
        // The content description joins week and day with no space, unlike tv_read_view.
        itemHolder.ll_all.setContentDescription(flightDateBean.getWeek() + flightDateBean.getDay());
        ViewGroup.LayoutParams params;
        params = itemHolder.ll_all.getLayoutParams();
        // Existing params from inflation are reused, otherwise new ones are made; both paths give
        // the same width and a MATCH_PARENT height.
        if (params != null) {
            // Each cell is one fifth of the screen width, so five dates fill a row. On a 1080 px
            // screen that is 216 px.
            params.width = WindowManagerUtil.getScreenWidth(mContext) / 5;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params = new ViewGroup.LayoutParams(WindowManagerUtil.getScreenWidth(mContext) / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        itemHolder.ll_all.setLayoutParams(params);
        // Selection sets both backgrounds and the selected state on every bind, so a cell reused
        // from a selected date is reset.
        if (flightDateBean.isSelect()) {
            itemHolder.ll_all.setBackgroundResource(R.color.date_fourteen_bg_select);
            itemHolder.rl_date.setBackgroundResource(R.color.date_fourteen_bg_select);
            itemHolder.ll_all.setSelected(true);
        } else {
            itemHolder.ll_all.setBackgroundResource(R.color.date_fourteen_bg);
            itemHolder.rl_date.setBackgroundResource(R.color.date_fourteen_bg);
            itemHolder.ll_all.setSelected(false);
        }
        itemHolder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, so it is only correct while items
                // are not moved, inserted or removed without rebinding.
                onSelectListener.onSelect(position);
            }
        });
    }


    /**
     * @description 设置标题的headerId用来区分不同section
     */
    @Override
    public long getHeaderId(int position) {
        // Positions that return the same header id share one header.
        return dateBeans.get(position).getHeaderId();
    }

    /**
     * @description 创建标题ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new ItemDateHeaderViewHolder(mInflater.inflate(R.layout.view_date_fourteen_header, parent, false));
    }

    /**
     * @description 绑定标题ViewHolder
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemDateHeaderViewHolder) holder).txt_month.setText(dateBeans.get(position).getMonth().toUpperCase());
    }


    public interface OnSelectListener {
        void onSelect(int position);
    }

    @Override
    public int getItemCount() {
        // dateBeans is never null here, so this is its size, 0 when empty.
        return dateBeans != null && dateBeans.size() > 0 ? dateBeans.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Sizes a badge from num, using density to turn dp into pixels. At density 3: num <= 0 gives a
     * 15 px dot with no text or stroke; 1 to 9 a 54 px circle showing the digit; 10 to 99 a 54 px
     * high pill that wraps the text with 18 px side padding; anything larger the same pill reading
     * 99+.
     */
    public static void show(MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        // The cast requires the badge to sit in a LinearLayout, or a ClassCastException follows.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msgView.getLayoutParams();
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        if (num <= 0) {//圆点,设置默认宽高
            msgView.setStrokeWidth(0);
            msgView.setText("");
            lp.width = (int) (5 * dm.density);
            lp.height = (int) (5 * dm.density);
            msgView.setLayoutParams(lp);
        } else {
            lp.height = (int) (18 * dm.density);
            if (num > 0 && num < 10) {//圆
                lp.width = (int) (18 * dm.density);
                msgView.setText(num + "");
            } else if (num > 9 && num < 100) {//圆角矩形,圆角是高度的一半,设置默认padding
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText(num + "");
            } else {//数字超过两位,显示99+
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(lp);
        }
    }

}
