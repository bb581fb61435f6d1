package com.dordetia.myflight.Base;

import com.bumptech.glide.request.target.ViewTarget;
import com.dordetia.myflight.Utils.CoreData;

import java.lang.reflect.Field;

/**
 * The application Robolectric runs the tests with (its "Test" + application name rule): the app's
 * HKIAApplication, which the tests create once per test rather than once per process. Each start is
 * a new process and install: Glide's view tag id, which a process may set only once, is cleared,
 * and the installation id and back-key switch a process keeps in CoreData start as in a new one.
 */
public class TestHKIAApplication extends HKIAApplication {

    @Override
    public void onCreate() {
        try {
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.setBoolean(null, false);
            Field id = ViewTarget.class.getDeclaredField("tagId");
            id.setAccessible(true);
            id.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CoreData.INSTALLATION_ID = "";
        CoreData.onBackPress = true;
        super.onCreate();
    }
}
