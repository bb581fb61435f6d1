/*
 * Holds permission name strings as constants, grouped in the nested permission class.
 */
package com.dordetia.myflight;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String BIND_REMOTEVIEWS = "android.permission.BIND_REMOTEVIEWS";
        public static final java.lang.String C2D_MESSAGE = "com.dordetia.myflight.permission.C2D_MESSAGE";
        public static final java.lang.String myflight = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.hkia.myflight";
    }
}
