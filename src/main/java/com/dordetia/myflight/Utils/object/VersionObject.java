/*
 * Holds app version details, hard and soft version strings and download links, plus aos_api_link
 * kept as a raw JSONObject.
 */
package com.dordetia.myflight.Utils.object;

import org.json.JSONObject;

public class VersionObject {

    public AOSV aosv;
    public JSONObject aos_api_link;

    static public class AOSV {
        public String hard_version;
        public String soft_version;
        public String link;
        public String apk_link;
        public String playstore_link;
    }

}
