package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import com.google.gson.Gson;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Member.MemberFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.SubscribeArtFavoriteObject;
import com.dordetia.myflight.Utils.SubscribeFavoriteObject;
import com.dordetia.myflight.Utils.SubscribeShopFavoriteObject;
import com.dordetia.myflight.Utils.object.HttpResult;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("SetJavaScriptEnabled")

public class MainActivity extends _AbstractActivity implements View.OnClickListener {

    Context context;
	private String tempEditText = null;

    /*
	 * subscride My ,Shop Faviorities to server
	 */


	private void postSubscribeFavorite(String[] favoriteIds) {
		// The dialog opened here is closed in both callbacks, so every response path, including a
		// non-zero status, leaves the screen usable.
		showLoadingDialog();
		Map<String, String> params = new HashMap<>();
		String lang = LocaleManger.getSparkingLanguage(context);
		params.put("device_id", CoreData.INSTALLATION_ID);
		params.put("favoriteType", "SHOPPING");
		Gson gson = new Gson();
		// The ids travel as one JSON array string inside the form map, e.g. {"12","40"} becomes
		// ["12","40"].
		params.put("favoriteIds", gson.toJson(favoriteIds));
		params.put("lang", lang);

		String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
		ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
		apiService.POST_SUBSCRIBEFAVIORITE(url, CoreData.ACCESS_TOKEN, params).enqueue(new retrofit2.Callback<SubscribeFavoriteObject>() {
			@Override
			public void onResponse(@NonNull Call<SubscribeFavoriteObject> call, @NonNull Response<SubscribeFavoriteObject> response) {
				if (response != null) {
					// Only status code 0 stores the returned subscriptions locally. Any other
					// code, except an expired token, changes nothing.
					if (response.body() != null && response.body().getStatus().getCode() == 0) {
						for (int i = 0;i < response.body().getData().size();i++) {
							SubscribeFavoriteObject.MyFaviorityData subscribeFav = response.body().getData().get(i);
							// The reply can mix types. SHOPPING and ART rows go to their own local
							// tables, and any other type is skipped.
							if (subscribeFav.getFavoriteType().equals("SHOPPING")) {
								FlightBookmarkDB.saveMyShopFaviority(subscribeFav.getId(), subscribeFav.getFavoriteType(), subscribeFav.getFavoriteId(), context);
							} else if (subscribeFav.getFavoriteType().equals("ART")) {
								FlightBookmarkDB.saveMyArtFaviority(subscribeFav.getId(), subscribeFav.getFavoriteType(), subscribeFav.getFavoriteId(), context);
							}
						}
					} else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
						// The cast requires context to hold this activity.
						handlerAccessTokenExpire(
								((MainActivity) context),
								getResources().getString(com.dordetia.myflight.R.string.registration_login_time_out),
								true);
					}
				}
				closeLoadingDialog();
			}

			@Override
			public void onFailure(@NonNull Call<SubscribeFavoriteObject> call, @NonNull Throwable t) {
				closeLoadingDialog();

			}
		});
	}
	/**
	 * The server cancels by subId, while the local row is removed by favoriteId, so both must
	 * belong to the same subscription.
	 */
	private void postCancelSubscribeFavorite(String subId, String favoriteId) {
		showLoadingDialog();
		String lang = LocaleManger.getSparkingLanguage(context);
		Map<String, String> params = new HashMap<>();
		params.put("device_id", CoreData.INSTALLATION_ID);
		params.put("subscribeId", subId);
		params.put("lang", lang);
		String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/cancelSubscribeFavorite";
		ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
		apiService.POST_CANCLE_SUBSCRIBEFAVIORITE(url, CoreData.ACCESS_TOKEN, params).enqueue(new retrofit2.Callback<HttpResult>() {
			@Override
			public void onResponse(@NonNull Call<HttpResult> call, @NonNull Response<HttpResult> response) {
				if (response != null) {
					if (response.body() != null && response.body().getStatus().getCode() == 0) {
						FlightBookmarkDB.removeMyShopFaviority(favoriteId, context);
					}else if(response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE){
						handlerAccessTokenExpire(
								((MainActivity)context),
								getResources().getString(com.dordetia.myflight.R.string.registration_login_time_out),
								true);
					}
				}
				closeLoadingDialog();
			}

			@Override
			public void onFailure(@NonNull Call<HttpResult> call, @NonNull Throwable t) {
				closeLoadingDialog();
			}
		});
	}



	/*
	 * Uploads local shop and art favorites and bookmarked flights to the server
	 */
	public void uploadLocalData(String[] shopIds, String[] artIds, Long[] flightIds) {
		showLoadingDialog();
		// Only non-empty groups add a request, so the list holds zero to three requests in the
		// order added below.
		final List<Observable<?>> requests = new LinkedList<>();

		if (shopIds.length > 0) {
			Map<String, String> params = new HashMap<>();
			String lang = LocaleManger.getSparkingLanguage(this);
			params.put("device_id", CoreData.INSTALLATION_ID);
			params.put("favoriteType", "SHOPPING");
			Gson gson = new Gson();
			params.put("favoriteIds", gson.toJson(shopIds));
			params.put("lang", lang);

			String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
			ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
			// Requests run on the IO pool, and results come back on the main thread, where the
			// dialog and fragment calls below must run.
			Observable<SubscribeShopFavoriteObject> observable = apiService.POST_LOCAL_SHOP_FAVIORITE(url, CoreData.ACCESS_TOKEN, params)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			requests.add(observable);
		}

		if (artIds.length > 0) {
			Map<String, String> params = new HashMap<>();
			String lang = LocaleManger.getSparkingLanguage(this);
			params.put("device_id", CoreData.INSTALLATION_ID);
			params.put("favoriteType", "ART");
			Gson gson = new Gson();
			params.put("favoriteIds", gson.toJson(artIds));
			params.put("lang", lang);

			String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
			ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
			Observable<SubscribeArtFavoriteObject> observable = apiService.POST_LOCAL_ART_FAVIORITE(url, CoreData.ACCESS_TOKEN, params)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			requests.add(observable);
		}

		// Flights are sent only while this flag is set. A successful sync clears it, so later
		// calls skip the flight request.
		if (CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN) {
			String lang = LocaleManger.getSparkingLanguage(this);
			StringBuilder jasonStringBuilder = new StringBuilder();
			jasonStringBuilder.append("{");
			jasonStringBuilder.append("\"syncFlightVos\"");
			jasonStringBuilder.append(":[");

			// Null ids are skipped. For example, {12, 34} gives {"syncFlightVos":[12,34]}.
			for (int i = 0; i < flightIds.length; i++) {
				if (flightIds[i] != null) {
					jasonStringBuilder.append((flightIds[i])).append(i == flightIds.length - 1 ? "" : ",");
				}
			}
			jasonStringBuilder.append("]");
			jasonStringBuilder.append("}");
			Map<String, String> params = new HashMap<>();

			params.put("device_id", CoreData.INSTALLATION_ID);
			params.put("push_token", SharedPreferencesUtils.getBaiduUser(this));
			params.put("syncDataVo", jasonStringBuilder.toString());
			params.put("lang", lang);


			String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/system/syncUserData";
			ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
			Observable<HttpResult> observable = apiService.POST_LOCAL_BOOK_MARK_FLIGHT(url, CoreData.ACCESS_TOKEN, params)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			requests.add(observable);
		}


		// combineLatest emits only after every request has answered. Each call answers once, so
		// onNext sees one array with the responses in request order, keyed "0", "1", "2".
		Observable<LinkedHashMap<String, Object>> combined = Observable.combineLatest(requests, new Function<Object[], LinkedHashMap<String, Object>>() {
			@Override
			public LinkedHashMap<String, Object> apply(@NonNull Object[] responses) {
				LinkedHashMap<String, Object> result = new LinkedHashMap<>();
				int key = 0;
				for (Object response : responses) {
					result.put("" + key, response);
					key++;
				}
				return result;
			}
		});

		combined.subscribe(new Observer<LinkedHashMap<String, Object>>() {
			@Override
			public void onSubscribe(@NonNull Disposable d) {
			}

			@Override
			public void onNext(@NonNull LinkedHashMap<String, Object> result) {
				// Each result is checked separately, so one failed group does not undo another
				// group that succeeded.
				closeLoadingDialog();
				if (result != null && result.size() > 0) {
					// Nothing is touched once the activity is closing, because the dialogs and
					// fragments would need a live window.
					if (!isFinishing()) {
						int reLogin = 0;
						for (Map.Entry<String, Object> entry : result.entrySet()) {
							Object obj = result.get(entry.getKey());
							if (obj instanceof SubscribeShopFavoriteObject) {
								if (((SubscribeShopFavoriteObject) obj).getStatus().getCode() == 0) {
									// Local shop favorites are cleared only after the server
									// accepts them. On failure they are kept, so the upload can be
									// retried.
									FlightBookmarkDB.removeShop(HKIAApplication.getInstance().getContext());
								} else {
									showUPLoadAgainDialog();
								}
							} else if (obj instanceof SubscribeArtFavoriteObject) {
								if (((SubscribeArtFavoriteObject) obj).getStatus().getCode() == 0) {
									FlightBookmarkDB.removeArt(HKIAApplication.getInstance().getContext());
								} else {
									showUPLoadAgainDialog();
								}
							} else if (obj instanceof HttpResult) {
								if (((HttpResult) obj).getStatus().getCode() == 0) {
									CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN = false;
								}
							}
                            if(reLogin ==2){
                                if(TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
                                    return;
                                }else {
                                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_MEMBER);
                                    updateBottomBarLayout(2);
                                    removeAllFragment();
                                    MemberFragment mInstance = new MemberFragment();
                                    addFragment(mInstance);
                                }
                            }

						}
					}
				}
			}

			@Override
			public void onError(@NonNull Throwable e) {
				e.printStackTrace();
				if (!isFinishing()) {
					closeLoadingDialog();
					showUPLoadAgainDialog();
				}
			}

			@Override
			public void onComplete() {
			}
		});
	}



	class EdtTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A search runs on the first change, and afterwards only when the text differs from
			// the last seen value. This prevents repeated searches when the text is set to the
			// same value.
			if (tempEditText != null) {
				if (!StringUtils.isEquals(tempEditText,s.toString())) {
					keywordSearchHandler(s.toString());
				}
			}else {
				keywordSearchHandler(s.toString());
			}
			// The text is recorded after the comparison, so the next change is measured against
			// this one.
			tempEditText = s.toString();
		}
	}

	public void setLeftButtonTMP(int i) {

	}
}
