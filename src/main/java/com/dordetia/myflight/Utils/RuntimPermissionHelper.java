/*
 * Wraps runtime-permission checks: whether the device runs Android 6.0 or later, and whether a
 * permission is granted to a context.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * 运行时进行权限处理的帮助类
 */

public class RuntimPermissionHelper {

    public static boolean isGreaterThanAndroid6() {
        // This is also true on API 23 itself, not only above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查是否已授予权限
     * @param pgrantType 授权类型
     * @param pContext 上下文环境
     * @return 处理结果
     */
    public static boolean checkPermissionFromFragment(String pgrantType,Context pContext){
        // Accepts any Context, and pgrantType is a permission name. Any result other than
        // PERMISSION_GRANTED gives false.
        int check = ContextCompat.checkSelfPermission(pContext, pgrantType);
        if(check == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }
    }
}
