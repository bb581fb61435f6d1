// Stand-in for the copy of Gson shaded into the old AWS Android SDK (not served): hands on to com.google.gson.
package com.amazonaws.com.google.gson;

import java.lang.reflect.Type;

public final class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
