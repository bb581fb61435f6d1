/*
 * Maps the current language code to a numeric ID: tc 2, sc 3, jp 4, kr 5 and anything else 1. It
 * passes the ID to PMPMapSDK.setLangID with the FCM token, or getBaiduUser when that token is
 * blank, plus the CoreData ids.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;

import com.fensara.mapsdk.external.PMPMapSDK;

public class LanguageUtil {
    public static void putLangToCp(Context context) {
        int lang=0;
        String strLang = LocaleManger.getCurrentLanguage(context, 0);
        if(strLang.equals("tc"))
            lang=2;
        else if(strLang.equals("sc"))
            lang=3;
        else if(strLang.equals("kr"))
            lang=5;
        else if(strLang.equals("jp"))
            lang=4;
        else
            lang=1;
        PMPMapSDK.setLangID(lang,"0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(context))? SharedPreferencesUtils.getBaiduUser(context):SharedPreferencesUtils.getFcmToken(context),"Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
    }
}
