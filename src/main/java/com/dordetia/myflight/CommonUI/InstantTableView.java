/*
 * Builds a price breakdown table from a list of BreakDown items as a vertical LinearLayout. The
 * table has a header row, one row per item with description, unit price, quantity and amount, and
 * a total row that sums the amounts. setData is the entry point: it hides the view for a null or
 * empty list, and otherwise clears the children and rebuilds them through setupView. Each row is a
 * horizontal LinearLayout whose cells are sized by layout weight and separated by 1dp divider
 * views. Pixel sizes are converted from dp once, in the constructors.
 */
package com.dordetia.myflight.CommonUI;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.object.BreakDown;

import java.util.List;

public class InstantTableView extends LinearLayout {

    /**
     * The first column has weight 2.5 and each of the three value columns has weight 1. The total
     * row's spacer uses 4.5, which is 2.5 + 1 + 1, so its single weight-1 cell sits under the last
     * column.
     */
    private final float FIRST_COLUMN_WEIGHT = 2.5f;
    private final float LAST_COLUMN_WEIGHT = 4.5f;

    /**
     * Pixel values converted from dp in the constructors: 35dp row height, 1dp dividers and a 7dp
     * left inset for the first column.
     */
    private int columnHeight;
    private int oneDp;
    private int FIRST_COLUMN_MARGIN_LEFT;
    private int textSize;

    private List<BreakDown> data;

    public InstantTableView(Context context) {
        // The one- and two-argument constructors delegate to the three-argument one, so the dp
        // conversion runs once per instance. The four-argument constructor repeats it.
        this(context, null);
    }

    public InstantTableView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstantTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        columnHeight = LayoutUtils.getDpAsPixel(context, 35);
        oneDp = LayoutUtils.getDpAsPixel(context, 1);
        FIRST_COLUMN_MARGIN_LEFT = LayoutUtils.getDpAsPixel(context, 7);
        textSize = LayoutUtils.getDpAsPixel(context, 13);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InstantTableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        columnHeight = LayoutUtils.getDpAsPixel(context, 35);
        oneDp = LayoutUtils.getDpAsPixel(context, 1);
        FIRST_COLUMN_MARGIN_LEFT = LayoutUtils.getDpAsPixel(context, 7);
        textSize = LayoutUtils.getDpAsPixel(context, 13);
    }

    public void setData(List<BreakDown> data) {
        this.data = data;
        // For a null or empty list the view is hidden, but its old rows are not removed.
        if (data == null || data.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Removing all views first makes each call replace the table instead of appending to
            // it.
            removeAllViews();
            setupView(data);
        }
    }

    private void setupView(List<BreakDown> data) {
        // Sums getUnitAmount into an int. Amounts of 10 and 25 give "$35" in the total row.
        int total = 0;
        setOrientation(VERTICAL);
        // Layout order: header row, divider, then each item row followed by its own horizontal
        // divider, and finally the total row with no divider after it.
        addView(newFirstRowView());
        addView(newDividerView(false));

        for (BreakDown breakDown : data) {
            addView(newDataRowView(breakDown));
            addView(newDividerView(false));
            total += breakDown.getUnitAmount();
        }
        String totalAmount = "$" + total;
        addView(newTotalRowView(totalAmount));
        invalidate();
    }

    /**
     * The header's first cell is an empty weighted spacer, so the three labels line up over the
     * price, quantity and amount columns. Labels get no dollar sign.
     */
    private LinearLayout newFirstRowView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, columnHeight));
        linearLayout.setOrientation(HORIZONTAL);
        View space = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = FIRST_COLUMN_WEIGHT;
        space.setLayoutParams(lp);
        linearLayout.addView(space);
        linearLayout.addView(newDividerView(true));
        linearLayout.addView(newTextView(getContext().getResources().getString(R.string.smart_parking_unit_rate), false));
        linearLayout.addView(newDividerView(true));
        linearLayout.addView(newTextView(getContext().getResources().getString(R.string.smart_parking_quantity), false));
        linearLayout.addView(newDividerView(true));
        linearLayout.addView(newTextView(getContext().getResources().getString(R.string.smart_parking_total), false));
        return linearLayout;
    }

    /**
     * Only one vertical divider is added here, against three in the other rows. The remaining
     * widths therefore differ by 2dp, so the alignment is close but not exact.
     */
    private LinearLayout newTotalRowView(String content) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, columnHeight));
        linearLayout.setOrientation(HORIZONTAL);
        View space = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = LAST_COLUMN_WEIGHT;
        space.setLayoutParams(lp);
        linearLayout.addView(space);
        linearLayout.addView(newDividerView(true));
        linearLayout.addView(newTextView(content, false));
        return linearLayout;
    }

    /**
     * The description is left-aligned at 12.5dp behind a 7dp inset and stays blank when empty.
     * Price and amount get a "$" prefix and quantity does not; values are shown through
     * String.valueOf.
     */
    private LinearLayout newDataRowView(BreakDown breakDown) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, columnHeight));
        linearLayout.setOrientation(HORIZONTAL);
        CustomTextView firstColumn = new CustomTextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = FIRST_COLUMN_WEIGHT;
        firstColumn.setLayoutParams(lp);
        firstColumn.setTextColor(getContext().getResources().getColor(R.color.smart_parking_dark_grey));
        firstColumn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        firstColumn.setPadding(FIRST_COLUMN_MARGIN_LEFT, 0, 0, 0);
        firstColumn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5f);
        if (!TextUtils.isEmpty(breakDown.getUnitDescription())) {
            firstColumn.setText(breakDown.getUnitDescription());
        }
        linearLayout.addView(firstColumn);
        linearLayout.addView(newDividerView(true));
        linearLayout.addView(newTextView(String.valueOf(breakDown.getUnitPrice()), true));
        linearLayout.addView(newDividerView(true));
        linearLayout.addView(newTextView(String.valueOf(breakDown.getQuantity()), false));
        linearLayout.addView(newDividerView(true));
        linearLayout.addView(newTextView(String.valueOf(breakDown.getUnitAmount()), true));
        return linearLayout;
    }

    /**
     * Each cell takes weight 1. Null or empty content leaves the cell blank, with no dollar sign
     * even when showDollarMark is true.
     */
    private CustomTextView newTextView(String content, boolean showDollarMark) {
        CustomTextView textView = new CustomTextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        textView.setLayoutParams(lp);
        if (!TextUtils.isEmpty(content)) {
            textView.setText(showDollarMark ? "$" + content : content);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(getContext().getResources().getColor(R.color.smart_parking_dark_grey));

        return textView;
    }

    /**
     * A vertical divider is 1dp wide and fills the row's height. A horizontal one fills the width
     * and is 1dp tall.
     */
    private View newDividerView(boolean isVertical) {
        View dividerView = new View(getContext());
        LinearLayout.LayoutParams lp;
        if (isVertical) {
            lp = new LinearLayout.LayoutParams(oneDp, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, oneDp);
        }
        dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.smart_parking_icon_info));
        dividerView.setLayoutParams(lp);
        return dividerView;
    }
}
