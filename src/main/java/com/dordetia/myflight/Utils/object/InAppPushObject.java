/*
 * Bundles an Intent with a title, content and an int type. The constructor stores all four as
 * given, and because the fields are public they can be changed afterwards.
 */
package com.dordetia.myflight.Utils.object;

import android.content.Intent;

public class InAppPushObject {
    public Intent intent;
    public String content;
    public int type;
    public String title;

    public InAppPushObject(Intent intent, String content, int type, String title) {
        this.intent = intent;
        this.content = content;
        this.type = type;
        this.title = title;
    }
}
