/*
 * Static helpers shared by the map screens: Hong Kong time and duration formatting, localized POI
 * addresses and multilingual text, keyboard hiding, Volley image loading with an optional fade,
 * lookups in the data managers' response data, and a network check. The preferences object and the
 * request queue are static, each created on first use and reused afterwards. Both image loaders
 * keep their latest request in the view's tag, so the next call for that view can cancel it before
 * queuing a new one.
 */
package com.fensara.mapsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.cms.CmsDataManager;

import com.fensara.mapsdk.cms.model.Areas;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class MapUtils {
    private static HashMap<Integer, Promotions> sPromotionCache = new HashMap<>();
    /**
     * Created from the first requesting view's context and then shared by every later image
     * request from either loader.
     */
    private static RequestQueue requestQueue;
    private static SharedPreferences sPreferences;
    /**
     * Caches the private "PMP" preferences on the first call; later calls return that instance
     * whatever context they pass.
     */
    public static SharedPreferences getPreferences(Context pContext) {
        if (sPreferences == null) {
            sPreferences = pContext.getSharedPreferences("PMP",
                    Context.MODE_PRIVATE);
        }
        return sPreferences;
    }

    /**
     * Always renders in the Asia/Hong_Kong zone (UTC+8), independent of the device zone, so 0 ms
     * with "HH:mm" gives "08:00".
     */
    public static String formatTime(long pTimeInMilSec, String pFormatString) {
        SimpleDateFormat format = new SimpleDateFormat(pFormatString);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
        calendar.setTimeInMillis(pTimeInMilSec);
        return format.format(calendar.getTime());
    }

    /**
     * Rounds seconds up to whole minutes: 61 s becomes 2 and uses the plural string, 0 to 60 s all
     * show the singular "1" form, and negative input or 9999 minutes and more return an empty
     * string.
     */
    public static String formatDuration(Context pContext, int pDurationInSeconds) {
        int durationInMins = (int) Math.ceil(1.0 * pDurationInSeconds / 60);

        String stringFormat = "";
        if (pDurationInSeconds < 0) {
        } else if (durationInMins < 2) {
            stringFormat = pContext.getResources().getString(R.string.PMPMAP_N_MIN);
            stringFormat = String.format(stringFormat, "1");
        } else if (durationInMins >= 9999) {
        } else {
            stringFormat = pContext.getResources().getString(R.string.PMPMAP_N_MINS);
            stringFormat = String.format(stringFormat, durationInMins + "");
        }
        return stringFormat;
    }

    /**
     * The area name comes from CmsDataManager's areas, while the restricted label follows the
     * POI's restricted flag in the SDK language; the resource format receives address, area name
     * and label in that order.
     */
    public static String buildPoiAddress(Context pContext, Pois pPois) {
        String areaName = "";

        // An area id of 0 skips the lookup and leaves the area name empty; an id with no matching
        // area does the same.
        if ((int) pPois.getAreaId() != 0) {
            for (Areas floor : CmsDataManager.getInstance().getResponseData().getAreas()) {
                if ((int) pPois.getAreaId() == (int)floor.getId()) {
                    areaName = getLocalizedText(floor.getName());
                    break;
                }
            }
        }

        String restrictedTag = PMPMapFragment
                .getLocalizedStringWithSpecifiedLanguage(
                        pPois.getRestricted() ? "PMPMAP_SEARCH_OPTION_RESTRICTED_AREA"
                                : "PMPMAP_SEARCH_OPTION_NON_RESTRICTED_AREA",
                        PMPMapSDK.getLangID());

        String poiAddress ="";

        // An empty location list leaves the address empty rather than failing the format call.
        if (pPois.getLocation().size() > 0) {
            poiAddress = getLocalizedText(pPois.getLocation());

            if (poiAddress != null && poiAddress.length() > 0) {
            } else {
                poiAddress = "";
            }
        }
        return String.format(
                pContext.getResources().getString(R.string.PMPMAP_POI_DETAIL_ADDRESS_FORMAT),
                poiAddress, areaName, restrictedTag);
    }

    /**
     * Uses the SDK's current language from PMPMapSDK.getLangID().
     */
    public static String getLocalizedText(ArrayList<?> multopleLanguageText) {
        return getLocalizedText(multopleLanguageText, PMPMapSDK.getLangID());
    }

    /**
     * Maps the SDK language constant to a code ("en" for any unrecognised value), resolves it to
     * an id through PMPDataManager, then reads each entry's language id and content by reflection,
     * so any model type with those two getters works; a null list returns "".
     */
    public static
    String getLocalizedText(ArrayList<?> multopleLanguageText, int language) {
        if (multopleLanguageText == null) {
            return "";
        }

        String result = "";

        Boolean fallbackFound = false;
        String languageCode = "en";
        switch (language) {
            case PMPMapSDK.Language_English:
                languageCode = "en";
                break;
            case PMPMapSDK.Language_TraditionalChinese:
                languageCode = "zh-hk";
                break;
            case PMPMapSDK.Language_SimplifiedChinese:
                languageCode = "zh-cn";
                break;
            case PMPMapSDK.Language_Japanese:
                languageCode = "jp";
                break;
            case PMPMapSDK.Language_Korean:
                languageCode = "ko";
                break;

            default:
                break;
        }
        int langId = PMPDataManager.getLanguageId(languageCode);

        // Example: for entries (1,"A") and (2,"B") and a resolved id of 2 the result is "B"; for
        // an id of 5 nothing matches and the first non-null content "A" is returned.
        for (Object object : multopleLanguageText) {
            Class<?> clazz = object.getClass();

            try {
                Method getLanguageId = clazz.getMethod("getLanguageId");
                Method getContent = clazz.getMethod("getContent");

                Double lid = (Double) getLanguageId.invoke(object);
                String content = (String) getContent.invoke(object);

                // A matching entry with empty content is not returned here but can still become
                // the fallback, so the result may be empty even when a later entry of another
                // language has text.
                if (langId == lid && content != null && content.length() > 0){
                    return content;
                }
                // fall back to the first non-null content
                if (!fallbackFound && content != null) {
                    fallbackFound = true;
                    result = content;
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * When nothing has focus, a new unattached View is created so there is still a view to take a
     * window token from.
     */
    public static void hideKeyboard(Activity pActivity) {
        InputMethodManager inputManager = (InputMethodManager) pActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = pActivity.getCurrentFocus();

        if (view == null) {
            view = new View(pActivity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Fades the current image out, then swaps in the new bitmap and fades it in; a null view,
     * bitmap or context does nothing.
     */
    public static void fadeInBitmap(final ImageView pView, final Bitmap pBitmap) {
        if (pView == null || pBitmap == null) {
            return;
        }

        Context context = pView.getContext();

        if (context != null) {
            final Animation hideAnimation = AnimationUtils.loadAnimation(context,
                    android.R.anim.fade_out);
            final Animation showAnimation = AnimationUtils.loadAnimation(context,
                    android.R.anim.fade_in);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                // animation 结束时调用
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The bitmap is set only once the fade-out ends, so the old image is what
                    // disappears and the new one is what appears.
                    pView.setImageBitmap(pBitmap);
                    showAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    pView.startAnimation(showAnimation);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // 开始播放渐隐动画
            pView.startAnimation(hideAnimation);
        }
    }

    /**
     * Loads without the fade animation.
     */
    public static void loadImage(final ImageView pView, String pImageUrl) {
        loadImage(pView, pImageUrl, false);
    }

    /**
     * Only a null URL clears the current image (resource 0); an empty or host-less URL such as
     * "photo.png" returns and leaves the previous image in place.
     */
    public static void loadImage(final ImageView pView, String pImageUrl,
            final boolean pAnimate) {
        if (pImageUrl == null) {
            pView.setImageResource(0);
        }
        if (pView == null || TextUtils.isEmpty(pImageUrl)
                || Uri.parse(pImageUrl).getHost() == null) {
            return;
        }
        // Cancels the view's previous request so an older response cannot overwrite this image.
        if (pView.getTag() instanceof ImageRequest) {
            ((ImageRequest) pView.getTag()).cancel();
        }

        // The response re-checks the view's context before drawing and animates only when pAnimate
        // was set.
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                showBitmap(response);
            }

            public void showBitmap(Bitmap pBitmap) {
                if (pView.getContext() == null) {
                    return;
                }
                if (pView != null) {
                    if (pAnimate) {
                        fadeInBitmap(pView, pBitmap);
                    } else {
                        pView.setImageBitmap(pBitmap);
                    }
                }
            }
        };

        // Decoding is limited to 512 by 512 in ARGB_8888; a failed download is only logged, so the
        // view keeps whatever it showed.
        ImageRequest imageRequest = new ImageRequest(pImageUrl, listener, 512, 512,
                Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ImageError", "Error:" + error);
            }
        });

        // The request's own tag is the URL; cancellation in this loader works through the request
        // object stored on the view, not through this tag.
        imageRequest.setTag(pImageUrl);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(pView.getContext());
        }
        requestQueue.add(imageRequest);

        // Storing the request on the view is what lets the next call for this view cancel it; it
        // replaces any other tag the view held.
        pView.setTag(imageRequest);
    }
    /**
     * Linear scan of PMPDataManager's maps for the one whose id equals the POI's map id; a null
     * POI or no match gives null.
     */
    public static Maps findMap(Context pContext, Pois Pois) {
        if (Pois == null) {
            return null;
        }

        for (Maps map : PMPDataManager.getInstance(pContext).getResponseData().getMaps()) {
            if (map.getId() == Pois.getMapId()) {
                return map;
            }
        }
        return null;
    }

    /**
     * Returns the first POI with the given id, or null; the manager's response data must already
     * be loaded, since it is read without a null check.
     */
    public static Pois findPois(Context pContext, int pPoiId) {
        for (Pois pois : PMPDataManager.getInstance(pContext).getResponseData().getPois()) {
            if (pois.getId() == pPoiId) {
                return pois;
            }
        }
        return null;
    }

    /**
     * Variant without animation that cancels by tag: every queued request tagged with this view's
     * string form is cancelled, not just the last one, and a null URL returns without clearing the
     * image.
     */
    public static void loadImageTagged(final ImageView pView, String pImageUrl) {
        if (pView == null || TextUtils.isEmpty(pImageUrl)
                || Uri.parse(pImageUrl).getHost() == null) {
            return;
        }
        if (pView.getTag() instanceof ImageRequest) {
            requestQueue.cancelAll(pView + "");
        }

        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                showBitmap(response);
            }

            public void showBitmap(Bitmap pBitmap) {
                if (pView.getContext() == null) {
                    return;
                }
                if (pView != null) {
                    pView.setImageBitmap(pBitmap);
                }
            }
        };

        ImageRequest imageRequest = new ImageRequest(pImageUrl, listener, 512, 512,
                Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ImageError", "Error:" + error);
            }
        });

        // Tagging with the view's string form ties the request to this view, matching the key that
        // cancelAll uses above.
        imageRequest.setTag(pView + "");
        if (requestQueue == null) {

            requestQueue = Volley.newRequestQueue(pView.getContext());
        }
        requestQueue.add(imageRequest);

        pView.setTag(imageRequest);
    }

    /**
     * True while the active network is connected or still connecting; no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Category order decides the result: with categories listed as id 5 then id 3 and a POI
     * holding ids [3, 5], category 5 is returned because the outer loop walks the data's
     * categories first.
     */
    public static PoiCategories findPoiCategory(Context pContext, Pois pPois) {
        if (pPois == null) {
            return null;
        }

        for (PoiCategories poiCategory : PMPDataManager.getInstance(pContext)
                .getResponseData().getPoiCategories()) {
            for (Integer pois : pPois.getPoiCategoryIds()) {
                if (pois == (int) poiCategory.getId()) {
                    return poiCategory;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first promotion whose reference ids contain the given id, or null when nothing
     * matches or the data or its promotion list is absent.
     */
    public static Promotions findPromotion(Context pContext, int pReferenceId) {
        ResponseData data = PMPDataManager.getInstance(pContext).getResponseData();
        if (data == null || data.getPromotions() == null) {
            return null;
        }
        for (Promotions promotion : data.getPromotions()) {
            for (Integer refId : promotion.getReferenceIds()) {
                if (refId == pReferenceId) {
                    return promotion;
                }
            }
        }
        return null;
    }
}
