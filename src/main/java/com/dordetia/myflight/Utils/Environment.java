package com.dordetia.myflight.Utils;

import android.text.TextUtils;

/**
 * The servers' base URLs. SplashActivity fills the fields from the link configuration the flight
 * server returns with the version check; until then each domain is the server named by the system
 * property "myflight.server" (default http://localhost:8089/) followed by the service's own path.
 */
public class Environment {

    public static String flightApi;
    public static String sparking;
    public static String cmsApi;
    public static String push;
    public static String chatbot;
    public static String member;

    public static String DOMAIN_API_FLIGHT() {
        return domain(flightApi, "flight/");
    }

    public static String DOMAIN_API_SPARKING() {
        return domain(sparking, "sparking/");
    }

    public static String DOMAIN_API_CMS() {
        return domain(cmsApi, "cms/");
    }

    public static String DOMAIN_API_PUSH() {
        return domain(push, "push/");
    }

    public static String DOMAIN_CHATBOT_API() {
        return domain(chatbot, "chatbot/");
    }

    public static String DOMAIN_API_MEMBER() {
        return domain(member, "member/");
    }

    /** The map SDK's CMS (maps, tags, add-ons, queue times, zones, brands, art and culture). */
    public static String DOMAIN_MAP_CMS() {
        return domain(null, "mapcms/");
    }

    /** The map SDK's location cloud (push tokens, saved flights, user locations). */
    public static String DOMAIN_MAP_LOCATION() {
        return domain(null, "location/");
    }

    /** The AR signage translation server. */
    public static String DOMAIN_AR_SIGNAGE() {
        return domain(null, "signage/");
    }

    /** The loyalty gateway of the coupons (hk.com.pelvovio.loyaltysdk). */
    public static String DOMAIN_API_LOYALTY() {
        return domain(null, "loyalty/");
    }

    private static String domain(String configured, String service) {
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        String server = System.getProperty("myflight.server", "http://localhost:8089/");
        return (server.endsWith("/") ? server : server + "/") + service;
    }
}
