package com.dordetia.myflight.Utils;

import android.content.Context;
import android.content.Intent;

import com.dordetia.myflight.Member.TokenExpireSerivece;

/**
 * Starts and stops the member token check (TokenExpireSerivece) around a member session.
 */
public class ServiceUtils {

    public static void startTokenExpireService(Context context) {
        try {
            context.startService(new Intent(context, TokenExpireSerivece.class));
        } catch (IllegalStateException e) {
            // Android refuses to start a service while the app is in the background.
            LogUtils.error("ServiceUtils", "token check not started: " + e);
        }
    }

    public static void stopTokenExpireService(Context context) {
        context.stopService(new Intent(context, TokenExpireSerivece.class));
    }
}
