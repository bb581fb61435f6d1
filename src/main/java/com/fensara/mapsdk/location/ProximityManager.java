package com.fensara.mapsdk.location;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.external.ProximityCallback;
import com.fensara.mapsdk.external.ProximityMessage;
import com.zenmeria.pmpmap.PMPDataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Turns heard push beacons into proximity messages for the host app. A beacon's major selects the
 * promotions that list it in device_majors and are running now; each promotion is sent at most
 * once per push_message_timeout. While the app is in the foreground the message is for the in-app
 * bar; otherwise it is sent only with kill-app detection on, as a system notification.
 */
public class ProximityManager {
    private static ProximityManager instance;

    private boolean killAppDetectionEnabled = true;
    private final Map<Integer, Long> lastSent = new HashMap<Integer, Long>();

    public static ProximityManager getInstance() {
        if (instance == null) {
            instance = new ProximityManager();
        }
        return instance;
    }

    public static Application getApplication() {
        return PMPMapSDK.getApplication();
    }

    public static Context getContext() {
        return getApplication().getApplicationContext();
    }

    public void setKillAppDetectionEnabled(boolean enabled) {
        killAppDetectionEnabled = enabled;
    }

    /**
     * Called with the major of each push beacon heard.
     */
    public void onEnterRegion(int major, long now) {
        ProximityCallback callback = PMPMapSDK.getProximityCallback();
        ResponseData data = PMPDataManager.getInstance(null).getResponseData();
        if (callback == null || data == null || data.getPromotions() == null) {
            return;
        }
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        boolean background = state.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        if (background && !killAppDetectionEnabled) {
            return;
        }
        for (Promotions promotion : data.getPromotions()) {
            if (promotion.getDeviceMajors() == null || !promotion.getDeviceMajors().contains(major)
                    || !isRunning(promotion, now)) {
                continue;
            }
            Long sent = lastSent.get((int) promotion.getId());
            if (sent != null && now - sent < data.getPushMessageTimeout() * 1000L) {
                continue;
            }
            lastSent.put((int) promotion.getId(), now);
            promotion.setReceivedMajor(major);
            callback.onProximityEnterRegion((int) promotion.getId(), promotion.getExternalId(), background,
                    new ProximityMessage(promotion));
        }
    }

    public void onExitRegion(int major) {
        if (PMPMapSDK.getProximityCallback() != null) {
            PMPMapSDK.getProximityCallback().onProximityExitRegion(major);
        }
    }

    /**
     * start_at and end_at are UTC times such as 2019-01-31T16:00:00Z; an empty bound is open.
     */
    static boolean isRunning(Promotions promotion, long now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            if (promotion.getStartAt() != null && !promotion.getStartAt().isEmpty()
                    && format.parse(promotion.getStartAt()).getTime() > now) {
                return false;
            }
            if (promotion.getEndAt() != null && !promotion.getEndAt().isEmpty()
                    && format.parse(promotion.getEndAt()).getTime() < now) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        return true;
    }
}
