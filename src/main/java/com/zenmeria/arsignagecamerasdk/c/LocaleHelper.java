/*
 * Resolves string resources in a language picked by a process-wide numeric code, independent of
 * the app's current configuration. getLocalizedString maps the stored code to a Locale, builds a
 * configuration context for it and reads the resource there. getSupportedLanguage separately
 * reports the device language only if it is in a fixed set, else null.
 */
package com.zenmeria.arsignagecamerasdk.c;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

public class LocaleHelper {
    /**
     * Static and shared by all callers; it starts at 1 (English) and setLanguageCode changes it
     * for every later lookup.
     */
    private static int languageCode = 1;
    
    public static int getLanguageCode() {
        return languageCode;
    }

    public static String getLocalizedString(Context context, int resId) {
		Configuration config = context.getResources().getConfiguration();
		// A copy is changed so the context's own configuration keeps its locale.
		Configuration newConfig = new Configuration(config);
		Locale locale;
		switch(languageCode) {
			case 1:
				locale = Locale.ENGLISH;
				break;
			case 2:
				locale = Locale.TRADITIONAL_CHINESE;
				break;
			case 3:
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 4:
				locale = Locale.JAPANESE;
				break;
			case 5:
				locale = Locale.KOREAN;
				break;
            case 6:
                locale = new Locale("tl", "tl_PH");
                break;
            case 7:
                locale = new Locale("in", "in_ID");
                break;
            case 8:
                locale = Locale.FRENCH;
                break;
            case 9:
                locale = new Locale("es", "es_ES");
                break;
            case 10:
                locale = new Locale("hi", "IN");
                break;
            case 11:
                locale = new Locale("th", "th_TH");
                break;
			// Codes outside 1 to 11, including 0, fall back to English.
			default:
				locale = Locale.ENGLISH;
				break;
		}
		newConfig.setLocale(locale);

		// The configuration context exists only for this lookup, so the string comes out in the
		// chosen locale without affecting other resources.
		Context configContext = context.createConfigurationContext(newConfig);
		return configContext.getResources().getString(resId);
	}

    public static void setLanguageCode(int languageCode) {
        LocaleHelper.languageCode = languageCode;
    }
    
    
    /**
     * Returns the device language code only when it is one of the six listed; anything else, such
     * as English or Chinese, yields null, which callers must handle.
     */
    public static String getSupportedLanguage() {
        String langString = Locale.getDefault().getLanguage();
        Log.d("locale_debug","checkIfOSLangIsSupportLangAndReturnCode: "+langString);
        if(langString.equals("fil"))
        {
            return langString;
        }
        else if(langString.equals("in"))
        {
            return langString;
        }
        else if(langString.equals("fr"))
        {
            return langString;
        }
        else if(langString.equals("es"))
        {
            return langString;
        }
        else if(langString.equals("hi"))
        {
            return langString;
        }
        else if(langString.equals("th"))
        {
            return langString;
        }
        else{

            return null;
        }

    }
}
