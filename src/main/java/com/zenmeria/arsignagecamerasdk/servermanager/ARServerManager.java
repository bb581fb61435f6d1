/*
 * Uploads a photo to the AR signage server for conversion and hands the parsed JSON reply to an
 * ARImageCallback. A lazily created singleton holds one Volley queue; convertImage builds form
 * parameters (a language code, a random key and its native-derived token), and
 * sendMultipartRequest wraps them with the JPEG bytes and device headers into a POST. Replies pass
 * through two listener layers: the inner one clears isRequesting and turns bytes into a string,
 * the outer one parses it with Gson. getInstance must have been given a non-null context before
 * convertImage, since requestQueue starts null.
 */
package com.zenmeria.arsignagecamerasdk.servermanager;

import com.dordetia.myflight.Utils.Environment;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zenmeria.arsignagecamerasdk.servermanager.datamodel.ARImageResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ARServerManager {

    public static final String TAG = ARServerManager.class.getSimpleName();

    /**
     * Read once at class load; the request URL is this value followed directly by the endpoint
     * name.
     */
    public static String baseUrl = Environment.DOMAIN_AR_SIGNAGE();


    private static ARServerManager instance = null;
    private RequestQueue requestQueue = null;
    private Context context;

    /**
     * Set true when a request is queued and cleared in both the success and error paths.
     */
    private boolean isRequesting = false;

    private SecureRandom sr = new SecureRandom();

    public static ARServerManager getInstance(Context context) {
        if(instance == null) {
            instance = new ARServerManager();
        }

        // Each non-null context replaces the queue with a new one; a null context keeps whatever
        // queue exists.
        if(context != null) instance.initRequestQueue(context);

        return instance;
    }

    public void convertImage(int language,byte[] imageBytes, final ARImageCallback callback){
        final Gson gson = new Gson();

        String lang = "chi";
        // These indexes differ from LocaleHelper's codes: e.g. 3 gives "tgl", and any value
        // outside 0 to 8 keeps "chi".
        switch(language){
            case 0:
                lang = "chi";
                break;
            case 1:
                lang = "jap";
                break;
            case 2:
                lang = "kor";;
                break;
            case 3:
                lang = "tgl";
                break;
            case 4:
                lang = "ind";
                break;
            case 5:
                lang = "fre";
                break;
            case 6:
                lang = "spa";
                break;
            case 7:
                lang = "hin";
                break;
            case 8:
                lang = "tha";
                break;
        }
        String url = baseUrl + "arconversion.do";

        HashMap<String, String> params = new HashMap<>();
        params.put("language", lang);

        // generate key
        String AB = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Ten characters drawn from the 62-character alphabet with SecureRandom; the key is sent
        // as-is and also turned into the token by the native getKey.
        int len = 10;
        StringBuilder sb = new StringBuilder( len );
        Random rnd = sr;
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );

        String unencodedKey = sb.toString();
        params.put("key", unencodedKey);

        String token = getKey(unencodedKey);
        params.put("token", token);

        sendMultipartRequest(url, params, imageBytes , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ARImageResponse imageResponse;
                try {
                    imageResponse = gson.fromJson(response, ARImageResponse.class);
                } catch (JsonParseException e) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess(response, imageResponse);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        });
    }

    private <T> void sendMultipartRequest(String url, final HashMap<String, String> parameters, final byte[] imageBytes,
                                          final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        isRequesting = true;

        Response.ErrorListener errorListener2 = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse");
                // Clears the flag before forwarding so the caller's error listener sees the
                // request as finished.
                isRequesting = false;

                errorListener.onErrorResponse(error);
            }
        };

        MultipartRequest multiRequest = new MultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Log.d(TAG, "onResponse!");
                isRequesting = false;

                // Decoded with the platform default charset, ignoring any charset in the response
                // headers.
                String result = new String(response.data);
                listener.onResponse(result);

            }
        }, errorListener2){
            @Override
            protected Map<String, FilePart> getFileParts() {
                // add here multipart!
                Map<String, FilePart> params = new HashMap<>();

                // The image goes under part name "fileName" with a fixed file name and JPEG type,
                // whatever the bytes hold.
                params.put("fileName", new FilePart("file_avatar.jpg", imageBytes, "image/jpeg"));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                String deviceType = Build.MODEL;
                String osVersion = Build.VERSION.RELEASE;
                headers.put("Device", ""+deviceType);
                headers.put("OSVersion", ""+osVersion);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return parameters;
            }
        };
        Cache.Entry entry = new Cache.Entry();
        entry.data = new byte[]{};
        multiRequest.setCacheEntry(entry);
        // Initial timeout of 360000 ms (six minutes) with Volley's default retry count and backoff
        // multiplier.
        multiRequest.setRetryPolicy(new DefaultRetryPolicy(360000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        multiRequest.setShouldCache(false);

        // Throws NullPointerException if no non-null context has reached initRequestQueue.
        requestQueue.add(multiRequest);
    }

    public void initRequestQueue(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Calling this needs the native library that implements it to be loaded; otherwise Java throws
     * UnsatisfiedLinkError.
     */
    public native String getKey(String info);
}
