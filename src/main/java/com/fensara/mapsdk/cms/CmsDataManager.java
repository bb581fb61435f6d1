/*
 * Loads map content from a CMS with Volley and keeps each endpoint's last good JSON body in a file
 * in the app's files directory, falling back to that file when a request fails or returns nothing
 * usable. requestWithCache does this disk-backed GET and requestRaw a plain GET; the public load
 * methods parse the JSON with Gson. One shared instance, created by initWithContext, holds the
 * parsed map data plus the tags, add-on, zone and queue-time results. These results can arrive in
 * either order relative to the map data. A result that comes before the map data is merged when
 * the map data is built, and one that comes after patches the current map data.
 */
package com.fensara.mapsdk.cms;

import com.dordetia.myflight.Utils.Environment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenmeria.pmpmap.PMPDataManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fensara.mapsdk.cms.model.AaZoneData;
import com.fensara.mapsdk.cms.model.CIQTime;
import com.fensara.mapsdk.cms.model.PMPAddOn;
import com.fensara.mapsdk.cms.model.PMPQueueTime;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.cms.model.Tags;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.utils.MapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class CmsDataManager {
    public static final String TAG = "c";
    /**
     * Read once when the class loads; endpoint names are appended to it directly with no
     * separator, e.g. baseUrl + "tags".
     */
    public static String baseUrl = Environment.DOMAIN_MAP_CMS();
    /**
     * Stays null until initWithContext runs, so getInstance returns null before that.
     */
    private static CmsDataManager instance = null;

    private Context context;
    private RequestQueue requestQueue = null;

    /**
     * Set when a request starts and cleared when its network reply or error is handled.
     */
    private boolean loading = false;
    /**
     * HTTP status of the most recent reply, recorded by both request helpers before the body is
     * parsed.
     */
    private int lastStatusCode = 0;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the instance;
     * the map loads use it to show errors raised on their worker threads.
     */
    private Handler mainHandler;

    /**
     * Parsed list_maps result; null until a maps load succeeds, and replaced by each later
     * successful one.
     */
    private ResponseData responseData;
    /**
     * Tags, add-on, zone and queue-time results are kept in fields so that map data parsed later
     * can have them merged in before build().
     */
    private ArrayList<Tags> tags;
    PMPAddOn addOn;
    public AaZoneData aaZoneData;
    public PMPQueueTime queueTime;

    public static CmsDataManager getInstance() {
        return instance;
    }

    /**
     * Creates the instance on the first call only; later calls reuse it and just replace the
     * context when one is given.
     */
    public static CmsDataManager initWithContext(Context context) {
        if (instance == null) {
            instance = new CmsDataManager();
        }
        if (context != null) {
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * new Handler() binds to the calling thread's looper, so the instance must be created on a
     * thread that has one.
     */
    public CmsDataManager() {
        mainHandler = new Handler();
    }


    /**
     * A null context falls back to the application. The request queue is built from the first
     * context only and is kept when a later call changes the context.
     */
    public void setContext(Context _context) {
        if (_context == null) {
            this.context = PMPMapSDK.getApplication();
        } else {
            this.context = _context;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.context);
        }
    }

    /**
     * Gets urlString and keeps its body in fileName inside the files directory. With isMaps true
     * nothing is requested: the saved file is read and checked right away on the calling thread.
     * Otherwise the GET is queued; a valid body is saved and passed on, and on any failure the
     * saved file is served instead. A body counts as valid when, after trimming, it starts with [
     * and ends with ], or starts with { and ends with }.
     */
    private <T> void requestWithCache(final String urlString, final boolean isMaps, final String fileName, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        loading = true;
        // Shared fallback for network errors and rejected bodies: it reads the saved copy and
        // hands it to listener if the copy looks like JSON. error is null when this is called for
        // a rejected body.
        Response.ErrorListener _errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                File filesDir = context.getFilesDir();
                File file = new File(filesDir, fileName);

                String response = null;
                if (file.exists()) {
                    FileInputStream fin = null;
                    try {
                        fin = new FileInputStream(file);
                        response = IOUtils.toString(fin, "UTF-8");
                        fin.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                boolean isValid = false;
                if (response != null && response.trim().length() > 1) {
                    // A cached object may end with one extra character after its closing brace
                    String trimmed = response.trim();
                    // The trimmed text needs at least two characters so that suffix2 exists. For
                    // example, {"a":1}x passes through suffix2, while [1]x fails, because the
                    // extra-character case applies only to objects.
                    char prefix = trimmed.charAt(0), suffix = trimmed.charAt(trimmed.length() - 1), suffix2 = trimmed.charAt(trimmed.length() - 2);
                    if ((prefix == '[' && suffix == ']') || (prefix == '{' && suffix == '}') || (prefix == '{' && suffix2 == '}')) {
                        isValid = true;
                    }
                }
                if (isValid) {
                    listener.onResponse(response);
                } else if (response != null && response.length() > 0) {
                    // A damaged copy is deleted together with its saved date, so the next request
                    // carries no If-Modified-Since and gets the full body; the caller sees a null
                    // error.
                    file.delete();
                    MapUtils.getPreferences(context).edit().remove("Date_" + fileName).commit();
                    errorListener.onErrorResponse(null);
                } else {
                    // When there is no copy, or the copy is empty, the original error goes through
                    // unchanged.
                    errorListener.onErrorResponse(error);
                }
            }
        };

        StringRequest stringRequest;
        // A one-slot array lets the Last-Modified value pass from parseNetworkResponse, which
        // Volley runs on a network thread, to the listener, which Volley runs on the main thread.
        final String[] pendingDate = new String[1];

        stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:  response = " + response);
                        loading = false;

                        boolean isValid = false;
                        if (response.length() > 0) {
                            String trimmed = response.trim();
                            char prefix = trimmed.charAt(0), suffix = trimmed.charAt(trimmed.length() - 1);
                            if ((prefix == '[' && suffix == ']') || (prefix == '{' && suffix == '}')) {
                                isValid = true;
                            }
                        }

                        if (isValid) {
                            File filesDir = context.getFilesDir();
                            try{
                                File file = new File(filesDir, fileName);

                                // Overwrites the previous copy. The date is saved only after the
                                // write and close have succeeded, so a failed write never records
                                // the new date.
                                FileOutputStream fin = new FileOutputStream(file, false);
                                fin.write(response.getBytes("UTF-8"));
                                fin.close();
                                if (pendingDate[0] != null) {
                                    MapUtils.getPreferences(context).edit().putString("Date_" + fileName, pendingDate[0]).commit();
                                }
                            }catch(FileNotFoundException e){
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The listener still gets the body when saving it failed.
                            listener.onResponse(response);
                        } else {
                            // Rejected bodies, including the empty body of a 304 reply, take the
                            // same file fallback as network errors.
                            _errorListener.onErrorResponse(null);
                        }
                    }
                }, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each file has its own date key, e.g. Date_tags.json.
                final String DATE_KEY = "Date_" + fileName;

                Map<String, String> headers = super.getHeaders();

                // Volley's default header map is empty and read-only, so it is copied before a
                // header is added.
                HashMap<String, String> _headers = new HashMap<String, String>(headers);

                SharedPreferences prefs = MapUtils.getPreferences(context);
                String date = prefs.getString(DATE_KEY, null);
                if(date!=null){
                    _headers.put("If-Modified-Since", date);
                }

                return _headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                lastStatusCode = response.statusCode;

                final String DATE_KEY = "Date_" + fileName;

                // The server's Last-Modified is stored under the per-file key once the body has
                // been saved, and sent back as If-Modified-Since on the next request.
                String _date = response.headers.get("Last-Modified");
                // A reply without Last-Modified leaves the slot null, so no new date is stored and
                // any older one stays.
                if(_date!=null){
                    pendingDate[0] = _date;
                }

                return super.parseNetworkResponse(response);
            }
        };

        if(isMaps){
            // Served from the local copy only, without a network request
            File filesDir = context.getFilesDir();
            File file = new File(filesDir, fileName);

            String response = null;
            if (file.exists()) {
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(file);
                    response = IOUtils.toString(fin, "UTF-8");
                    fin.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            boolean isValid = false;
            if (response != null && response.trim().length() > 1) {
                String trimmed = response.trim();
                char prefix = trimmed.charAt(0), suffix = trimmed.charAt(trimmed.length() - 1), suffix2 = trimmed.charAt(trimmed.length() - 2);
                if ((prefix == '[' && suffix == ']') || (prefix == '{' && suffix == '}') || (prefix == '{' && suffix2 == '}')) {
                    isValid = true;
                }
            }
            if (isValid) {
                listener.onResponse(response);
            } else {
                // Unlike the network fallback, the caller gets a null error both when the file is
                // missing and when it was deleted as damaged.
                if (response != null && response.length() > 0) {
                    file.delete();
                    MapUtils.getPreferences(context).edit().remove("Date_" + fileName).commit();
                }
                errorListener.onErrorResponse(null);
            }
        } else {
            // Volley answers a 304 with the data of the request's cache entry. This empty entry
            // turns that into an empty body, which the listener rejects, so the saved file is
            // served. The entry has no ETag or date, so the only conditional header sent is the
            // one added in getHeaders.
            Cache.Entry entry = new Cache.Entry();
            entry.data = new byte[0];
            stringRequest.setCacheEntry(entry);
            // 20 second timeout and one retry, with the timeout not increased for the retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
            // Volley's own cache stays off; the file copy is the only cache.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Plain GET with the same JSON shape check as requestWithCache. It keeps no file copy, sends
     * no If-Modified-Since and has no fallback, so a rejected body reaches errorListener with a
     * null error.
     */
    private <T> void requestRaw(final String urlString, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        loading = true;
        Response.ErrorListener _errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                errorListener.onErrorResponse(error);
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:  response = " + response);
                        loading = false;

                        boolean isValid = false;
                        if (response.length() > 0) {
                            String trimmed = response.trim();
                            char prefix = trimmed.charAt(0), suffix = trimmed.charAt(trimmed.length() - 1);
                            if ((prefix == '[' && suffix == ']') || (prefix == '{' && suffix == '}')) {
                                isValid = true;
                            }
                        }

                        if (isValid) {
                            listener.onResponse(response);
                        } else {
                            _errorListener.onErrorResponse(null);
                        }
                    }
                }, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                lastStatusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };

        // Empty cache entry, as in requestWithCache, so a 304 comes back as an empty body and is
        // rejected.
        Cache.Entry entry = new Cache.Entry();
        entry.data = new byte[0];
        stringRequest.setCacheEntry(entry);

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        stringRequest.setShouldCache(false);

        requestQueue.add(stringRequest);
    }

    /**
     * Builds the map data from the saved maps.json and tags.json without using the network, so it
     * has data only after an earlier downloadMaps or fetchTags has stored those files. Both files
     * are read on the calling thread, maps first.
     */
    public void loadLocalMaps(final int locationType, final CmsCallback callback) {
        final String urlString = baseUrl + "list_maps";

        requestWithCache(urlString, true, "maps.json", new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                ResponseData response = null;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(json, ResponseData.class);
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "Invalid JSON!");
                }

                // An errorCode other than 0, or JSON that Gson could not parse, ends in onFailure.
                if (response != null && response.getErrorCode() == 0) {
                    responseData = response;

                    // Results kept from earlier fetches are merged before build(); results that
                    // arrive later patch responseData in their own handlers.
                    if (tags != null) {
                        responseData.setTags(tags);
                    }
                    if (addOn != null) {
                        responseData.setAddOn(addOn);
                    }
                    if (aaZoneData != null) {
                        responseData.setAAZoneData(aaZoneData);
                    }
                    if (queueTime != null) {
                        responseData.setQueueTimeData(queueTime);
                    }

                    responseData.build();

                    // The native parse runs off the calling thread, and onSuccess is called from
                    // this new thread rather than the main thread. If the parse throws, the
                    // message is shown as a toast on the handler's thread and neither callback
                    // method is called.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PMPDataManager.getInstance(context).nativeParseJson(json, true);
                                Log.d(TAG, "nativeParseJson complete");
                                callback.onSuccess(responseData);
                            } catch (final Exception e) {
                                Log.d(TAG, "Exception ≈:" + e.getMessage());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    callback.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        });
        //Get Tags
        final String urlTagsString = baseUrl + "tags";
        // Runs after the maps read has finished, so the tags read here are set on whatever
        // responseData then holds, after that map data's build().
        requestWithCache(urlTagsString, true, "tags.json", new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                // Exceptions are swallowed, so a bad tags file never reaches the callback.
                try {
                    Gson gson = new Gson();
                    Tags[] tagsArray = gson.fromJson(json, Tags[].class);

                    tags = new ArrayList<Tags>();

                    for(int i = 0; i < tagsArray.length ; i++){
                        tags.add(tagsArray[i]);
                    }
                    if(responseData != null){
                        responseData.setTags(tags);
                    }

                } catch (Exception ex) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Gets the brands of one category, cached per category. For example, categoryId "12" requests
     * baseUrl + "12/brands" and saves the body as brands_12.json. The listener receives null when
     * neither the network nor the saved file gives a valid body.
     */
    public void fetchBrands(String categoryId, Response.Listener<String> listener) {
        String urlString = baseUrl + categoryId + "/brands";

        String fileName = "brands_" + categoryId + ".json";
        requestWithCache(urlString, false, fileName, new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                listener.onResponse(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(null);
            }
        });
    }

    /**
     * Same per-category scheme under art_and_culture_<categoryId>.json; null also means that
     * neither source gave a valid body.
     */
    public void fetchArtAndCulture(String categoryId, Response.Listener<String> listener) {
        String urlString = baseUrl + categoryId + "/art_and_culture";

        String fileName = "art_and_culture_" + categoryId + ".json";
        requestWithCache(urlString, false, fileName, new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                listener.onResponse(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(null);
            }
        });
    }
    /**
     * Network counterpart of the tags load in loadLocalMaps. Both use tags.json, so loadLocalMaps serves
     * what this stored.
     */
    public void fetchTags() {
        //Get Tags
        final String urlTagsString = baseUrl + "tags";
        // The tags replace the earlier list as a whole. They reach responseData only if map data
        // is already loaded; otherwise downloadMaps or loadLocalMaps merges them later from the
        // field.
        requestWithCache(urlTagsString, false, "tags.json", new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                try {
                    Gson gson = new Gson();
                    Tags[] tagsArray = gson.fromJson(json, Tags[].class);

                    tags = new ArrayList<Tags>();

                    for(int i = 0; i < tagsArray.length ; i++){
                        tags.add(tagsArray[i]);
                    }
                    if(responseData != null){
                        responseData.setTags(tags);
                    }

                } catch (Exception ex) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
    /**
     * An invalid URL gets null at once, synchronously. Otherwise the reply is fetched without a
     * file copy, and every failure, whether network, shape check or parse, also ends as null.
     */
    public void getCiqTime(String urlString, final Response.Listener<CIQTime> listener) {
        if (!URLUtil.isValidUrl(urlString)) {
            listener.onResponse(null);
            return;
        }

        requestRaw(urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                try {
                    CIQTime ciqTime = new Gson().fromJson(json, CIQTime.class);

                    listener.onResponse(ciqTime);
                }catch (Exception e) {
                    Log.e(TAG, "CIQTime error:" + e.getMessage());
                    listener.onResponse(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(null);
            }
        });
    }

    /**
     * Keeps the add-on in a field for map data loaded later, and sets it on the current
     * responseData when there is one. Parse errors are only logged, and the previous add-on is
     * kept.
     */
    public void fetchAddOnData() {
        Log.d(TAG, "getAddOnData: addon get");
        final String urlAddOnString = baseUrl + "list_maps_addon";

        requestWithCache(urlAddOnString, false, "list_maps_addon.json", new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                try {
                    final Gson gson = new Gson();
                    PMPAddOn addOn = gson.fromJson(json, PMPAddOn.class);
                    if (responseData != null) {
                        responseData.setAddOn(addOn);
                        Log.d(TAG, "onResponse: addOnData"+addOn);
                    } else {
                        Log.d(TAG, "onResponse: addon serverResponse is null");
                    }

                    // Qualified because the local addOn shadows the field.
                    CmsDataManager.this.addOn = addOn;
                    Log.d(TAG, "addon complete");
                } catch (Exception e) {

                    Log.e(TAG, "addon error:" + e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "addon error"+error);
            }
        });
    }

    /**
     * Network counterpart of loadLocalMaps. list_maps goes through requestWithCache, and the tags,
     * add-on, zone and queue-time requests are queued right after it. Their replies can come back
     * in any order, which is why each handler both stores its result and patches responseData if
     * that already exists.
     */
    public void downloadMaps(final int locationType, final CmsCallback callback) {
        Log.d(TAG, "downloadMap: addon downloadMap");

        final String urlString = baseUrl + "list_maps";

        requestWithCache(urlString, false, "maps.json", new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                ResponseData response = null;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(json, ResponseData.class);
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "Invalid JSON!");
                }

                // Same merge, build and threading as in loadLocalMaps: onSuccess runs on the
                // worker thread, and a parse exception shows a toast without calling either
                // callback method.
                if (response != null && response.getErrorCode() == 0) {
                    responseData = response;

                    if (tags != null) {
                        responseData.setTags(tags);
                    }
                    if (addOn != null) {
                        responseData.setAddOn(addOn);
                    }
                    if (aaZoneData != null) {
                        responseData.setAAZoneData(aaZoneData);
                    }
                    if (queueTime != null) {
                        responseData.setQueueTimeData(queueTime);
                    }

                    responseData.build();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Second argument is false here and true in loadLocalMaps.
                                PMPDataManager.getInstance(context).nativeParseJson(json, false);

                                callback.onSuccess(responseData);
                            } catch (final Exception e) {
                                Log.d(TAG, "Exception ≈:" + e.getMessage());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    callback.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        });
        //Get tags
        fetchTags();
        //Get AddOn
        fetchAddOnData();
        //Get aa zone data
        fetchAaZoneData();
        //Get Queue Time
        fetchQueueTimeData();
    }

    /**
     * Same pattern as fetchAddOnData for queueTime.json: the field is kept for later merges, the
     * current responseData is patched, and errors are only logged.
     */
    public void fetchQueueTimeData() {
        Log.d(TAG, "getQueueTimeData: queueTime get");
        final String getQueueUrlString = baseUrl + "queueTime";
        requestWithCache(getQueueUrlString, false, "queueTime.json", new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                try {
                    final Gson gson = new Gson();
                    PMPQueueTime queueTime = gson.fromJson(json, PMPQueueTime.class);
                    if (responseData != null) {
                        responseData.setQueueTimeData(queueTime);
                        Log.d(TAG, "onResponse: getQueueTimeData"+queueTime);
                    } else {
                        Log.d(TAG, "onResponse: getQueueTimeData serverResponse is null");
                    }
                    CmsDataManager.this.queueTime = queueTime;
                    Log.d(TAG, "getQueueTimeData complete");
                } catch (Exception e) {

                    Log.e(TAG, "getQueueTimeData error:" + e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "getQueueTimeData error"+error);
            }
        });
    }
    /**
     * Same pattern for aa_zone_data.json, with the result stored in aaZoneData.
     */
    public void fetchAaZoneData() {
        Log.d(TAG, "getAddOnData: addon get");
        final String urlAddOnString = baseUrl + "aa_zone_data";

        requestWithCache(urlAddOnString, false, "aa_zone_data.json", new Response.Listener<String>() {
            @Override
            public void onResponse(final String json) {
                try {
                    final Gson gson = new Gson();
                    AaZoneData aaZoneData = gson.fromJson(json, AaZoneData.class);
                    if (responseData != null) {
                        responseData.setAAZoneData(aaZoneData);
                        Log.d(TAG, "onResponse: aazoneData"+aaZoneData);
                    } else {
                        Log.d(TAG, "onResponse: aazoneData serverResponse is null");
                    }

                    CmsDataManager.this.aaZoneData = aaZoneData;
                    Log.d(TAG, "aazoneData complete");
                } catch (Exception e) {

                    Log.e(TAG, "aazoneData error:" + e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "aazoneData error"+error);
            }
        });
    }

    /**
     * Null until a maps load succeeds; tags and the other results are set on the returned object
     * as they arrive.
     */
    public ResponseData getResponseData() {
        return responseData;
    }
}
