package com.dordetia.myflight.Utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ObjectUtils {

    /**
     * The parameters every CMS "api/baggage" request names this device by: its push tokens, the
     * app language, the installation id and the member id (empty for a guest). Callers add their
     * own keys to the returned map.
     */
    public static Map<String, String> getDefaultParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(context));
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(context));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId);
        return params;
    }
}
