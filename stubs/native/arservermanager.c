/*
 * Stand-in for libarservermanager, the AR signage camera's native helper. getKey signs the random
 * request key for the translation server (an FNV-1a hash of the key under the signage salt, the
 * same the stub server checks). vaildImage tells whether a preview frame has enough contrast to
 * hold a sign: the spread of its luminance, sampled on a grid.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdint.h>

static const char SALT[] = "pmp-signage";

JNIEXPORT jstring JNICALL Java_com_zenmeria_arsignagecamerasdk_servermanager_ARServerManager_getKey(JNIEnv *env, jobject thiz, jstring info) {
    const char *key = (*env)->GetStringUTFChars(env, info, NULL);
    uint64_t h = 14695981039346656037ULL;
    for (const char *p = SALT; *p; p++) { h ^= (unsigned char) *p; h *= 1099511628211ULL; }
    for (const char *p = key; *p; p++) { h ^= (unsigned char) *p; h *= 1099511628211ULL; }
    (*env)->ReleaseStringUTFChars(env, info, key);
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jboolean JNICALL Java_com_zenmeria_arsignagecamerasdk_ARSignageTranslationFragment_vaildImage(JNIEnv *env, jobject thiz, jobject bitmap) {
    if (!bitmap) return JNI_FALSE;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jmethodID getPixel = (*env)->GetMethodID(env, cls, "getPixel", "(II)I");
    if (w <= 0 || h <= 0) return JNI_FALSE;
    double sum = 0, sum2 = 0;
    int n = 0;
    for (int gy = 1; gy < 16; gy++) {
        for (int gx = 1; gx < 16; gx++) {
            jint c = (*env)->CallIntMethod(env, bitmap, getPixel, gx * w / 16, gy * h / 16);
            double l = 0.299 * ((c >> 16) & 0xff) + 0.587 * ((c >> 8) & 0xff) + 0.114 * (c & 0xff);
            sum += l; sum2 += l * l; n++;
        }
    }
    double mean = sum / n, sd = sqrt(sum2 / n - mean * mean);
    return sd > 24 ? JNI_TRUE : JNI_FALSE;
}
