/*
 * Plays the default notification sound with a short vibration. It uses one shared Ringtone that
 * startSoundRing creates on first use and that stopSoundRing halts.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.dordetia.myflight.Base.HKIAApplication;

/**
 * 播放铃声的工具类
 */

public class SoundPoolUtil {

    public static SoundPoolUtil mInstance;
    /**
     * The Ringtone is static and created once, so stopSoundRing acts on the same Ringtone that
     * startSoundRing played.
     */
    public static Ringtone ringtone;

    public static SoundPoolUtil getInstance(){
        if(mInstance == null){
            mInstance = new SoundPoolUtil();
        }
        return mInstance;
    }

    public void startSoundRing(Context pContext){
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // When no default notification sound is set, nothing plays and there is no vibration.
        if (uri == null) {
            return;
        }
        if(ringtone == null){
            ringtone = RingtoneManager.getRingtone(HKIAApplication.getInstance(), uri);
        }
        // If the ringtone is already playing, the call does nothing, so repeated calls neither
        // restart the sound nor vibrate again.
        if(ringtone != null&&!ringtone.isPlaying()){
            Vibrate(HKIAApplication.getInstance(), 500); //震动500ms
            ringtone.play();
        }
    }

    public void stopSoundRing(){
        if(ringtone != null&&ringtone.isPlaying()){
            ringtone.stop();
        }
    }

    /**
     * 震动，需要添加权限
     * <uses-permission android:name="android.permission.VIBRATE"/>
     *
     * @param context
     * @param milliseconds 毫秒
     */
    private void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
