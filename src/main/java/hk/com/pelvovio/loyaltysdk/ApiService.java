/*
 * Declares the Retrofit endpoints of the loyalty service, each returning the raw ResponseBody so
 * callers read the JSON text themselves. Every method takes the complete Authorization header
 * value, which LoyaltyClass builds as "Bearer " plus the user key. The paths are relative and
 * resolve against the base URL of the Retrofit instance that creates this interface.
 */
package hk.com.pelvovio.loyaltysdk;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface ApiService {

  @GET("userCoupons/1.1") @Headers({ "Content-Type: application/json", "cache-control: no-cache" })
  Call<ResponseBody> getCouponList(@Header("Authorization") String header);


  @POST("userRegister/1.0") @Headers({ "Content-Type: application/json", "cache-control: no-cache" })
  Call<ResponseBody> userRegister(@Header("Authorization") String header, @Body JsonObject body);

  /**
   * Sends couponIds as one query parameter exactly as given, and Retrofit URL-encodes it.
   */
  @GET("transactionBurn/1.0/status") @Headers({ "Content-Type: application/json", "cache-control: no-cache" })
  Call<ResponseBody> getCouponBurnConfirmations(@Header("Authorization") String header,
      @Query("couponIds") String couponIds);

  @POST("transactionBurn/1.0/confirm") @Headers({ "Content-Type: application/json", "cache-control: no-cache" })
  Call<ResponseBody> acceptCouponBurn(@Header("Authorization") String header, @Body JsonObject body);

  @POST("transactionBurn/1.0/cancel") @Headers({ "Content-Type: application/json", "cache-control: no-cache" })
  Call<ResponseBody> cancelCouponBurn(@Header("Authorization") String header, @Body JsonObject body);

  /**
   * The three config calls differ only in the final path segment, and each reply body is handed on
   * unparsed.
   */
  @GET("loyaltyConfig/1.0/COUPON_NEW_REMINDER_DAY") @Headers({ "Content-Type: application/json", "cache-control: no-cache" })
  Call<ResponseBody> getConfigNewCoupon(@Header("Authorization") String header);

  @GET("loyaltyConfig/1.0/COUOPN_EXPIRE_REMINDER_DAY") @Headers({ "Content-Type: application/json", "cache-control: no-cache" })
  Call<ResponseBody> getConfigExpiringCoupon(@Header("Authorization") String header);

  @GET("loyaltyConfig/1.0/BURN_BIGDEAL_THRESHOLD") @Headers({ "Content-Type: application/json", "cache-control: no-cache" })
  Call<ResponseBody> getConfigBurnBigDeal(@Header("Authorization") String header);
}
