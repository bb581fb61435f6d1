/*
 * Loads three typefaces from assets on first use and keeps them in a static Hashtable keyed by
 * asset path, so later calls with any Context reuse the same Typeface. Each getter checks the
 * cache, creates the font on a miss and stores it. If creation throws, it returns null without
 * caching, so the next call tries again.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class IconFontHelper {

    public static final String path = "font/fontello.ttf";
    public static final String main_path = "font/Roboto_Regular.ttf";
    public static final String main_bold_path = "font/Roboto_Bold.ttf";


    /**
     * Shared by all three getters, and nothing in this class removes entries once stored.
     */
    public static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface getMainTypeFace(Context context) {
        Typeface tf = fontCache.get(main_path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), main_path);
            }
            catch (Exception e) {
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
            }
            catch (Exception e) {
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
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put(path, tf);
        }
        return tf;
    }
}
