/*
 * Talks to a remote map-location service by HTTP POST through one shared Volley queue, to register
 * a push token, save the user's position, and save, fetch, delete, migrate or update a user's
 * flight. createInstance must run first, because it alone creates the single instance and its
 * request queue and supplies the context that preference reads go through. The stored preferences
 * "MtelUserId" and "MtelPushToken" are shared state: fetchSavedFlight and saveUserLocation send
 * nothing while the token is empty, and saveUserFlight registers and stores both values when
 * either is missing. Asynchronous methods report through a notifier's didSuccess or didFailure,
 * blocking ones wait on a RequestFuture for up to 30 seconds, and every reply counts as success
 * only when its decoded error code is 0.
 */
package com.fensara.mapsdk.cms;

import com.dordetia.myflight.Utils.Environment;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.fensara.mapsdk.cms.model.EnableMonitoringResponse;
import com.fensara.mapsdk.cms.model.PMPProximityServerManagerNotifier;
import com.fensara.mapsdk.cms.model.SaveUserFlightResponse;
import com.fensara.mapsdk.cms.model.SaveUserLocationResponse;
import com.fensara.mapsdk.cms.model.SaveUserTokenResult;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.utils.MapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UserCloudClient {

    public static final String TAG = "b";
    /**
     * The single shared object; it stays null until createInstance runs.
     */
    private static UserCloudClient instance = null;
    /**
     * Read once when the class loads; each method appends its endpoint name straight after it with
     * no separator, so the value must already end where a path segment can begin.
     */
    private static String baseUrl = Environment.DOMAIN_MAP_LOCATION();

    /**
     * Used only to reach the preferences through MapUtils, so preference reads need a context set
     * by createInstance or setContext first.
     */
    private Context context = null;
    /**
     * Created once in createInstance and shared by every request this class sends.
     */
    private RequestQueue requestQueue = null;
    /**
     * Last location reply whose error code was 0; a failed save leaves the previous reply in
     * place.
     */
    private SaveUserLocationResponse locationResponse = null;
    /**
     * Last flight reply whose error code was 0; a non-zero code resets it to null, while a network
     * error or a parse exception leaves it unchanged.
     */
    private SaveUserFlightResponse flightResponse = null;


    /**
     * An object made here directly has no request queue, so only the one built by createInstance
     * can send requests.
     */
    public UserCloudClient() {
    }

    /**
     * Returns null until createInstance has been called at least once.
     */
    public static UserCloudClient getInstance() {
        return instance;
    }

    /**
     * Shared by saveUserToken and saveUserTokenBlocking so both send the same query; values are
     * joined in as given, so a language of 2 appears as "&language=2", and the millisecond
     * clientTimestamp makes each built URL different.
     */
    private String buildSaveUserTokenUrl(String mtelUserId, String pushToken, int language, String deviceId, String externalUserId) {
        String url = baseUrl + "saveUserToken";
        String paramString = "?mtelUserId=" + mtelUserId
                + "&pushToken=" + pushToken
                + "&language=" + language
                + "&deviceId=" + deviceId
                + "&externalUserId=" + externalUserId;
        String requestUrl = url + paramString + "&platform=android&clientTimestamp=" + System.currentTimeMillis();
        return requestUrl;
    }


    /**
     * The queue is built only on the first call, with that call's context; later calls keep the
     * same queue and only replace the stored context, and only when the new one is non-null.
     */
    public static UserCloudClient createInstance(Context context) {
        if (instance == null) {
            instance = new UserCloudClient();
            instance.requestQueue = Volley.newRequestQueue(context);
        }

        if (context != null) {
            instance.setContext(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Reads the stored user id and token and, when the token is null or empty, returns without
     * sending anything and without calling the notifier.
     */
    public void fetchSavedFlight(final PMPProximityServerManagerNotifier notifier) {
        String mtelUserId = MapUtils.getPreferences(context).getString("MtelUserId", null);
        String mtelPushToken = MapUtils.getPreferences(context).getString("MtelPushToken", null);

        if (!TextUtils.isEmpty(mtelPushToken)) {

            String url = baseUrl + "getUserSavedFlight";
            String paramString = "?mtelUserId=" + mtelUserId +
                    "&pushToken=" + mtelPushToken;
            String requestUrl = url + paramString + "&platform=android&clientTimestamp=" + System.currentTimeMillis();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Gson gson = new Gson();
                                SaveUserFlightResponse flightRes = gson.fromJson(response, SaveUserFlightResponse.class);
                                // Appending "" lets the code be parsed whether the model holds it
                                // as a number or as text. A missing code becomes "null", which
                                // throws and lands in the catch, where didFailure is called.
                                if (Integer.parseInt(flightRes.getErrorCode() + "") == 0) {
                                    flightResponse = flightRes;
                                    if (notifier != null) {
                                        notifier.didSuccess(flightRes);
                                    }
                                } else {
                                    flightResponse = null;
                                    if (notifier != null) {
                                        notifier.didFailure();
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                if (notifier != null) {
                                    notifier.didFailure();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network and HTTP errors are logged and reported to the notifier through
                // didFailure.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse");
                    if (notifier != null) {
                        notifier.didFailure();
                    }
                }
            });
            // First attempt waits 10 seconds; one retry follows, and the backoff multiplier of 1
            // adds the current timeout to itself, so the retry waits 20 seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1));
            // Turns off Volley's response cache so each call reaches the server instead of reusing
            // an earlier reply.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);

        }

    }


    /**
     * The timestamp suffix is captured before the preferences are read, and as in fetchSavedFlight
     * an empty stored token means no request and no notifier call.
     */
    public void saveUserLocation(String areaUID, int x, int y, String floor, final PMPProximityServerManagerNotifier notifier) {
        final String systemTimeStamp = "&platform=android&clientTimestamp=" + System.currentTimeMillis();
        String mtelUserId = MapUtils.getPreferences(context).getString("MtelUserId", null);
        String mtelPushToken = MapUtils.getPreferences(context).getString("MtelPushToken", null);

        if (!TextUtils.isEmpty(mtelPushToken)) {

            String url = baseUrl + "saveUserCurrentLocation";
            // The areaUID argument is sent under the parameter name AAZoneId, alongside the map
            // coordinates and floor.
            String paramString = "?mtelUserId=" + mtelUserId +
                    "&pushToken=" + mtelPushToken +
                    "&AAZoneId=" + areaUID +
                    "&x=" + x +
                    "&y=" + y +
                    "&floor=" + floor;
            String requestUrl = url + paramString + systemTimeStamp;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Gson gson = new Gson();
                                SaveUserLocationResponse locationRes = gson.fromJson(response, SaveUserLocationResponse.class);
                                if (Integer.parseInt(locationRes.getErrorCode() + "") == 0) {

                                    // Only a zero code updates the kept reply; unlike
                                    // fetchSavedFlight, a non-zero code does not clear the earlier
                                    // one.
                                    locationResponse = locationRes;
                                    if (notifier != null) {
                                        notifier.didSuccess(locationRes);
                                    }
                                } else {

                                    if (notifier != null) {
                                        notifier.didFailure();
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                if (notifier != null) {
                                    notifier.didFailure();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse");
                    if (notifier != null) {
                        notifier.didFailure();
                    }
                }
            });
            // A 20-second first attempt and one retry at 40 seconds, since the multiplier of 1
            // doubles the timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);

        }
    }


    /**
     * Takes the user id and token from its arguments rather than from preferences and does not
     * store them; an empty token ends the call through didFailure before any request is queued.
     */
    public void saveUserToken(String mtelUserId, String pushToken, int language, String deviceId, String externalUserId, final PMPProximityServerManagerNotifier notifier) {

        if (TextUtils.isEmpty(pushToken)) {
            notifier.didFailure();
            return;
        }

        String requestUrl = buildSaveUserTokenUrl(mtelUserId, pushToken, language, deviceId, externalUserId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            SaveUserTokenResult saveUserTokenResult = gson.fromJson(response, SaveUserTokenResult.class);
                            if (Integer.parseInt(saveUserTokenResult.getErrorCode() + "") == 0) {
                                if (notifier != null) {
                                    notifier.didSuccess(saveUserTokenResult);
                                }
                            } else {
                                if (notifier != null) {
                                    notifier.didFailure();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                            if (notifier != null) {
                                notifier.didFailure();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse");
                if (notifier != null) {
                    notifier.didFailure();
                }
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    /**
     * Same request as saveUserToken, but the caller's thread waits for the answer, so it must not
     * run on Android's main thread, where Volley delivers responses by default and the wait could
     * only end by timeout.
     */
    public boolean saveUserTokenBlocking(String mtelUserId, String pushToken, int language, String deviceId, String externalUserId) {
        if (TextUtils.isEmpty(pushToken)) {
            return false;
        }

        String requestUrl = buildSaveUserTokenUrl(mtelUserId, pushToken, language, deviceId, externalUserId);

        RequestFuture<String> future = RequestFuture.newFuture();
        // The future serves as both success and error listener, so get either returns the body or
        // throws an ExecutionException carrying the Volley error.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, future, future);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

        try {
            // The 30-second limit is shorter than a 20-second attempt plus a 40-second retry, so a
            // slow retry ends here as a TimeoutException and the method returns false.
            String response = future.get(30, TimeUnit.SECONDS);
            try {
                Gson gson = new Gson();
                SaveUserTokenResult saveUserTokenResult = gson.fromJson(response, SaveUserTokenResult.class);
                if (Integer.parseInt(saveUserTokenResult.getErrorCode() + "") == 0) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that get cleared, so code further up the thread still
            // sees the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        // Reached for a non-zero code, an unparsable reply, a network error, a timeout or an
        // interruption.
        return false;
    }

    /**
     * Blocking; it needs no stored preferences, names the user only by token, device id and
     * external id, and reads the reply as EnableMonitoringResponse just for its error code.
     */
    public boolean deleteUserFlight(String pushToken, String deviceId, String externalUserId) {
        String url = baseUrl + "deleteUserFlight?platform=android&pushToken=" + pushToken +
                "&deviceId=" + deviceId + "&externalUserId=" + externalUserId;

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, future, future);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

        try {
            String response = future.get(30, TimeUnit.SECONDS);
            try {
                Gson gson = new Gson();
                EnableMonitoringResponse res = gson.fromJson(response, EnableMonitoringResponse.class);
                if (Integer.parseInt(res.getErrorCode() + "") == 0) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Blocking and therefore off the main thread; it makes sure a token is registered, converts
     * the flight's date and time to a timestamp, then posts the flight and returns true only on a
     * zero error code.
     */
    public boolean saveUserFlight(String mtelUserId, String pushToken, String mtelRecordId, String flightNoSearch, String flightNoDisplay, String flightDate, String flightTime,
                                  String isArrival, int enable, String gid, String deviceId, String externalUserId) {

        String savedMtelUserId = MapUtils.getPreferences(context).getString("MtelUserId", null);
        String savedMtelPushToken = MapUtils.getPreferences(context).getString("MtelPushToken", null);

        // Either stored value missing triggers registration; when both exist, the URL below still
        // uses the mtelUserId and pushToken arguments, not the stored ones.
        if (savedMtelUserId == null || savedMtelPushToken == null) {
            // the token has to be registered before a flight can be saved
            if (!saveUserTokenBlocking(mtelUserId, pushToken, PMPMapSDK.getLangID(), deviceId, externalUserId)) {
                return false;
            }

            // Both values are stored only after the server accepted the token, so a failed
            // registration is attempted again on the next call.
            SharedPreferences settings = MapUtils.getPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("MtelUserId", mtelUserId);
            editor.putString("MtelPushToken", pushToken);
            editor.commit();
        }


        // The date and time arguments are joined with one space and must match the "yyyy-MM-dd
        // HH:mm" pattern below, or parsing fails and the method returns false before any request
        // is sent.
        String flightTimeString = flightDate + " " + flightTime;
        String query = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The wall time is read in the Hong Kong zone, UTC+8, so 08:00 there is 00:00 UTC and the
        // result is 28,800,000 ms smaller than the same digits read as UTC.
        format.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        // The zero is only a starting value; every path that reaches the URL has replaced it with
        // the parsed time.
        long timestamp = 0;
        try {
            Date date = format.parse(flightTimeString);
            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        try {
            query = "{\"gid\":\"" + gid + "\",\"recordId\":\"" + mtelRecordId + "\",\"flightNo\":\"" + flightNoDisplay + "\",\"isArrival\":\"" + isArrival + "\"}";
            // The whole JSON object is encoded as one value so its braces, quotes and colons stay
            // inside the extra parameter instead of splitting the query.
            query = URLEncoder.encode(query, "UTF-8");

            flightNoSearch = URLEncoder.encode(flightNoSearch, "UTF-8");
            flightNoDisplay = URLEncoder.encode(flightNoDisplay, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = baseUrl + "saveUserFlight";
        String paramString = "?mtelUserId=" + mtelUserId +
                "&pushToken=" + pushToken +
                "&deviceId=" + deviceId +
                "&externalUserId=" + externalUserId +
                "&mtelRecordId=" + mtelRecordId +
                "&flightNo=" + flightNoSearch +
                "&flightDate=" + timestamp +
                "&isArrival=" + isArrival +
                "&enable=" + enable +
                "&extra=" + query;

        String requestUrl = url + paramString + "&platform=android&clientTimestamp=" + System.currentTimeMillis();

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, future, future);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

        try {
            String response = future.get(30, TimeUnit.SECONDS);
            try {
                Gson gson = new Gson();
                EnableMonitoringResponse res = gson.fromJson(response, EnableMonitoringResponse.class);
                // The reply is read as EnableMonitoringResponse only for its error code, the same
                // check used by the other blocking calls.
                if (Integer.parseInt(res.getErrorCode() + "") == 0) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Null until a saveUserLocation reply with error code 0 has arrived.
     */
    public SaveUserLocationResponse getLocationResponse() {
        return locationResponse;
    }

    /**
     * Blocking, with the same query shape and result rules as deleteUserFlight but sent to the
     * migrateUserFlight endpoint, and it logs each call.
     */
    public boolean migrateUserFlight(String pushToken, String deviceId, String externalUserId) {
        String url = baseUrl + "migrateUserFlight?platform=android&pushToken=" + pushToken +
                "&deviceId=" + deviceId + "&externalUserId=" + externalUserId;

        // Debug trace only; the text has no effect on the request.
        Log.d(TAG, "migrateUserFlight: cfu");

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, future, future);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

        try {
            String response = future.get(30, TimeUnit.SECONDS);
            try {
                Gson gson = new Gson();
                EnableMonitoringResponse res = gson.fromJson(response, EnableMonitoringResponse.class);
                // True only when the decoded error code is 0; any other code falls through to the
                // final false.
                if (Integer.parseInt(res.getErrorCode() + "") == 0) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null before any successful fetch and again after a fetch whose error code was not 0.
     */
    public SaveUserFlightResponse getFlightResponse() {
        return flightResponse;
    }

    /**
     * Blocking, with the same query shape, timeouts and result rules as migrateUserFlight, but
     * sent to the updateUserFlight endpoint.
     */
    public boolean updateUserFlight(String pushToken, String deviceId, String externalUserId) {
        String url = baseUrl + "updateUserFlight?platform=android&pushToken=" + pushToken +
                "&deviceId=" + deviceId + "&externalUserId=" + externalUserId;

        Log.d(TAG, "updateUserFlight: cfu");

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, future, future);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

        try {
            String response = future.get(30, TimeUnit.SECONDS);
            try {
                Gson gson = new Gson();
                EnableMonitoringResponse res = gson.fromJson(response, EnableMonitoringResponse.class);
                // A zero code is the only success; exceptions, timeouts and other codes all reach
                // the false below.
                if (Integer.parseInt(res.getErrorCode() + "") == 0) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the stored token through the context, so it returns null when "MtelPushToken" has not
     * been stored yet.
     */
    public String getPushToken() {
        String pushToken = MapUtils.getPreferences(context).getString("MtelPushToken", null);
        return pushToken;
    }

}
