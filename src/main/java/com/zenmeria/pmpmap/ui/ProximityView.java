/*
 * Queues proximity announcements (shop or message promotions, external notifications and plain tip
 * strings) and shows them one at a time in a banner that starts hidden. enqueue classifies each
 * value through QueueItem.of and typeOf, drops duplicates already queued, binds the item at once
 * if the banner is hidden, and starts a Timer that posts showNext to the UI thread every
 * push-message timeout seconds. showNext binds the head item and removes it; once the queue is
 * empty it hides the banner and stops the timer, and an upward swipe calls it early. The timer is
 * cancelled on detach and restarted on attach while items remain.
 */
package com.zenmeria.pmpmap.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.ui.gesture.OnSwipeTouchListener;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.PromotionMessage;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.external.PMPNotification;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class ProximityView extends FrameLayout {

    public interface ProximityListener {
        public void onProximityClick();
        public void onProximityClose();
        public void onTipDismissed();
    }

    /**
     * Wraps a queued value with its type, computed once when the item is created. enqueue sets
     * hasRetailPromotion afterwards for message type 7.
     */
    static class QueueItem {
        public Object payload;
        public ProximityType type;
        public boolean hasRetailPromotion;

        static QueueItem of(Object value) {
            QueueItem it = new QueueItem();
            it.payload = value;
            it.type = typeOf(value);
            it.hasRetailPromotion = false;

            return it;
        }
    }

    /**
     * A Promotions value whose first message has a localized action URL containing "hkgmyflight"
     * becomes Message, and any other Promotions value becomes Shop. A PMPNotification becomes
     * External. Anything else, including the tip strings from setMessage, falls through to Gate.
     */
    static ProximityType typeOf(Object value) {
        if (value instanceof Promotions) {
            Promotions p = (Promotions) value;
            if (p.getPromotionMessages() != null && p.getPromotionMessages().size() > 0) {
                PromotionMessage pm = p.getPromotionMessages().get(0);
                if (pm.getActionUrls() != null && pm.getActionUrls().size() > 0) {
                    String actionUrl = MapUtils.getLocalizedText(pm.getActionUrls());
                    if (actionUrl != null && actionUrl.contains("hkgmyflight")) {
                        return ProximityType.Message;
                    }
                }

            }
            return ProximityType.Shop;
        } else if (value instanceof PMPNotification) {
            return ProximityType.External;
        }

        return ProximityType.Gate;
    }

    private View rootView;
    private LinearLayout contentLayout;
    private TextView messageText;
    private TextView poiNameText;
    private ImageView imageView;
    private ProximityListener listener;
    /**
     * This is stored and returned only through setMajorID and getMajorID.
     */
    private int majorId;

    /**
     * Non-null while periodic rotation runs. showNext and onDetachedFromWindow cancel it and set
     * it to null, and enqueue and onAttachedToWindow start one only when it is null.
     */
    private Timer timer;
    /**
     * The head of the list is the next item to display. The synchronized wrapper guards single
     * calls such as add, get and remove.
     */
    private List<QueueItem> queue = Collections.synchronizedList(new ArrayList<QueueItem>());
    /**
     * Holds the payload of the last bound Shop, External or Message item, or null after a tip is
     * bound. getPromotion exposes it for click handling.
     */
    private Object promotion;
    /**
     * True while a Gate tip is bound. It decides whether a click reports onTipDismissed or
     * onProximityClick.
     */
    private boolean tipMode = false;

    public ProximityView(Context context) {
        super(context);
        initViews();
    }

    public ProximityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ProximityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The title defaults to the announcement string and switches to the retail-promotion string
     * when flagged; the type branches below may then overwrite it. For example, a Shop item's
     * matching POI name replaces it. crossfade only changes how the icon is swapped, because
     * setPoiName and setMessageText ignore the flag.
     */
    private void bindItem(QueueItem item, boolean crossfade) {

        setPoiName(getResources().getString(R.string.PMPMAP_ANNOUNCEMENT), crossfade);
        if (item.hasRetailPromotion) {
            setPoiName(getResources().getString(R.string.PMPMAP_RETAIL_PROMOTION), crossfade);
        }

        if (item.type == ProximityType.Shop) {
            promotion = item.payload;
            tipMode = false;
            poiNameText.setVisibility(VISIBLE);
            messageText.setMaxLines(2);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            Promotions p = (Promotions) promotion;

            // Finds the POI whose id equals the promotion's reference id, with both compared as
            // int. If several match, the last one wins; if none match, the earlier title stays.
            if (CmsDataManager.initWithContext(getContext()).getResponseData().getPois() != null) {
                for (Pois pois : CmsDataManager.initWithContext(getContext()).getResponseData().getPois()) {
                    if ((int)pois.getId() == (int)p.getReferenceId()) {
                        setPoiName(MapUtils.getLocalizedText(pois.getName()), crossfade);
                    }
                }
            }

            if (p.getMessage() != null && p.getMessage().size() > 0) {
                setMessageText(MapUtils.getLocalizedText(p.getMessage()), crossfade);
            }

            if (crossfade) {
                crossFadeImage(imageView, R.drawable.icon_push_annoucement);
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_push_annoucement));
            }

        } else if (item.type == ProximityType.External) {
            promotion = item.payload;
            tipMode = false;
            poiNameText.setVisibility(VISIBLE);
            messageText.setMaxLines(2);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            PMPNotification pn = (PMPNotification) promotion;

            setPoiName(pn.getTitle(), true);
            setMessageText(pn.getMessage(), true);

            if (crossfade) {
                crossFadeImage(imageView, R.drawable.icon_push_annoucement);
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_push_annoucement));
            }

        } else if (item.type == ProximityType.Message) {
            promotion = item.payload;
            tipMode = false;
            poiNameText.setVisibility(VISIBLE);
            messageText.setMaxLines(2);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            Promotions p = (Promotions) promotion;

            if (p.getMessage() != null && p.getMessage().size() > 0) {
                setMessageText(MapUtils.getLocalizedText(p.getMessage()), crossfade);
            }

            // Message types 1–4 take the welcome title and types 5–6 take the transport-alert
            // title. Any other type keeps the announcement or retail title set at the top.
            if (p.getMessageType() == 1 || p.getMessageType() == 2 || p.getMessageType() == 3 || p.getMessageType() == 4) {
                setPoiName(getResources().getString(R.string.PMPMAP_WELCOME), crossfade);
            } else if (p.getMessageType() == 6 || p.getMessageType() == 5) {
                setPoiName(getResources().getString(R.string.PMPMAP_TRANSPORT_ALERT), crossfade);
            }

            if (crossfade) {
                crossFadeImage(imageView, R.drawable.icon_push_annoucement);
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_push_annoucement));
            }

        } else {
            // A Gate item's payload is cast to String, so tips are expected to arrive through
            // setMessage. The POI name is hidden, and the message gets three lines instead of two.
            promotion = null;
            tipMode = true;
            poiNameText.setVisibility(GONE);
            messageText.setMaxLines(3);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);

            setMessageText((String)item.payload, crossfade);

            if (crossfade) {
                crossFadeImage(imageView, R.drawable.icon_push_explore);
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_push_explore));
            }

        }

    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.pmp_proximity_view, this);

        contentLayout = (LinearLayout) findViewById(R.id.content);
        imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        messageText = (TextView) rootView.findViewById(R.id.tv_msg);
        poiNameText = (TextView) rootView.findViewById(R.id.tv_poi_name);

        Button btnClose = (Button) rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onProximityClose();
                }
            }
        });

        // A click is ignored when no listener is set. Otherwise the banner hides after reporting,
        // and the queue is left as it is.
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    if (tipMode) {
                        listener.onTipDismissed();
                        tipMode = false;
                    } else {
                        listener.onProximityClick();
                    }
                    ProximityView.this.setVisibility(GONE);
                }
            }
        });

        // An upward swipe advances at once, independently of the timer tick.
        rootView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                showNext();
                Log.d("ProximityView", "onSwipeTop");
            }
        });

        // Stays hidden until enqueue, showNext or showProximityType makes it visible.
        setVisibility(GONE);
    }

    /**
     * Runs on each timer tick and on each swipe. With a queue of [A, B], one tick binds and
     * removes A, the next binds and removes B, and the third finds the queue empty, so it hides
     * the banner and stops the timer.
     */
    private void showNext() {
        if (queue.size() > 0) {
            QueueItem item = queue.get(0);
            bindItem(item, true);

            // a single remaining gate item stays queued
            if (item.type != ProximityType.Gate || queue.size() > 1) {
                // Because a lone tip is never removed here, it is rebound on every tick and keeps
                // the timer running until removeByType or removeByTypeAndHide drops it.
                queue.remove(0);
            }
            setVisibility(VISIBLE);

        } else {
            setVisibility(GONE);

            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Fades the view out, swaps the drawable when that animation ends, then fades back in. A resId
     * of 0 clears the image.
     */
    public void crossFadeImage(final ImageView view, final int resId) {
        final Context context = getContext();
        final Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Drawable next = resId != 0 ? ContextCompat.getDrawable(context, resId) : null;
                view.setImageDrawable(next);

                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                view.startAnimation(fadeIn);
            }
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        view.startAnimation(out);
    }

    /**
     * Matches are collected first and removed in a single removeAll call, so nothing is removed
     * while the iterator walks the list.
     */
    public void removeByType(ProximityType type) {
        Iterator<QueueItem> iterator = queue.iterator();

        List<QueueItem> removingItems = new ArrayList<>();
        while (iterator.hasNext()) {
            QueueItem item = iterator.next();
            if (item.type == type) {
                removingItems.add(item);
            }
        }
        queue.removeAll(removingItems);
    }

    /**
     * Returns without queuing when the data manager or its response data is missing. A timeout of
     * -1 still queues the item but starts no rotation.
     */
    public void enqueue(final Object value) {
        if (PMPDataManager.getInstance(null) == null) return;
        if (PMPDataManager.getInstance(null).getResponseData() == null) return;

        int timeout = PMPDataManager.getInstance(null).getResponseData().getPushMessageTimeout();
        final QueueItem item = QueueItem.of(value);
        if (value instanceof Promotions && ((Promotions)value).getMessageType() == 7) {
            item.hasRetailPromotion = true;
        }
        // Checks for a duplicate among queued items of the same type. Promotions match on id.
        // Notifications match on equal messages plus an equal title, or when the queued item's
        // title is null. Any two Gate items always match, so only one tip can wait at a time.
        QueueItem matchedItem = (QueueItem) CollectionUtils.find(queue, new Predicate() {

            @Override
            public boolean evaluate(Object object) {
                QueueItem existedItem = (QueueItem) object;

                if (existedItem.type == item.type) {
                    if (existedItem.type == ProximityType.Shop || existedItem.type == ProximityType.Message) {
                        Promotions value1 = (Promotions) existedItem.payload;
                        Promotions value2 = (Promotions) item.payload;

                        if (value1.getId() == value2.getId()) {
                            return true;
                        }
                    } else if (existedItem.type == ProximityType.External) {
                        PMPNotification pn1 = (PMPNotification) existedItem.payload;
                        PMPNotification pn2 = (PMPNotification) item.payload;

                        if ((pn1.getTitle() == null || pn1.getTitle().equals(pn2.getTitle())) && pn1.getMessage().equals(pn2.getMessage())) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });

        // A duplicate is dropped silently. A new item is bound at once, without crossfade, if the
        // banner is hidden, and it is queued either way, so the first timer tick rebinds it and
        // removes it.
        if (matchedItem == null) {
            if (getVisibility() != View.VISIBLE) {
                bindItem(item, false);
                setVisibility(VISIBLE);
            }
            queue.add(item);

            if (timer == null && timeout != -1) {
                startTimer(timeout);
            }
        }
    }

    private void startTimer(int timeout) {
        timer = new Timer();
        // With zero delay, showNext runs right away and then every timeout seconds; for example, a
        // timeout of 5 gives ticks at 0, 5000 and 10000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so showNext is posted back to the
                // view's thread before it touches any view.
                post(new Runnable() {

                    @Override
                    public void run() {
                        showNext();
                    }
                });
            }
        }, 0, timeout * 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts rotation when the view is re-attached with items still queued, matching the
        // cancel in onDetachedFromWindow.
        if (timer == null && queue.size() > 0 && PMPDataManager.getInstance(null) != null
                && PMPDataManager.getInstance(null).getResponseData() != null) {
            int timeout = PMPDataManager.getInstance(null).getResponseData().getPushMessageTimeout();
            if (timeout != -1) {
                startTimer(timeout);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    public void setMessageText(String text, boolean crossfade) {
        messageText.setText(text);
    }

    public boolean isTipMode() {
        return tipMode;
    }

    public void updateVisibility() {
        // Shows the banner whenever anything is queued, even if the item on screen was already
        // removed by showNext.
        setVisibility(queue.size() == 0 ? GONE : VISIBLE);
    }

    public void removeByTypeAndHide(ProximityType type) {
        removeByType(type);

        // Hides the banner only when the removal leaves the queue empty; otherwise the bound
        // content stays on screen.
        if (queue.size() == 0) {
            setVisibility(GONE);
        }
    }

    public void setPoiName(String name, boolean crossfade) {
        poiNameText.setText(name);
    }

    public int getMajorID() {
        return majorId;
    }

    public Object getPromotion() {
        return promotion;
    }

    public void setMajorID(int id) {
        this.majorId = id;
    }

    public void setProximityListener(ProximityListener listener) {
        this.listener = listener;
    }

    public void showPromotion(Promotions promotion) {
        enqueue(promotion);
    }

    public void showNotification(PMPNotification notification) {
        enqueue(notification);
    }

    /**
     * Queues a tip, such as the search-around-the-gate hint.
     */
    public void setMessage(String message) {
        enqueue(message);
    }

    /**
     * Shows the queued item of this type again, if there is one.
     */
    public void showProximityType(ProximityType type) {
        // Iterates over a copy so the queue can change meanwhile. The first match is rebound
        // without being removed.
        for (QueueItem item : new ArrayList<QueueItem>(queue)) {
            if (item.type == type) {
                bindItem(item, false);
                setVisibility(VISIBLE);
                return;
            }
        }
    }

    public void resetProximityType(ProximityType type) {
        // Same as removeByTypeAndHide.
        removeByTypeAndHide(type);
    }

    public void refresh() {
        // Same as updateVisibility.
        updateVisibility();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
