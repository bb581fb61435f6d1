package com.dordetia.myflight.Base;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, oldest first. Each _AbstractActivity adds itself when created and
 * removes itself when destroyed, so the last entry is the screen on top.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<_AbstractActivity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    synchronized void addActivity(_AbstractActivity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    synchronized void removeActivity(_AbstractActivity activity) {
        activities.remove(activity);
    }

    /**
     * The screen on top, or null when no screen is open.
     */
    public synchronized _AbstractActivity getCurActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every open screen.
     */
    public void clear() {
        for (_AbstractActivity activity : snapshot()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open screen but MainActivity, which hosts every fragment screen and then shows.
     */
    public void clearAllWithoudMainActivity() {
        for (_AbstractActivity activity : snapshot()) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    private synchronized List<_AbstractActivity> snapshot() {
        return new ArrayList<>(activities);
    }
}
