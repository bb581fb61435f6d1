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

    private static String domain(String configured, String service) {
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        String server = System.getProperty("myflight.server", "http://localhost:8089/");
        return (server.endsWith("/") ? server : server + "/") + service;
    }
}
