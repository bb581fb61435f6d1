// Stand-in for weigan loopview's LoopView (not served): a looping wheel of strings, built on the
// contrarywind WheelView stand-in, that holds and draws its items and reports the selected index.
package com.weigan.loopview;

import android.content.Context;
import android.util.AttributeSet;

import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.List;

public class LoopView extends WheelView {
    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items) {
        setAdapter(new ArrayWheelAdapter<>(items));
    }

    public void setNotLoop() {
        setCyclic(false);
    }

    public void setInitPosition(int position) {
        setCurrentItem(position);
    }

    public void setCurrentPosition(int position) {
        setCurrentItem(position);
    }

    public int getSelectedItem() {
        return getCurrentItem();
    }
}
