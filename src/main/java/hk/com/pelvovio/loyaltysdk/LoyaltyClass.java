/*
 * Calls the loyalty REST endpoints and keeps a random per-user key on the device. The constructor
 * stores a Context in a static field, which the preference helpers and the QR drawing read, so an
 * instance must exist first. Each network method gets a fresh service from getService and sends
 * "Bearer " plus the caller's key. userRegister blocks and returns text. The others enqueue the
 * call and pass the body text, or a fixed error JSON, to a LoyaltyCallbacks listener. register and
 * checkKey manage a 32-byte key in private SharedPreferences, and the QR methods draw into an
 * ImageView.
 */
package hk.com.pelvovio.loyaltysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.dordetia.myflight.Utils.Environment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoyaltyClass {

  public static final String TAG = "promerce";
  /**
   * One Gson instance, used only by isJsonValid to parse a body into a JsonObject.
   */
  private static final Gson gson = new Gson();
  private SharedPreferences preferences;
  private static String fileKeyPrefix = "loyalty";
  /**
   * Prepended to the user key to name the SharedPreferences entry, so key "k1" is stored as
   * aaloyalty_k1.
   */
  private static String keyPrefix = "aaloyalty_";
  /**
   * Sent as the X-API-Key header on every request by the interceptor in getService.
   */
  private static String apiKey = "YOUR_API_KEY";
  /**
   * Read once when the class is initialised; getService uses it as the Retrofit base URL.
   */
  private static String loyaltyUrl = Environment.DOMAIN_API_LOYALTY();
  /**
   * Static, so every LoyaltyClass shares the Context from the latest constructor call. It is null
   * until one instance exists, and the preference and QR methods dereference it.
   */
  private static Context instance;

  public LoyaltyClass(Context context) {
    this.instance = context;
  }

  /**
   * Returns the Context held in the static field, or null if no LoyaltyClass has been constructed
   * yet.
   */
  public static Context getInstance() {
    return instance;
  }

  /**
   * Builds a new OkHttpClient and Retrofit service on every call, so requests made through
   * separate calls share no connection pool or client state.
   */
  static ApiService getService() {

    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    // BASIC logs the request and response lines with sizes and timings, but not headers or bodies.
    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    // Connect, read and write each wait at most 30 seconds before the call fails.
    httpClient.connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build();

    httpClient.addInterceptor(logging);

    // Application interceptors run in the order they were added, so the logging interceptor sees
    // the request before this one adds X-API-Key.
    httpClient.addInterceptor(new Interceptor() {
      @Override public okhttp3.Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().addHeader("X-API-Key", apiKey);
        return chain.proceed(builder.build());
      }
    });

    // The Gson converter serialises the JsonObject request bodies; ResponseBody results pass
    // through it unconverted.
    Retrofit retrofit =
        new Retrofit.Builder().baseUrl(loyaltyUrl).addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build();
    return retrofit.create(ApiService.class);
  }

  /**
   * True only when a non-empty value is stored for this key; the log line records only whether the
   * value is non-null.
   */
  public boolean checkKey(String key) {
    String blockChainPrivateKey = getBlockChainPrivateKey(key);
    Log.d(TAG, "checkKey: " + (blockChainPrivateKey != null));
    if (blockChainPrivateKey == null || blockChainPrivateKey
        .isEmpty()) { //no private key stored for this public key yet
      return false;
    } else {
      return true;
    }
  }

  /**
   * Reads the stored Base64 key for this user key from the private hkaaLoyalty preferences file,
   * and returns null when no entry exists.
   */
  private String getBlockChainPrivateKey(String key) {
    preferences = instance.getApplicationContext().getSharedPreferences("hkaaLoyalty", Context.MODE_PRIVATE);
    return preferences.getString(keyPrefix + key, null);
  }

  /**
   * commit writes synchronously, so a checkKey right after this call sees the new value; its
   * boolean result is ignored.
   */
  private void setBlockChainPrivateKey(String key, String code) {
    preferences = instance.getApplicationContext().getSharedPreferences("hkaaLoyalty", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();

    editor.putString(keyPrefix + key, code);
    editor.commit();
  }

  /**
   * web3 stores a key only when none exists, so once the first call has stored one the later calls
   * add nothing. Both branches set true, so the method returns true unless an exception escapes.
   */
  public boolean register(String key) {
    Boolean isReg = false;
    web3(key);

    if (checkKey(key)) {
      isReg = true;
    } else {
      web3(key);
      isReg = true;
    }
    return isReg;
  }

  /**
   * Encodes the payload publicKey;couponId, so "pk1" and "42" give "pk1;42".
   */
  public ImageView generateQRCode(String publicKey, String couponId, ImageView imageView) {
    String couponData = publicKey + ";" + couponId; //prefix the couponid with publickey and delimit
    return textToQRCode(couponData, imageView);
  }

  /**
   * Encodes the key text alone, with no coupon part.
   */
  public ImageView generateUserQRCode(String key, ImageView imageView) {
    return textToQRCode(key, imageView);
  }

  /**
   * Draws the text as a square QR code into imageView and returns the same view. On any exception
   * it prints the stack trace and returns the view as it was, possibly holding only the
   * placeholder.
   */
  private ImageView textToQRCode(String encodedData, ImageView imageView) {
    try {

      BarcodeEncoder barcodeEncoder = new BarcodeEncoder();



      // a placeholder drawable provides the size of the generated code
      if(imageView.getDrawable() == null){

          // Needs the static Context; the intrinsic height of this drawable later sets the size of
          // the code.
          imageView.setImageDrawable(instance.getResources().getDrawable(R.drawable.hkialogo));

      }

      Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
      // UTF-8 lets non-ASCII characters in the payload be encoded.
      hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

      // Keeps the quiet zone around the code to one module instead of the encoder's wider default
      // border.
      hints.put(EncodeHintType.MARGIN, 1);
      String text = encodedData;
      // Width and height both use this value, so a 300 px intrinsic height gives a 300 x 300
      // bitmap. A drawable with no intrinsic size reports -1, the encoder then throws, and the
      // catch returns the view.
      int height = imageView.getDrawable().getIntrinsicHeight();
      // Transform from String to Bitmap
      Bitmap bitmap = barcodeEncoder.encodeBitmap(text, BarcodeFormat.QR_CODE, height, height, hints);

      imageView.setImageBitmap(bitmap);
      return imageView;
    } catch (Exception e) {
      e.printStackTrace();
      return imageView;
    }
  }

  /**
   * True only when the text parses to an object whose top-level returnCode is the string SUCCESS.
   * Malformed text, a missing field or a null parse all end in the catch and give false, as does
   * the fixed error JSON.
   */
  private static boolean isJsonValid(String s) {
    try {
      JsonObject obj = gson.fromJson(s, JsonObject.class);
      return obj.get("returnCode").getAsString().equals("SUCCESS")?true:false;
    } catch (Exception e) {
      return false;
    }
  }

  public void getCouponList(String key, final LoyaltyCallbacks callbackListener) {
    // Asynchronous, and Retrofit calls back on the Android main thread. Non-2xx replies have a
    // null body(), so they reach onError rather than onSuccess.
    getService().getCouponList("Bearer " + key).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call,
          Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();
        Log.d(TAG, "server contacted at: " + call.request().url());
        String json = null;
        try {
          if (responseBody != null) {
            // string() consumes and closes the body, so it is read exactly once here.
            json = responseBody.string();
          }
          if (json != null) {
            Log.d(TAG, "server jsonString: " + json);
            callbackListener.onSuccess(json);
          } else {
            callbackListener.onError("{\"returnCode\":\"ERROR\"}");
          }
        } catch (Exception e) {
          e.printStackTrace();
          // An exception from reading the body or from the listener's own onSuccess lands here, so
          // onError can follow an onSuccess that threw.
          callbackListener.onError("{\"returnCode\":\"ERROR\"}");
        }
      }

      // Runs for network errors, timeouts and cancellation, but not for HTTP error codes.
      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d(TAG, "call failed against the url: " + call.request().url());
        Log.d(TAG, "throw: " + t.getMessage());
        callbackListener.onError("{\"returnCode\":\"ERROR\"}");
      }
    });
  }

  /**
   * Blocking: execute() runs the request on the calling thread, so this must not be called on the
   * Android main thread. It sends {"address": email} and returns the body text, or null for a
   * non-2xx reply or an IOException.
   */
  public String userRegister(String key, String email) {
    try {

      ApiService baseCall = getService();
      JsonObject param = new JsonObject();
      param.addProperty("address", email);


      ResponseBody response = baseCall.userRegister("Bearer " + key, param).execute().body();
      System.out.println("getCouponBurnConfirmations Request done!");
      if (response == null) {
        return null;
      }
      // the body can only be read once
      String json = response.string();
      Log.d(TAG, "getCouponBurnConfirmations response: " + json);
      return json;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }


  public void getCouponBurnConfirmations(String key, String couponIds,
      final LoyaltyCallbacks callbackListener) {
    getService().getCouponBurnConfirmations("Bearer " + key, couponIds).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call,
          Response<ResponseBody> response) {
        // errorBody() is logged below as an object, not its text, and it is null for a 2xx reply.
        Headers headers = response.headers();
        ResponseBody responseBody = response.body();
        Log.d(TAG, "server contacted at: " + call.request().url());
        Log.d(TAG, "server headers: " + headers.toString());
        Log.d(TAG, "server response: " + response.errorBody());
        String json = null;
        try {
          if (responseBody != null) {
            json = responseBody.string();
          }
          if (json != null) {
            Log.d(TAG, "server jsonString: " + json);
            callbackListener.onSuccess(json);
          } else {
            callbackListener.onError("{\"returnCode\":\"ERROR\"}");
          }
        } catch (Exception e) {
          e.printStackTrace();
          callbackListener.onError("{\"returnCode\":\"ERROR\"}");
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d(TAG, "call failed against the url: " + call.request().url());
        Log.d(TAG, "throw: " + t.getMessage());
        callbackListener.onError("{\"returnCode\":\"ERROR\"}");
      }
    });
  }

  /**
   * Posts {"transactionId": id} asynchronously and reports either the raw body text or the fixed
   * error JSON through the listener.
   */
  public void acceptCouponBurn(String key, String transactionId, final LoyaltyCallbacks callbackListener)
      throws IOException {

    ApiService baseCall = getService();
    JsonObject param = new JsonObject();
    param.addProperty("transactionId", transactionId);
    baseCall.acceptCouponBurn("Bearer " + key, param).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call,
          Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();
        Log.d(TAG, "server contacted at: " + call.request().url());
        String json = null;
        try {
          if (responseBody != null) {
            json = responseBody.string();
          }
          if (json != null) {
            Log.d(TAG, "server jsonString: " + json);
            callbackListener.onSuccess(json);
          } else {
            callbackListener.onError("{\"returnCode\":\"ERROR\"}");
          }
        } catch (Exception e) {
          e.printStackTrace();
          callbackListener.onError("{\"returnCode\":\"ERROR\"}");
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d(TAG, "call failed against the url: " + call.request().url());
        Log.d(TAG, "throw: " + t.getMessage());
        callbackListener.onError("{\"returnCode\":\"ERROR\"}");
      }
    });
  }

  public void cancelCouponBurn(String key, String transactionId, final LoyaltyCallbacks callbackListener)
      throws IOException {

    ApiService baseCall = getService();
    JsonObject param = new JsonObject();
    // The id passed in is sent under the JSON key couponIds.
    param.addProperty("couponIds", transactionId);
    baseCall.cancelCouponBurn("Bearer " + key, param).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call,
          Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();
        Log.d(TAG, "server contacted at: " + call.request().url());
        String json = null;
        try {
          if (responseBody != null) {
            json = responseBody.string();
          }
          if (json != null) {
            Log.d(TAG, "server jsonString: " + json);
            callbackListener.onSuccess(json);
          } else {
            callbackListener.onError("{\"returnCode\":\"ERROR\"}");
          }
        } catch (Exception e) {
          e.printStackTrace();
          callbackListener.onError("{\"returnCode\":\"ERROR\"}");
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d(TAG, "call failed against the url: " + call.request().url());
        Log.d(TAG, "throw: " + t.getMessage());
        callbackListener.onError("{\"returnCode\":\"ERROR\"}");
      }
    });
  }

  /**
   * string() never returns null, so the three config methods pass the text straight to onSuccess
   * without a separate null check.
   */
  public void getConfigNewCoupon(String key, final LoyaltyCallbacks callbackListener) {
    getService().getConfigNewCoupon("Bearer " + key).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call,
          Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();
        Log.d(TAG, "server contacted at: " + call.request().url());
        try {
          if (responseBody != null) {
            callbackListener.onSuccess(responseBody.string());
          } else {
            callbackListener.onError("{\"returnCode\":\"ERROR\"}");
          }
        } catch (Exception e) {
          e.printStackTrace();
          callbackListener.onError("{\"returnCode\":\"ERROR\"}");
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d(TAG, "call failed against the url: " + call.request().url());
        Log.d(TAG, "throw: " + t.getMessage());
        callbackListener.onError("{\"returnCode\":\"ERROR\"}");
      }
    });
  }

  public void getConfigExpiringCoupon(String key, final LoyaltyCallbacks callbackListener) {
    getService().getConfigExpiringCoupon("Bearer " + key).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call,
          Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();
        Log.d(TAG, "server contacted at: " + call.request().url());
        try {
          if (responseBody != null) {
            callbackListener.onSuccess(responseBody.string());
          } else {
            callbackListener.onError("{\"returnCode\":\"ERROR\"}");
          }
        } catch (Exception e) {
          e.printStackTrace();
          callbackListener.onError("{\"returnCode\":\"ERROR\"}");
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d(TAG, "call failed against the url: " + call.request().url());
        Log.d(TAG, "throw: " + t.getMessage());
        callbackListener.onError("{\"returnCode\":\"ERROR\"}");
      }
    });
  }

  public void getConfigBurnBigDeal(String key, final LoyaltyCallbacks callbackListener) {
    getService().getConfigBurnBigDeal("Bearer " + key).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call,
          Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();
        Log.d(TAG, "server contacted at: " + call.request().url());
        try {
          if (responseBody != null) {
            callbackListener.onSuccess(responseBody.string());
          } else {
            callbackListener.onError("{\"returnCode\":\"ERROR\"}");
          }
        } catch (IOException e) {
          e.printStackTrace();
          callbackListener.onError("{\"returnCode\":\"ERROR\"}");
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d(TAG, "call failed against the url: " + call.request().url());
        Log.d(TAG, "throw: " + t.getMessage());
        callbackListener.onError("{\"returnCode\":\"ERROR\"}");
      }
    });
  }



  /**
   * Only logs the request URL and the response summary, or the fixed error JSON on failure; it
   * hands nothing to a listener.
   */
  private Callback<ResponseBody> loyaltyCallback = new Callback<ResponseBody>() {
    @Override public void onResponse(Call<ResponseBody> call,
        Response<ResponseBody> response) {
      ResponseBody jsonStringObject = response.body();

      Log.d(TAG, "server contacted at: " + call.request().url());
      Log.d(TAG, "server response: "+response.toString());
    }

    @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      Log.d(TAG, "call failed against the url: " + call.request().url());
      Log.d(TAG, "throw: " + t.getMessage());
      String json = "{\"returnCode\":\"ERROR\"}";
      Log.d(TAG, "server response: " + json);
    }
  };

  /**
   * Creates the member's private key on this device, once, and keeps it under the public key.
   */
  private void web3(String key) {
    // The check keeps the first stored key, so repeated register calls for one user key never
    // replace it.
    if (!checkKey(key)) {
      byte[] privateKey = new byte[32];
      // SecureRandom fills all 32 bytes, and NO_WRAP keeps the Base64 text on one line: 44
      // characters for 32 bytes, padding included.
      new SecureRandom().nextBytes(privateKey);
      setBlockChainPrivateKey(key, Base64.encodeToString(privateKey, Base64.NO_WRAP));
    }
  }
}
