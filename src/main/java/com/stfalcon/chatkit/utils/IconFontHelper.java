/*
 * Loads three typefaces from the app's assets and keeps them in one shared static table keyed by
 * asset path, so each font file is read once per process. On a miss each getter creates the
 * typeface, stores it and returns it. A failed load returns null and stores nothing, so the next
 * call tries again.
 */
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * This class helps display icon font.
 */

public class IconFontHelper {
    public static final String path = "font/fontello.ttf";
    public static final String main_path = "font/Roboto_Regular.ttf";
    public static final String main_bold_path = "font/Roboto_Bold.ttf";
    /**
     * Hashtable locks each get and put, but the lookup and the store are separate steps; two first
     * calls at once may both load a font, and the later put wins.
     */
    public static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface getMainTypeFace(Context context) {
        Typeface tf = fontCache.get(main_path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), main_path);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(main_path, tf);
        }
        return tf;
    }

    public static Typeface getMainBoldTypeFace(Context context) {
        Typeface tf = fontCache.get(main_bold_path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), main_bold_path);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(main_bold_path, tf);
        }
        return tf;
    }

    public static Typeface getTypeFace(Context context) {
        Typeface tf = fontCache.get(path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(path, tf);
        }
        return tf;
    }
}
