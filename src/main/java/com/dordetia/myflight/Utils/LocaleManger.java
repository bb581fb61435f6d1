/*
 * Picks, stores and applies the app's display language. The shared state is the language string
 * kept by SharedPreferencesUtils. setInitLanguage fills that string from the system locale when it
 * is empty, or normalizes it when it is not, and then calls updateLanguageByCurrentLanguage.
 * getCurrentLanguage(Context) turns the stored string back into one of five Locales for
 * updateLanguageByCurrentLanguage and attachBaseContext. The two-argument getCurrentLanguage and
 * getSparkingLanguage reduce the same value to short or full code strings. Branches on API level
 * choose LocaleList (API 24+), setLocale with createConfigurationContext (API 17+), or the older
 * configuration field.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 语言类型切换的工具类
 * 正确设置App语言
 */

public class LocaleManger {

    /**
     * Values returned by getCurrentLanguage(Context, int): the _FULL form when pType is 1 and the
     * _SHORT form otherwise. getSparkingLanguage compares against the short forms.
     */
    public static final String TC_SHORT = "tc";//TC
    public static final String TC_FULL = "zh_TW";//TC
    public static final String SC_FULL = "zh_CN";//SC
    public static final String SC_SHORT = "sc";//SC
    public static final String EN_FULL = "en_US";//EN
    public static final String EN_SHORT = "en";//EN
    public static final String KR_FULL = "ko_KR";//KR
    public static final String KR_SHORT = "kr";//KR
    public static final String JP_FULL = "ja_JP";//JP
    public static final String JP_SHORT = "jp";//JP


    /**
     * 设置默认语言
     *
     * @param pContext
     */
    public static void setInitLanguage(Context pContext) {
        LogUtils.debug("语言","setInitLanguage:"+pContext);
        String currentLanguage = SharedPreferencesUtils.getCurrentLanguage(pContext);
        LogUtils.debug("语言","setInitLanguage-currentLanguage:"+currentLanguage);
        String strLocale;
        Locale locale;
        // An empty value means nothing is stored yet, so the system's preferred locale is mapped
        // to one of the five supported locales.
        if (TextUtils.isEmpty(currentLanguage)) {
            //没有设置过默认语言-根据系统语言设置
            LogUtils.debug("语言","setInitLanguage-currentLanguage为空");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtils.debug("语言","setInitLanguage-currentLanguage_SDK_INT>=N");
                // On API 24+ the first entry of the user's locale list is the preferred one; older
                // releases expose only a single locale field.
                locale = pContext.getResources().getConfiguration().getLocales().get(0);
                LogUtils.debug("语言","setInitLanguage-currentLanguage_locale-c:"+locale.getCountry());
                LogUtils.debug("语言","setInitLanguage-currentLanguage_locale-l:"+locale.getLanguage());
                LogUtils.debug("语言","setInitLanguage-currentLanguage_locale-l.toString:"+locale.toString());
            } else {
                locale = pContext.getResources().getConfiguration().locale;
                LogUtils.debug("语言","setInitLanguage-currentLanguage_locale:"+locale.toString());
            }
            // Builds a string such as "zh-HK" from language and country so the checks below can
            // use substring tests.
            String lang = locale.getLanguage() + "-" + locale.getCountry();
            LogUtils.debug("语言","setInitLanguage-currentLanguage_lang:"+lang);
            // CN is tested first. HK is matched on locale.toString(), such as "zh_HK", which ends
            // in traditional Chinese. A system locale of fr_FR matches nothing and falls to
            // Locale.ENGLISH, whose string is "en".
            if (lang.contains("CN")) {
                strLocale = Locale.SIMPLIFIED_CHINESE.toString();
            } else if (lang.contains("TW")||locale.toString().contains("HK")) {
                strLocale = Locale.TRADITIONAL_CHINESE.toString();
            } else if (lang.contains("KR")) {
                strLocale = Locale.KOREA.toString();
            } else if (lang.contains("JP")) {
                strLocale = Locale.JAPAN.toString();
            } else {
                strLocale = Locale.ENGLISH.toString();
            }
        } else {
            //根据记忆设置默认语言
            LogUtils.debug("语言","setInitLanguage-currentLanguage不为空");
            // Normalizes the stored value case-insensitively, so "ZH_cn" becomes "zh_CN". Anything
            // else, such as "fr_FR", is rewritten as "en". After this method the stored value is
            // therefore one of the five locale strings.
            if (currentLanguage.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString())) {
                strLocale = Locale.SIMPLIFIED_CHINESE.toString();
            } else if (currentLanguage.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString())) {
                strLocale = Locale.TRADITIONAL_CHINESE.toString();
            } else if (currentLanguage.equalsIgnoreCase(Locale.KOREA.toString())) {
                strLocale = Locale.KOREA.toString();
            } else if (currentLanguage.equalsIgnoreCase(Locale.JAPAN.toString())) {
                strLocale = Locale.JAPAN.toString();
            } else {
                strLocale = Locale.ENGLISH.toString();
            }
        }
        LogUtils.debug("语言","setInitLanguage-currentLanguage_strLocale:"+strLocale);
        // Saving first matters, because updateLanguageByCurrentLanguage reads the language back
        // from preferences rather than taking it as an argument.
        SharedPreferencesUtils.setCurrentLanguage(pContext, strLocale);
        // The returned Context is discarded. Below API 17 the call has already updated this
        // context's resources in place.
        updateLanguageByCurrentLanguage(pContext);
    }

    /**
     * 更新语言
     *
     * @param pContext
     * @return
     */
    public static Context updateLanguageByCurrentLanguage(Context pContext) {
        LogUtils.debug("语言","updateLanguageByCurrentLanguage:"+pContext);
        // This is one of the five supported locales, taken from the stored value or, when nothing
        // is stored, from the system locale.
        Locale locale = getCurrentLanguage(pContext);
        LogUtils.debug("语言","updateLanguageByCurrentLanguage-c:"+locale.getCountry());
        LogUtils.debug("语言","updateLanguageByCurrentLanguage-l:"+locale.getLanguage());
        LogUtils.debug("语言","updateLanguageByCurrentLanguage-l.toString:"+locale.toString());
        // The Configuration comes from this context's resources and is edited directly before it
        // is used.
        Configuration configuration = pContext.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LogUtils.debug("语言","updateLanguageByCurrentLanguage-SDK_INT>=JELLY_BEAN_MR1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtils.debug("语言","updateLanguageByCurrentLanguage-SDK_INT>=N");
                // A single-entry list makes the chosen locale the only preference, both
                // process-wide through setDefault and in the configuration.
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                for (int i = 0; i < LocaleList.getDefault().size(); i++) {
                    LogUtils.debug("语言","updateLanguageByCurrentLanguage:list-c:"+LocaleList.getDefault().get(i).getCountry());
                    LogUtils.debug("语言","updateLanguageByCurrentLanguage:list-l:"+LocaleList.getDefault().get(i).getLanguage());
                }
            } else {
                LogUtils.debug("语言","updateLanguageByCurrentLanguage-SDK_INT<N");
                configuration.setLocale(locale);
                Locale.setDefault(locale);
                LogUtils.debug("语言","updateLanguageByCurrentLanguage:default-c:"+ Locale.getDefault().getCountry());
                LogUtils.debug("语言","updateLanguageByCurrentLanguage:default-l:"+Locale.getDefault().getLanguage());
            }
        } else {
            // Below API 17 only the public locale field exists, and this path does not call
            // Locale.setDefault.
            configuration.locale = locale;
        }
        // On API 17+ the configuration is carried by a new Context, so callers must use the
        // returned value. Below that, the same Context is returned with its resources updated in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return pContext.createConfigurationContext(configuration);
        } else {
            pContext.getResources().updateConfiguration(configuration, pContext.getResources().getDisplayMetrics());
            return pContext;
        }
    }

    /**
     * Switches to pLocale at once: stored as the app language when persist is set, and applied to
     * this context's resources, so a screen the caller rebuilds shows it.
     */
    public static void updateLanguage(Context pContext, Locale pLocale, boolean persist) {
        // Stores pLocale.toString() as given, without the normalization that setInitLanguage
        // applies. For example, persisting Locale.FRANCE stores "fr_FR", which getCurrentLanguage
        // later reads back as English.
        if (persist) {
            SharedPreferencesUtils.setCurrentLanguage(pContext, pLocale.toString());
        }
        Locale.setDefault(pLocale);
        Configuration configuration = pContext.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(pLocale);
        } else {
            configuration.locale = pLocale;
        }
        // Uses updateConfiguration on every API level instead of creating a new Context, so the
        // change lands on this context's existing Resources.
        pContext.getResources().updateConfiguration(configuration, pContext.getResources().getDisplayMetrics());
    }

    /**
     * 判断已保存的语言是否与给定语言相同
     *
     * @param pContext
     * @param pLocale  要比较的语言标识
     * @return 是否相同
     */
    public static boolean checkIsSameLanguage(Context pContext, Locale pLocale) {
        String currentLanguage = SharedPreferencesUtils.getCurrentLanguage(pContext);
        // A missing stored value counts as different. The comparison is case-insensitive against
        // Locale.toString(): stored "zh_CN" matches Locale.SIMPLIFIED_CHINESE but not
        // Locale.CHINESE, whose string is "zh".
        if (TextUtils.isEmpty(currentLanguage)) {
            return false;
        } else {
            return currentLanguage.equalsIgnoreCase(pLocale.toString());
        }
    }

    /**
     * 获取当前语言
     *
     * @param pContext
     * @param pType 1 返回完整语言代码，其他返回简写
     * @return
     */
    public static String getCurrentLanguage(Context pContext, int pType) {
        // There is no empty check here; an empty stored string matches none of the tests and
        // yields the English code.
        String currentLanguage = SharedPreferencesUtils.getCurrentLanguage(pContext);
        // TW and HK are tested before CN, all as substring matches. Stored "zh_TW" gives "zh_TW"
        // with pType 1 and "tc" otherwise; "ko_KR" gives "ko_KR" or "kr".
        if (currentLanguage.contains("TW")||currentLanguage.contains("HK")) {
            if (pType == 1) {
                return TC_FULL;
            } else {
                return TC_SHORT;
            }
        } else if (currentLanguage.contains("CN")) {
            if (pType == 1) {
                return SC_FULL;
            } else {
                return SC_SHORT;
            }
        } else if (currentLanguage.contains("KR")) {
            if (pType == 1) {
                return KR_FULL;
            } else {
                return KR_SHORT;
            }
        } else if (currentLanguage.contains("JP")) {
            if (pType == 1) {
                return JP_FULL;
            } else {
                return JP_SHORT;
            }
        } else {
            if (pType == 1) {
                return EN_FULL;
            } else {
                return EN_SHORT;
            }
        }
    }

    /**
     * 获取当前语言
     *
     * @param pContext 上下文
     * @return 返回当前语言
     */
    public static Locale getCurrentLanguage(Context pContext) {
        LogUtils.debug("语言", "getCurrentLanguage:" + pContext);
        Locale returnLocale;
        String currentLanguage = SharedPreferencesUtils.getCurrentLanguage(pContext);
        LogUtils.debug("语言", "getCurrentLanguage-currentLanguage:" + currentLanguage);
        // Uses the same system-locale mapping as setInitLanguage, but the result is only returned,
        // not saved. Later calls repeat the lookup until a value is stored.
        if (TextUtils.isEmpty(currentLanguage)) {
            //没有设置过默认语言-根据系统语言设置
            LogUtils.debug("语言", "getCurrentLanguage-currentLanguage为空");
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtils.debug("语言", "getCurrentLanguage-SDK_INT>=N");
                locale = pContext.getResources().getConfiguration().getLocales().get(0);
            } else {
                LogUtils.debug("语言", "getCurrentLanguage-SDK_INT<N");
                locale = pContext.getResources().getConfiguration().locale;
            }
            LogUtils.debug("语言", "getCurrentLanguage-locale:" + locale);
            String lang = locale.getLanguage() + "-" + locale.getCountry();
            LogUtils.debug("语言", "getCurrentLanguage-lang:" + lang);
            if (lang.contains("CN")) {
                returnLocale = Locale.SIMPLIFIED_CHINESE;
            } else if (lang.contains("TW")||locale.toString().contains("HK")) {
                returnLocale = Locale.TRADITIONAL_CHINESE;
            } else if (lang.contains("KR")) {
                returnLocale = Locale.KOREA;
            } else if (lang.contains("JP")) {
                returnLocale = Locale.JAPAN;
            } else {
                returnLocale = Locale.ENGLISH;
            }
            LogUtils.debug("语言", "getCurrentLanguage-locale:" + returnLocale);
        } else {
            //根据记忆设置默认语言
            LogUtils.debug("语言", "getCurrentLanguage-currentLanguage不为空");
            // Uses the same substring tests and order as the two-argument overload, so both agree
            // for any non-empty stored string. For example, stored "en" or "fr_FR" maps to
            // Locale.ENGLISH.
            if (currentLanguage.contains("TW")||currentLanguage.contains("HK")) {
                returnLocale = Locale.TRADITIONAL_CHINESE;
            } else if (currentLanguage.contains("CN")) {
                returnLocale = Locale.SIMPLIFIED_CHINESE;
            } else if (currentLanguage.contains("KR")) {
                returnLocale = Locale.KOREA;
            } else if (currentLanguage.contains("JP")) {
                returnLocale = Locale.JAPAN;
            } else {
                returnLocale = Locale.ENGLISH;
            }
            LogUtils.debug("语言", "getCurrentLanguage-locale:" + returnLocale);
        }
        LogUtils.debug("语言", "getCurrentLanguage-returnLocale:" + returnLocale);
        return returnLocale;
    }


    /**
     * Sparking使用的是这些语言代码
     * @param pContext
     * @return
     */
    public static String getSparkingLanguage(Context pContext){
        // Works through the short codes: stored "zh_TW" becomes "tc" and then "zh_tw", and "ja_JP"
        // becomes "jp" and then "ja". Any other short code, including "en", ends at "en".
        String currentLanguage = getCurrentLanguage(pContext, 0);
        if(currentLanguage.equals(TC_SHORT)){
            return "zh_tw";
        }else if(currentLanguage.equals(SC_SHORT)){
            return "zh_cn";
        }else if(currentLanguage.equals(JP_SHORT)){
            return "ja";
        }else if(currentLanguage.equals(KR_SHORT)){
            return "ko";
        }
        return "en";
    }

    /**
     * API 17 及以上返回按当前语言更新后的 Context
     * @param pContext
     * @return
     */
    public static Context attachBaseContext(final Context pContext) {
        LogUtils.debug("语言","attachBaseContext");
        // Below API 17 there is no createConfigurationContext, so the context is returned
        // unchanged and no language is applied here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LogUtils.debug("语言","attachBaseContext:SDK_INT>=JELLY_BEAN_MR1");
            // Resolves the language as updateLanguageByCurrentLanguage does, then builds a Context
            // whose resources use that language.
            return updateResources(pContext, getCurrentLanguage(pContext));
        }
        LogUtils.debug("语言","attachBaseContext:SDK_INT<JELLY_BEAN_MR1");
        return pContext;
    }

    /**
     * 按指定语言创建新的配置 Context
     * @param pContext
     * @param locale
     * @return
     */
    private static Context updateResources(Context pContext, Locale locale) {
        // Only called from the API 17+ branch of attachBaseContext. That is why the else path can
        // use setLocale and createConfigurationContext without its own version check.
        Configuration configuration = pContext.getResources().getConfiguration();
        LogUtils.debug("语言","updateResources-c:"+pContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtils.debug("语言","updateResource:SDK_INT>=N");
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            for (int i = 0; i < LocaleList.getDefault().size(); i++) {
                LogUtils.debug("语言","updateResources:list-c:"+LocaleList.getDefault().get(i).getCountry());
                LogUtils.debug("语言","updateResources:list-l:"+LocaleList.getDefault().get(i).getLanguage());
            }
            configuration.setLocales(localeList);
        } else {
            LogUtils.debug("语言","updateResources:SDK_INT<N");
            configuration.setLocale(locale);
            Locale.setDefault(locale);
        }
        return pContext.createConfigurationContext(configuration);
    }

}
