/*
 * Shows one of three warning messages chosen by a type code, or hides itself for any other code.
 * setNotificationType first hides the warning, then for a known code sets its text and makes both
 * the warning and this view visible. The code is stored for getNotificationType whatever its
 * value.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;

/**
 * <B>描述：</B>選擇 POI 通知列表<BR>
 */
public class NotificationView extends LinearLayout{

    private TextView warningView = null;
    /**
     * Only these three codes show a message; any other value, including the initial 0, hides the
     * whole view.
     */
    public static final int NOTIFICATION_NOTCLOSE     = 2;
    public static final int NOTIFICATION_CLOSE        = 3;
    public static final int NOTIFICATION_CONTROL      = 4;

    private int notificationType;

    public NotificationView(Context context) {
        super(context);
    }

    public NotificationView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getNotificationType() {
        return this.notificationType;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stays null until inflation, so setNotificationType throws if called before then.
        this.warningView = (TextView)this.findViewById(R.id.warning);
    }

    /**
     * Setup the type of notification
     *
     * @param notificationType the notification code
     */
    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
        // Hidden first so that an unknown code leaves no stale warning visible.
        this.warningView.setVisibility(GONE);
        switch(notificationType) {
            case NOTIFICATION_CLOSE:
                this.warningView.setText(this.getContext().getString(R.string.PMPMAP_NAV_PREVIEW_POI_CLOSED_MSG));
                this.warningView.setVisibility(VISIBLE);
                break;
            case NOTIFICATION_NOTCLOSE:
                this.warningView.setVisibility(VISIBLE);
                // NOTCLOSE and CONTROL use two different string resources.
                this.warningView.setText(this.getContext().getString(R.string.PMPMAP_NAV_PREVIEW_SECURIT_CHECK_MSG));
                break;
            case NOTIFICATION_CONTROL:
                this.warningView.setVisibility(VISIBLE);
                this.warningView.setText(this.getContext().getString(R.string.PMPMAP_NAV_PREVIEW_SECURITY_CHECK_MSG));
                break;
            default:
                // Returns before the final setVisibility, so this view stays hidden along with its
                // warning text.
                this.setVisibility(GONE);
                return;
        }
        this.setVisibility(VISIBLE);
    }
}
