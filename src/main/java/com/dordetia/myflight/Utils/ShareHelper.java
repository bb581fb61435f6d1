/*
 * Each share method first calls sendTo, which builds a plain-text ACTION_SEND intent aimed at one
 * package and reports whether it could be started. Only when sendTo returns false does the method
 * fall back, to openUrl with a web share address or, for WeChat, to the system chooser. Email
 * skips this and sends a mailto: intent directly. Every launch goes through start, which adds the
 * flag a non-Activity context needs and turns ActivityNotFoundException into a logged false
 * instead of a crash.
 */
package com.dordetia.myflight.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a text through the chosen app: its share screen when the app is installed, otherwise the
 * service's web share page (or, for the apps without one, the system chooser).
 */
public class ShareHelper {

    private static final String FACEBOOK = "com.facebook.katana";
    private static final String WECHAT = "com.tencent.mm";
    private static final String WEIBO = "com.sina.weibo";
    private static final String TWITTER = "com.twitter.android";

    public static void shareToFacebook(Context context, String content) {
        if (!sendTo(context, FACEBOOK, content)) {
            // The u parameter gets only the first word of content that begins with "http", and
            // quote gets the whole text. When content has no such word, firstUrl returns "" and u
            // is sent empty.
            openUrl(context, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(firstUrl(content)) + "&quote=" + Uri.encode(content));
        }
    }

    public static void shareToWechat(Context context, String content) {
        if (!sendTo(context, WECHAT, content)) {
            chooser(context, content);
        }
    }

    public static void shareToWeibo(Context context, String content) {
        if (!sendTo(context, WEIBO, content)) {
            openUrl(context, "https://service.weibo.com/share/share.php?title=" + Uri.encode(content));
        }
    }

    /**
     * content has its line breaks already written as %0A for the tweet page.
     */
    public static void shareToTwitter(Context context, String content) {
        // The app gets real line breaks, so each literal %0A is turned back into "\n" for it.
        if (!sendTo(context, TWITTER, content.replace("%0A", "\n"))) {
            // Passing "%" as an allowed character keeps the existing %0A sequences from being
            // encoded a second time, so the tweet page still reads them as line breaks.
            openUrl(context, "https://twitter.com/intent/tweet?text=" + Uri.encode(content, "%"));
        }
    }

    public static void shareToEmail(Context context, String content) {
        // The mailto: URI has no address, so the mail app opens with the recipient left blank and
        // the text as the body; the result of start is ignored.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        start(context, intent);
    }

    private static boolean sendTo(Context context, String packageName, String content) {
        Intent intent = textIntent(content).setPackage(packageName);
        // If no activity in that package accepts a text/plain send, for example because the app is
        // not installed, this returns false without trying, so the caller falls back.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        return start(context, intent);
    }

    private static void chooser(Context context, String content) {
        // A null title leaves the chooser with the system's default heading.
        start(context, Intent.createChooser(textIntent(content), null));
    }

    private static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static Intent textIntent(String content) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK, and Android throws without it.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.error("ShareHelper", "no app for " + intent);
            return false;
        }
    }

    private static String firstUrl(String content) {
        // The split is on runs of whitespace, so the check is made word by word; "https" also
        // matches because it starts with "http". Empty content yields a single "" word and the
        // method returns "".
        for (String word : content.split("\\s+")) {
            if (word.startsWith("http")) {
                return word;
            }
        }
        return "";
    }
}
