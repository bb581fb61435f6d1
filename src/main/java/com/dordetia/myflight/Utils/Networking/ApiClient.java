package com.dordetia.myflight.Utils.Networking;

import com.dordetia.myflight.Utils.Environment;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. Most calls pass their full URL; the calls with a fixed path
 * resolve it against the flight server's domain, so the client is rebuilt when that domain changes.
 */
public class ApiClient {

    private static Retrofit retrofit;
    private static OkHttpClient okHttpClient;

    public static synchronized Retrofit getClient() {
        String baseUrl = Environment.DOMAIN_API_FLIGHT();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
