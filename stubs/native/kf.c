/*
 * Stand-in for libKF, the positioning smoother behind KF: a constant-position Kalman filter over
 * the latitude and longitude of successive fixes. init sets the state to a fix; tracking folds a
 * new fix in, weighted by its accuracy, and returns a copy of it at the filtered position.
 */
#include <jni.h>

static double lat, lng, variance = -1;

static double get(JNIEnv *env, jobject loc, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, loc);
    return (*env)->CallDoubleMethod(env, loc, (*env)->GetMethodID(env, cls, name, "()D"));
}

static double accuracy(JNIEnv *env, jobject loc) {
    jclass cls = (*env)->GetObjectClass(env, loc);
    float a = (*env)->CallFloatMethod(env, loc, (*env)->GetMethodID(env, cls, "getAccuracy", "()F"));
    return a > 1 ? a : 1;
}

JNIEXPORT void JNICALL Java_com_fensara_mapsdk_location_Trilateration_KF_init(JNIEnv *env, jclass cls, jobject loc) {
    lat = get(env, loc, "getLatitude");
    lng = get(env, loc, "getLongitude");
    double a = accuracy(env, loc);
    variance = a * a;
}

JNIEXPORT jobject JNICALL Java_com_fensara_mapsdk_location_Trilateration_KF_tracking(JNIEnv *env, jclass kf, jobject loc) {
    double a = accuracy(env, loc), measured = a * a;
    if (variance < 0) {
        Java_com_fensara_mapsdk_location_Trilateration_KF_init(env, kf, loc);
    } else {
        double gain = variance / (variance + measured);
        lat += gain * (get(env, loc, "getLatitude") - lat);
        lng += gain * (get(env, loc, "getLongitude") - lng);
        variance = (1 - gain) * variance;
    }
    jclass cls = (*env)->GetObjectClass(env, loc);
    jobject out = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Landroid/location/Location;)V"), loc);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, cls, "setLatitude", "(D)V"), lat);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, cls, "setLongitude", "(D)V"), lng);
    return out;
}
