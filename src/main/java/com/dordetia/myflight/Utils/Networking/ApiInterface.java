/*
 * Retrofit turns each annotated method here into an HTTP request once an instance is made from a
 * Retrofit such as the one ApiClient builds. That client's Gson converter reads each JSON reply
 * into the declared type, and its RxJava2 adapter allows the Observable return types. A Call sends
 * nothing until execute() or enqueue(), and runs only once, so a retry needs clone(). An
 * Observable sends a new request on each subscribe.
 */
package com.dordetia.myflight.Utils.Networking;

import com.dordetia.myflight.Utils.SubscribeArtFavoriteObject;
import com.dordetia.myflight.Utils.SubscribeFavoriteObject;
import com.dordetia.myflight.Utils.SubscribeShopFavoriteObject;
import com.dordetia.myflight.Utils.ThirdPartLoginObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageBindObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageColorMappingObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageCounterListObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageGetMessageObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageLostObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageRejectTermsAndConditionsObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageResetObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetTagLangObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageToNewDeviceObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageUnregisterObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageUpdateTagNameObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageValidCodeResponse;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageValidNameResponse;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageVerificationAndSubscriptionResponse;
import com.dordetia.myflight.Utils.object.BoundThirdToken;
import com.dordetia.myflight.Utils.object.CarParkChargeObject;
import com.dordetia.myflight.Utils.object.CarParkResponseObject;
import com.dordetia.myflight.Utils.object.ChangePwdObject;
import com.dordetia.myflight.Utils.object.CarParkSpaceEntity;
import com.dordetia.myflight.Utils.object.CheckEmailObject;
import com.dordetia.myflight.Utils.object.CheckPhoneObject;
import com.dordetia.myflight.Utils.object.CheckPwdObject;
import com.dordetia.myflight.Utils.object.CheckTokenObject;
import com.dordetia.myflight.Utils.object.CoachDetailResponseObject;
import com.dordetia.myflight.Utils.object.CoachFerryMoreReponseObject;
import com.dordetia.myflight.Utils.object.CoachSearchResponseObject;
import com.dordetia.myflight.Utils.object.DepArrResponseObject;
import com.dordetia.myflight.Utils.object.DisclaimerObject;
import com.dordetia.myflight.Utils.object.Facilities;
import com.dordetia.myflight.Utils.object.FavioriteObject;
import com.dordetia.myflight.Utils.object.FerryDetailResponseObject;
import com.dordetia.myflight.Utils.object.FerrySearchResponseObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;
import com.dordetia.myflight.Utils.object.FlightSearchResponseObject;
import com.dordetia.myflight.Utils.object.ForgetPwdObject;
import com.dordetia.myflight.Utils.object.HKSZLinkObject;
import com.dordetia.myflight.Utils.object.HKWeatherList;
import com.dordetia.myflight.Utils.object.HomeCardEntity;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InboxMessageList;
import com.dordetia.myflight.Utils.object.InstantDetailEntity;
import com.dordetia.myflight.Utils.object.InstantOrderEntity;
import com.dordetia.myflight.Utils.object.InstantParkingEntity;
import com.dordetia.myflight.Utils.object.InstantPaymentEntity;
import com.dordetia.myflight.Utils.object.LoginObject;
import com.dordetia.myflight.Utils.object.MainTransportObject;
import com.dordetia.myflight.Utils.object.MapGetPOIMapping;
import com.dordetia.myflight.Utils.object.Member.TitlePhoneCountryObject;
import com.dordetia.myflight.Utils.object.OperatorBaggageData;
import com.dordetia.myflight.Utils.object.ProfileEditObject;
import com.dordetia.myflight.Utils.object.ProfileObject;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;
import com.dordetia.myflight.Utils.object.RoadConditionDescriptionEntity;
import com.dordetia.myflight.Utils.object.RouteResult;
import com.dordetia.myflight.Utils.object.SParkStoreResult;
import com.dordetia.myflight.Utils.object.SendSMSObject;
import com.dordetia.myflight.Utils.object.SmartParkCheck;
import com.dordetia.myflight.Utils.object.SmartParkFaq;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.dordetia.myflight.Utils.object.SmartParkReserve;
import com.dordetia.myflight.Utils.object.TestLocationResult;
import com.dordetia.myflight.Utils.object.ThirdWeatherListEntity;
import com.dordetia.myflight.Utils.object.TrafficSearchResult;
import com.dordetia.myflight.Utils.object.UsefulInfoResponseObject;
import com.dordetia.myflight.Utils.object.VerifyPhoneNumberObject;
import com.dordetia.myflight.Utils.object.WeatherForecastSearch;
import com.dordetia.myflight.Utils.object.WeatherCityListEntity;
import com.dordetia.myflight.Utils.object.WeatherForecast;
import com.stfalcon.chatkit.commons.models.ChatBotRespondObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Every server call of the app. Most take the full URL (an Environment domain plus the path);
 * the few with a fixed path resolve it against the flight server. A map is sent as the query of a
 * GET or the form of a POST, and "token" carries the member's access token.
 */
public interface ApiInterface {

    /**
     * Retrofit form-encodes the map's entries into the body. A null map, null key or null value
     * throws IllegalArgumentException before anything is sent, so an optional field must hold ""
     * or be left out of the map.
     */
    @FormUrlEncoded @POST
    Call<BaggageRejectTermsAndConditionsObject> BAGGAGE_BAGGAGE_REJECTTERMSANDCONDITIONS(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageToNewDeviceObject> BAGGAGE_BAGGAGE_TAGTONEWDEVICE(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The connection argument is sent as the request's Connection header. Retrofit leaves the
     * header out when the value is null.
     */
    @FormUrlEncoded @POST
    Call<BaggageBindObject> BAGGAGE_BIND_FLIGHT(@Url String url, @Header("Connection") String connection, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<OperatorBaggageData> BAGGAGE_CLEAN_DATA(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageLostObject> BAGGAGE_DETAIL_LOST(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageResetObject> BAGGAGE_DETAIL_RESET(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageUnregisterObject> BAGGAGE_DETAIL_UNREGISTER(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageUpdateTagNameObject> BAGGAGE_DETAIL_UPDATE(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The URL is the only input, so any filter must already be in its query string.
     */
    @GET
    Call<BaggageColorMappingObject> BAGGAGE_GET_COLOR_MAPPING(@Url String url);

    @FormUrlEncoded @POST
    Call<BaggageCounterListObject> BAGGAGE_GET_GETCOUNTERLIST(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageGetMessageObject> BAGGAGE_GET_MESSAGE(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Shares its reply type with BAGGAGE_DETAIL_RESET, so one reader handles both replies.
     */
    @FormUrlEncoded @POST
    Call<BaggageResetObject> BAGGAGE_GET_RESETALL(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageSetTagLangObject> BAGGAGE_SET_LANG(@Url String url, @FieldMap Map<String, String> params);

    /**
     * BAGGAGE_CLEAN_DATA, BAGGAGE_TRANSFER_DATA and BAGGAGE_TRANSFER_TO_NEW_DEVICE all read
     * OperatorBaggageData. Only the url and the form decide which operation runs.
     */
    @FormUrlEncoded @POST
    Call<OperatorBaggageData> BAGGAGE_TRANSFER_DATA(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<OperatorBaggageData> BAGGAGE_TRANSFER_TO_NEW_DEVICE(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageBindObject> BAGGAGE_UNBIND_FLIGHT(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The RequestBody goes out exactly as the caller built it, media type included. A ResponseBody
     * reply skips Gson. The caller reads it once and must close it, and body() is null on a
     * non-2xx status, where errorBody() holds the text.
     */
    @POST
    Call<ResponseBody> BOOKMARK_FLIGHT(@Url String url, @Body RequestBody body);

    @FormUrlEncoded @POST
    Call<HttpResult<String>> CLOSE_AD(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Call<ResponseBody> DEREG_AIRPORT_NOTICE(@Url String url, @Body RequestBody body);

    @POST
    Call<ResponseBody> DEREG_LATEST_FLIGHT_NOTICE(@Url String url, @Body RequestBody body);

    @GET
    Call<DepArrResponseObject> GET_ARRDEP_LIST(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageSetupObject> GET_BAGGAGE_LIST(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageValidCodeResponse> GET_BAGGAGE_SCAN_VALID(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageValidNameResponse> GET_BAGGAGE_SCAN_VALIDNAME(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageValidNameResponse> GET_BAGGAGE_SENDCODE(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageVerificationAndSubscriptionResponse> GET_BAGGAGE_VERIFICATIONANDSUBSCRIPTION(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Call<CarParkResponseObject> GET_CAR_PARK(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<CarParkChargeObject> GET_CAR_PARK_CHARGE(@Url String url);

    @GET
    Call<CarParkSpaceEntity> GET_CAR_PARK_NEW(@Url String url);

    /**
     * The member token travels as the "token" header. A null token leaves the header out rather
     * than sending the text "null".
     */
    @GET
    Call<CheckTokenObject> GET_Check_Token(@Url String url, @Header("token") String token);

    @GET
    Call<CoachDetailResponseObject> GET_COACH_DETAIL(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<CoachSearchResponseObject> GET_COACH_SEARCH(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<PromotionHomeResponseObject> GET_CRAZY_ADS(@Url String url, @Query("duuid") String duuid, @Query("platform") String platform, @Query("lang") String lang);

    @GET
    Call<Facilities> GET_FACILITIES(@Url String url, @Query("type") String type, @Query("lang") String lang);

    @GET
    Call<FerryDetailResponseObject> GET_FERRY_DETAIL(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<FerrySearchResponseObject> GET_FERRY_SEARCH(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Sends the given RequestBody to a full url; the overload below differs only in where its URL
     * comes from.
     */
    @POST
    Call<FlightDetailResponseObject> GET_FLIGHT_DETAIL(@Url String url, @Body RequestBody body);

    @POST("Hkia/api/getFlightInfoDetail")
    Call<FlightDetailResponseObject> GET_FLIGHT_DETAIL(@Body RequestBody body);

    /**
     * The chatbot variant reads the same FlightDetailResponseObject as the flight screens.
     */
    @POST
    Call<FlightDetailResponseObject> GET_FLIGHT_DETAIL_FOR_CHATBOT(@Url String url, @Body RequestBody body);

    @POST
    Call<FlightResponseObject> GET_FLIGHT_LIST(@Url String url, @Body RequestBody body);

    /**
     * Same fixed-path resolution as the detail overload; both GET_FLIGHT_LIST methods read
     * FlightResponseObject.
     */
    @POST("Hkia/api/searchFlightInfoSection")
    Call<FlightResponseObject> GET_FLIGHT_LIST(@Body RequestBody body);

    @POST
    Call<FlightSearchResponseObject> GET_FLIGHT_SEARCH_LIST(@Url String url, @Body RequestBody body);

    @GET
    Call<HKSZLinkObject> GET_HK_SZ_LINK(@Url String url);

    /**
     * Through the RxJava2 adapter, nothing is sent until subscribe. Each subscription sends its
     * own request, and a non-2xx status arrives in onError as an HttpException. The request runs
     * on the subscribing thread unless the caller adds subscribeOn.
     */
    @GET
    Observable<HKWeatherList> GET_HK_WEATHER_FORECAST(@Url String url);

    @GET
    Call<MainTransportObject> GET_MAIN_TRANSPORT_LIST(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<MapGetPOIMapping> GET_POI_MAPPING_LIST(@Url String url);

    /**
     * Combines the token header with query parameters; the two are independent, so a null token
     * still sends the map.
     */
    @GET
    Call<ProfileObject> GET_Profile(@Url String url, @Header("token") String token, @QueryMap Map<String, String> params);

    @GET
    Call<PromotionHomeResponseObject> GET_PROMOTION_HOME(@Url String url, @QueryMap Map<String, String> params);

    /**
     * The reply's top level is a JSON array. Retrofit gives Gson the full
     * ArrayList<PromotionListResponseObject> type, so each element is read as that object.
     */
    @GET
    Call<ArrayList<PromotionListResponseObject>> GET_PROMOTION_LIST(@Url String url, @Query("lang") String lang);

    /**
     * Retrofit passes the full generic type to Gson, so HttpResult's type-parameter fields are
     * read as RoadConditionDescriptionEntity.
     */
    @GET
    Call<HttpResult<RoadConditionDescriptionEntity>> GET_ROAD_CONDITION_STATUS(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<RouteResult> GET_ROUTE_DETAIL(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<TrafficSearchResult> GET_ROUTE_SEARCH(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<TestLocationResult> GET_SEARCH_BY_KEYWORD(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<WeatherCityListEntity> GET_SELECT_CITY_LOCATION(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<ThirdWeatherListEntity> GET_SELECT_CITY_WEATHER(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Same request and reply types as GET_SELECT_CITY_WEATHER, but as an Observable, which can be
     * merged or zipped with other Rx streams.
     */
    @GET
    Observable<ThirdWeatherListEntity> GET_SELECT_CITY_WEATHER_FOR_AROUND_HK(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<HttpResult<String>> GET_SERVER_SYSTYEM_TIME(@Url String url);

    @GET
    Call<TitlePhoneCountryObject> GET_TITLE_AREACODE_COUNTRY(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<CoachFerryMoreReponseObject> GET_TRANSPORT_MORE(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<DisclaimerObject> GET_TRANSPORT_TNC(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<UsefulInfoResponseObject> GET_USEFULINFO_LIST(@Url String url, @QueryMap Map<String, String> params);

    /**
     * A raw reply, so the caller parses the text itself; nothing here checks its shape.
     */
    @GET
    Call<ResponseBody> GET_VERSION(@Url String url);

    @GET
    Observable<WeatherForecast> GET_WEATHER_FORECAST(@Url String url);

    @GET
    Call<WeatherForecastSearch> GET_WEATHER_FORECAST_SEARCH(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult<String>> IGNORE_AD(@Url String url, @FieldMap Map<String, String> params);

    /**
     * These POSTs declare no body or form. Retrofit sends an empty body, so all input must be in
     * the url's query string.
     */
    @POST
    Call<HttpResult<List<InstantOrderEntity>>> INSTANT_PAYMENT_CONFIRM(@Url String url);

    @POST
    Call<HttpResult<InstantPaymentEntity>> INSTANT_PAYMENT_PAYMENT(@Url String url);

    @POST
    Call<HttpResult<List<InstantParkingEntity>>> INSTANT_PAYMENT_SEARCH_ORDER(@Url String url);

    @POST
    Call<HttpResult<List<InstantDetailEntity>>> INSTANT_PAYMENT_SELECT_ORDER(@Url String url);

    @POST
    Call<ResponseBody> NOTIFICATION_PUSH_SETTING(@Url String url, @Body RequestBody body);

    @FormUrlEncoded @POST
    Call<HttpResult<InboxMessageList>> POST_ALL_MESSAGE(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Raw HttpResult has no type argument, so Gson reads any field typed by HttpResult's parameter
     * as a plain JSON tree of maps, lists, strings and doubles, not as a bean.
     */
    @FormUrlEncoded @POST
    Call<HttpResult> POST_BOOK_MARK_FLIGHT(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BoundThirdToken> POST_BOUNDTHIRDTOKEN(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult> POST_CANCLE_SUBSCRIBEFAVIORITE(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult<HomeCardEntity>> POST_CARD_LIST(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<ChangePwdObject> POST_ChangePassword(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    /**
     * Posts the caller's RequestBody and emits the parsed chatbot reply to each subscriber.
     */
    @POST
    Observable<ChatBotRespondObject> POST_CHATBOT_MSG(@Url String url, @Body RequestBody body);

    /**
     * HttpResult<Boolean> makes Gson read the type-parameter field as a Boolean; a JSON null there
     * stays null, so callers must not unbox it blindly.
     */
    @FormUrlEncoded @POST
    Call<HttpResult<Boolean>> POST_CHECK_THIRD_TOKEN(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<CheckPhoneObject> POST_CheckPhone(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<CheckPwdObject> POST_CheckPwd(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult> POST_CP_PUSH_DATA(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<CheckEmailObject> POST_CheckEmail(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<ResponseBody> POST_DEL_MESSAGE(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<ThirdPartLoginObject> POST_FACEBOOK_REGISTRATION(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<FavioriteObject> POST_FAVIORITE_INFO(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<ForgetPwdObject> POST_Forget_Pwd(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The POST_LOCAL_ methods take the same url, token and form as their Call counterparts but
     * return Observables, so several can be sent and joined in one stream.
     */
    @FormUrlEncoded @POST
    Observable<SubscribeArtFavoriteObject> POST_LOCAL_ART_FAVIORITE(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Observable<HttpResult> POST_LOCAL_BOOK_MARK_FLIGHT(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Observable<SubscribeShopFavoriteObject> POST_LOCAL_SHOP_FAVIORITE(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    /**
     * Sends the token being logged out as a header, beside whatever the form carries.
     */
    @FormUrlEncoded @POST
    Call<HttpResult> POST_LOG_OUT(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<LoginObject> POST_LOGIN(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<LoginObject> POST_LOGINThirdPart(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<BaggageVerificationAndSubscriptionResponse> POST_MEMBER_SUBSCRIPTION_TAG(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<ProfileEditObject> POST_Profile_Edit(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult> POST_READ_ALL_MESSAGE(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<ResponseBody> POST_READ_MESSAGE(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Bodiless POST: everything the server needs must be in the url, and the raw reply must be
     * closed by the caller.
     */
    @POST
    Call<ResponseBody> POST_RECEIVE_BAGGAGE_MAINTENANCE_PUSH_TO_SERVER(@Url String url);

    @POST
    Call<ResponseBody> POST_RECEIVE_BAGGAGE_PUSH_TO_SERVER(@Url String url);

    @FormUrlEncoded @POST
    Call<VerifyPhoneNumberObject> POST_Register(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<SendSMSObject> POST_Send_SMS(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<SubscribeFavoriteObject> POST_SUBSCRIBEFAVIORITE(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    /**
     * POST_SYNC_OR_CLEAN_Token and POST_SYNC_USER_LANGUAGE read a raw HttpResult, so any
     * type-parameter field arrives as a JSON tree.
     */
    @FormUrlEncoded @POST
    Call<HttpResult> POST_SYNC_OR_CLEAN_Token(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult> POST_SYNC_USER_LANGUAGE(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult<Boolean>> POST_UPDATE_MENU_DATA(@Url String url, @Header("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<VerifyPhoneNumberObject> POST_VerifyPhoneNumber(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Register and deregister calls take the same (url, RequestBody) shape, so only the url and
     * body decide which notice is changed.
     */
    @POST
    Call<ResponseBody> REG_AIRPORT_NOTICE(@Url String url, @Body RequestBody body);

    @POST
    Call<ResponseBody> REG_LATEST_FLIGHT_NOTICE(@Url String url, @Body RequestBody body);

    @POST
    Call<ResponseBody> ROAD_CONDITION_PUSH(@Url String url, @Body RequestBody body);

    @FormUrlEncoded @POST
    Call<ResponseBody> SAVE_ACCESS_HISTORY(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<ResponseBody> SAVE_FLIGHT_ACCESS_HISTORY(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<ResponseBody> SAVE_SEARCH_HISTORY(@Url String url, @FieldMap Map<String, String> params);

    /**
     * SCAN_FLIGHT returns raw text rather than a parsed object, unlike the detail and list calls.
     */
    @POST
    Call<ResponseBody> SCAN_FLIGHT(@Url String url, @Body RequestBody body);

    @POST("Hkia/api/getFlightInfoDetailScan")
    Call<ResponseBody> SCAN_FLIGHT(@Body RequestBody body);

    /**
     * The smart-park booking calls are form posts without a token header. Each wraps its payload
     * in HttpResult with the type named here.
     */
    @FormUrlEncoded @POST
    Call<HttpResult<Boolean>> SMART_PARK_BOOKING_ADD_SUBSCRIBE(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult<Boolean>> SMART_PARK_BOOKING_CANCEL_HOLD_PARKING(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult<SmartParkInfoEntity>> SMART_PARK_BOOKING_CONFIRMATION(@Url String url, @FieldMap Map<String, String> params);

    /**
     * HttpResult<Object> leaves the payload as an untyped JSON tree, read only if the caller
     * inspects it.
     */
    @FormUrlEncoded @POST
    Call<HttpResult<Object>> SMART_PARK_BOOKING_EMAIL_VERIFICATION(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult<SmartParkReserve>> SMART_PARK_BOOKING_RESERVE(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult<List<SmartParkInfoEntity>>> SMART_PARK_BOOKING_SEARCH(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST
    Call<HttpResult<SParkStoreResult>> SMART_PARK_BOOKING_STORE(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Like the instant-payment calls, this POST sends an empty body, and its filters, if any, ride
     * in the url.
     */
    @POST
    Call<HttpResult<List<SmartParkInfoEntity>>> SMART_PARK_BOOKING_SUBSCRIBE_LIST(@Url String url);

    /**
     * A plain GET whose reply Gson reads straight into SmartParkFaq, without an HttpResult
     * wrapper.
     */
    @GET
    Call<SmartParkFaq> SMART_PARK_FAQ(@Url String url);

    @FormUrlEncoded @POST
    Call<HttpResult<SmartParkCheck>> SMART_PARK_GET_CHECK_LIST(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The counterpart of BOOKMARK_FLIGHT, with the same shape: the caller's RequestBody goes out
     * as built, and the raw reply must be closed.
     */
    @POST
    Call<ResponseBody> UN_BOOKMARK_FLIGHT(@Url String url, @Body RequestBody body);

}
