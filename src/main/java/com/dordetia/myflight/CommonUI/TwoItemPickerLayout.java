/*
 * Two-option toggle. After setupLayout, tapping the unselected side marks it selected, clears the
 * other and reports 0 for left or 1 for right. Nothing responds before setupLayout, which inflates
 * the content and finds the views. Calling it again rebuilds the views and selects the left side.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dordetia.myflight.R;

public class TwoItemPickerLayout extends FrameLayout {

    RelativeLayout rl_left, rl_right;
    CustomTextView tv_left, tv_right;
    Context context;
    /**
     * May stay null; both listeners check it before calling.
     */
    OnTypeChangeCallback onTypeChangeCallback;

    public interface OnTypeChangeCallback {
        //0左边，1右边
        void onTypeChange(int type);
    }

    public TwoItemPickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public TwoItemPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TwoItemPickerLayout(Context context) {
        super(context);
        this.context = context;
    }

    public void setupOnTypeChangeCallback(OnTypeChangeCallback onTypeChangeCallback) {
        this.onTypeChangeCallback = onTypeChangeCallback;
    }

    public void setupLayout() {
        removeAllViews();
        // Inflating with a null root drops the root element's layout_ attributes, so the child is
        // added with FrameLayout's default params.
        addView(LayoutInflater.from(context).inflate(R.layout.view_arrive_dept, null));
        setUI();
        setListener();
        // The initial selection is set without calling the callback, so a listener learns only of
        // later changes.
        rl_left.setSelected(true);//默认选中左边
    }

    public void setUI() {
        rl_left = findViewById(R.id.rl_view_arrive_dept_left);
        rl_right = findViewById(R.id.rl_view_arrive_dept_right);
        tv_left = findViewById(R.id.tv__view_arrive_dept_left);
        tv_right = findViewById(R.id.tv__view_arrive_dept_right);
    }

    public void setListener() {
        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the side that is already selected returns early, so the callback fires
                // only on a real change.
                if (rl_left.isSelected()) {
                    return;
                }
                rl_left.setSelected(true);
                rl_right.setSelected(false);
                if (onTypeChangeCallback != null) {
                    onTypeChangeCallback.onTypeChange(0);
                }
            }
        });
        rl_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_right.isSelected()) {
                    return;
                }
                rl_right.setSelected(true);
                rl_left.setSelected(false);
                if (onTypeChangeCallback != null) {
                    onTypeChangeCallback.onTypeChange(1);
                }
            }
        });
    }

}
