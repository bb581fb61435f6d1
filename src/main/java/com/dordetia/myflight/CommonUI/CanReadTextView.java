/*
 * Controls what accessibility services get from this text view, using two flags that take effect
 * the next time node info is built. canRead decides whether anything is exposed at all. canSkip
 * decides whether the visible text is forced in even when a content description exists.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class CanReadTextView extends AppCompatTextView {

    /**
     * When false, the node loses both its text and its content description, so the view gives a
     * screen reader nothing to read.
     */
    private boolean canRead = true; //Can be read by accessibility services
    /**
     * Only matters while canRead is true: it puts getText() back into the node whatever the
     * content description holds.
     */
    private boolean canSkip = false;

    public CanReadTextView(Context context) {
        super(context);
    }

    public CanReadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanReadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public void setCanSkip(boolean canSkip){
        this.canSkip = canSkip;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reports the node as not checkable and with no package or class name, so services get
        // none of these from this view.
        info.setCheckable(false);
        info.setPackageName(null);
        info.setClassName(null);
        if (canRead) {
            // With canRead true and canSkip false, a content description of "Gate 5" removes the
            // text and only "Gate 5" is read; with an empty description the text stays.
            if (canSkip)
                info.setText(getText());
            else {
                // If content description is provided we dont want to read the text.
                if (!TextUtils.isEmpty(info.getContentDescription())) {
                    info.setText(null);
                }
            }
        } else {
            info.setText(null);
            info.setContentDescription(null);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }
}
