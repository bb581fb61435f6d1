package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ArtCulture.ArtCultureFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalHowToUseFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.CarPark.CarParkInformationFragment;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.Coupond.CouponListActivity;
import com.dordetia.myflight.FlightSearch.FlightDetailFragment;
import com.dordetia.myflight.FlightSearch.FlightTabSearchListFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Home.NotificationListFragment;
import com.dordetia.myflight.Member.MemberFragment;
import com.dordetia.myflight.Member.WelcomeActivity;
import com.dordetia.myflight.More.MoreFragment;
import com.dordetia.myflight.Setting.AppTNCFragment;
import com.dordetia.myflight.Setting.SettingFragment;
import com.dordetia.myflight.Setting.TutorialFragment;
import com.dordetia.myflight.SmartParking.SmartParkingFragment;
import com.dordetia.myflight.Transport.FerryCoachSearchFragment;
import com.dordetia.myflight.TransportSearch.TransportSearchFragment;
import com.dordetia.myflight.UsefulInfo.UsefulInfoMainFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.InAppPushObject;
import com.dordetia.myflight.Weather.WeatherForecastFragment;
import com.dordetia.myflight.Wifi.WifiMainFragment;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.external.PMPMapSDK;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SetJavaScriptEnabled")
@Instrumented
public class MainActivity extends _AbstractActivity implements View.OnClickListener {

	
	/* 宣告 *************************************************************/
	Context context;
	FragmentManager fragmentManager;
	HomeFragment homeFragment;
	private boolean isFromChatBot = false;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		final Intent finalIntent = intent;
		LogUtils.debug("MainActivity","onNewIntent");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
					try {
					/* 各種判斷 ************************************************************/
					ActivityManager.getInstance().clearAllWithoudMainActivity();
                    if (finalIntent.getStringExtra("NotificationURL") != null) {
                        String url = finalIntent.getStringExtra("NotificationURL");
                        if (!TextUtils.isEmpty(url) && url.contains("isExternal=y")) {
                            try {
                                Uri uri = Uri.parse(url);
                                Intent webIntent = new Intent();
                                webIntent.setAction(Intent.ACTION_VIEW);
                                webIntent.setData(uri);
								startActivity(webIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if(url.startsWith("hkgmyflight://")){
                                finalIntent.removeExtra("NotificationURL");
                                Uri uri = Uri.parse(url.replaceAll(" ",""));
                                Intent webIntent = new Intent();
                                webIntent.setAction(Intent.ACTION_VIEW);
                                webIntent.setData(uri);
                                startActivity(webIntent);
                        } else {
                            if (url.contains("isExternal=y")) {
                                try {
                                    Uri uri = Uri.parse(url);
                                    Intent webIntent = new Intent();
                                    webIntent.setAction(Intent.ACTION_VIEW);
                                    webIntent.setData(uri);
									startActivity(webIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String wb_url = url;
                                CustomWebViewFragment fragment = new CustomWebViewFragment();
                                Bundle b = new Bundle();
                                b.putString("wb_url", wb_url);
                                //No Bottom Bar
                                b.putInt("bottom_bar", -1);
                                fragment.setArguments(b);
                                addFragment(fragment);
                            }
                        }
                    }
					String intent_action = finalIntent.getStringExtra(CoreData.INTENT_FROM);
					
					if(!TextUtils.isEmpty(intent_action) && intent_action.contains(CoreData.MYFLIGHT_TYPE_CHATBOT)){
						isFromChatBot = true;
						intent_action = intent_action.replaceAll(CoreData.MYFLIGHT_TYPE_CHATBOT, "");
					}else{
						isFromChatBot = false;
					}
					
					if (TextUtils.equals(intent_action, CoreData.PUSH_INTENT_FROM)) {
						//來自於Push
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String user_type = getResources().getString(R.string.push_dep);
								if(finalIntent.getStringExtra(CoreData.PUSH_FLIGHTISARR).equals("A")){
									user_type = getResources().getString(R.string.push_arrival);
								}else{
									user_type = getResources().getString(R.string.push_dep);
								}
								String Rec_Id = finalIntent.getStringExtra(CoreData.PUSH_FLIGHTRECID);
								String deepLink =  "hkgmyflight://flightDetail&flightNum="+ finalIntent.getStringExtra(CoreData.PUSH_FLIGHTID) + "&recordId="+Rec_Id ;
								//In App 顯示方法呼叫
								PMPMapSDK.showNotification(user_type, finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC), deepLink);
							} else {
								//app 在使用中時
								//app 是使用中狀態且Push 是觸發狀態
								//傳是否為 A or D 資料給UI
								String getInAppMessage = finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC);
								String push_type = "";
								int inAppType = CoreData.INAPP_PUSH_TYPE_FLIGHT;
								if(finalIntent.getStringExtra(CoreData.PUSH_FLIGHTISARR).equals("A")){
									push_type = getResources().getString(R.string.push_arrival);
								}else{
									push_type = getResources().getString(R.string.push_dep);
								}
								InAppPushObject pushObject = new InAppPushObject(finalIntent, getInAppMessage, inAppType, push_type);
								pushObjectList.add(pushObject);
								LogUtils.debug("MainActivity","Push - \u89e6\u53d1 Intent:" + CoreData.PUSH_INTENT_FROM);
								showNotificationBar();
								
							}
						} else {
							//app 不在工作狀態時
							hideNotification();
							pushClickToFlightDetail(finalIntent);
						}


                        //刷新主頁資料
                        Bundle b = new Bundle();
                        if (SharedPreferencesUtils.getHomePageModeStatus(context).equals(CoreData.mode_personalize)) {
                            b.putString("key", "rxKey_refreshPersonalizeData");
                            MainBus.getInstance().post(b);
                        } else {
                            b.putString("key", "rxKey_refreshClassicViewData");
                            MainBus.getInstance().post(b);
                        }
                    } else if (TextUtils.equals(intent_action, CoreData.PUSH_INTENT_MAP)) {
						
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String user_type = getResources().getString(R.string.push_dep);
								if(finalIntent.getStringExtra(CoreData.PUSH_FLIGHTISARR).equals("A")){
									user_type = getResources().getString(R.string.push_arrival);
								}else{
									user_type = getResources().getString(R.string.push_dep);
								}
								String deepLink =  "hkgmyflight://map?poiIDS="+ finalIntent.getStringExtra(CoreData.PUSH_INTENT_MAP_POIID);
								//In App Push 顯示
								PMPMapSDK.showNotification(user_type, finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC), deepLink);
							} else {
								//app 在使用中時
								//傳是否為 A or D 資料給UI
								String getInAppMessage = finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC);
								String push_type = "";
								int inAppType = CoreData.INAPP_PUSH_MAP;
								
								if(finalIntent.getStringExtra(CoreData.PUSH_FLIGHTISARR).equals("A")){
									push_type = getResources().getString(R.string.push_arrival);
								}else{
									push_type = getResources().getString(R.string.push_dep);
								}
								InAppPushObject pushObject = new InAppPushObject(finalIntent, getInAppMessage, inAppType, push_type);
								//app 是使用中狀態
								pushObjectList.add(pushObject);
								LogUtils.debug("MainActivity","Push - \u89e6\u53d1 Intent:" + CoreData.PUSH_INTENT_MAP);
								showNotificationBar();
							}
						} else {
							//app 不在工作狀態時
							//取出POI ID
							LogUtils.debug("MainActivity", "map extID from intent push: " + finalIntent.getStringExtra(CoreData.PUSH_INTENT_MAP_POIID));
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								fragmentManager.popBackStack();
							}
							callMapFragmentByPoiId_strArr(new String[]{finalIntent.getStringExtra(CoreData.PUSH_INTENT_MAP_POIID)});
						}
					} else if (TextUtils.equals(intent_action, CoreData.PUSH_INTENT_NOTICE)) {
						
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String getInAppMessage = finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC);
								String user_type = getResources().getString(R.string.home_announcement);
								PMPMapSDK.showNotification(user_type, getInAppMessage, "hkgmyflight://");
							} else {
								//傳是否為 A or D 資料給UI
								String getInAppMessage = finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC);
								String push_type = getResources().getString(R.string.wifi_btn_yes_sec);
								int inAppType = CoreData.INAPP_PUSH_NOTICE;
								InAppPushObject pushObject = new InAppPushObject(finalIntent, getInAppMessage, inAppType, push_type);
								//app 是使用中狀態
								pushObjectList.add(pushObject);
								LogUtils.debug("MainActivity","Push - \u89e6\u53d1 Intent:" + CoreData.PUSH_INTENT_NOTICE);
								showNotificationBar();
							}
						} else {
							Uri uri = Uri.parse("hkgmyflight://");
							Intent webIntent = new Intent();
							webIntent.setAction(Intent.ACTION_VIEW);
							webIntent.setData(uri);
							startActivity(webIntent);
						}
					} else if (TextUtils.equals(intent_action, CoreData.PUSH_BAGGAGE_PUSH)) {
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
								String user_type = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
								PMPMapSDK.showNotification(user_type, message, "hkgmyflight://ArrivalBaggageNotice");
							} else {
								String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
								String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
								int inAppType = CoreData.INAPP_PUSH_BAGGAGE;
								InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
								//app 是使用中狀態
								pushObjectList.add(pushObject);
								showNotificationBar();
							}
						} else {
							addBaseFragment(new HomeFragment());
							addFragment(new BaggageArrivalListFragment());
						}
					} else if (TextUtils.equals(intent_action, CoreData.PUSH_BAGGAGE_MAINTENANCE)) {
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
							String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
							int inAppType = CoreData.INAPP_PUSH_BAGGAGE_MAINTENANCE;
							InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
							//app 是使用中狀態
							pushObjectList.add(pushObject);
							showNotificationBar();
						} else {
							addBaseFragment(new HomeFragment());
							addFragment(new BaggageArrivalListFragment());
						}
					} else if (TextUtils.equals(intent_action, CoreData.PUSH_ROAD_CONDITION)) {
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
								String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
								String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
								int inAppType = CoreData.INAPP_PUSH_ROAD_CONDITION;
								InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
								//app 是使用中狀態
								pushObjectList.add(pushObject);
								showNotificationBar();
								
								/* 如果在Tab Related Fragment就直接呼叫API更新 ****************************************/
								Fragment currentF = getCurrentFragment();
								if(currentF != null){
									if(currentF instanceof FlightDetailFragment){
										((FlightDetailFragment) currentF).getRoadConditionStatus();
									}else if(currentF instanceof TransportSearchFragment){
										((TransportSearchFragment) currentF).getRoadConditionStatus();
									}else if(currentF instanceof CarParkInformationFragment){
										((CarParkInformationFragment) currentF).getRoadConditionStatus();
									}
								}
							} else {
							addBaseFragment(new HomeFragment());
							addFragment(new TransportSearchFragment());
						}
					} else if (TextUtils.equals(intent_action, CoreData.INTENT_WIFI)) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
						Calendar cal = Calendar.getInstance();
						String today = sdf.format(cal.getTime());
						if (SharedPreferencesUtils.getLastShowWifiDialogDate(context).equals("")
								|| !SharedPreferencesUtils.getLastShowWifiDialogDate(context).equals(today)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String user_type = getResources().getString(R.string.home_announcement);
								String message = getResources().getString(R.string.wifi_yellow_dialog);
								PMPMapSDK.showNotification(user_type, message, "");
							} else {
								
								rl_notification.setOnClickListener(null);
								if (rl_notification.getVisibility() != View.VISIBLE) {
									String push_type = getResources().getString(R.string.wifi_btn_yes_sec);
									String getInAppMessage = getResources().getString(R.string.wifi_yellow_dialog);
									int inAppType = CoreData.INAPP_PUSH_TYPE_WIFI;
									InAppPushObject pushObject = new InAppPushObject(null, getInAppMessage, inAppType, push_type);
									//app 是使用中狀態
									pushObjectList.add(pushObject);
									LogUtils.debug("MainActivity","Push - \u89e6\u53d1 Intent:" + CoreData.INTENT_WIFI);
									showNotificationBar();
								}
							}
							SharedPreferencesUtils.setLastShowWifiDialogDate(context, today);
						}else{
							LogUtils.debug("MainActivity","ShardPreference: " + SharedPreferencesUtils.getLastShowWifiDialogDate(context) + " Today: " + today);
						}
					} else if (TextUtils.equals(intent_action, CoreData.INTENT_WEAR_FLIGHT_DETAIL)) {
						boolean isArrive = finalIntent.getBooleanExtra(CoreData.WEAR_IS_ARRIVAL, false);
						String GID = finalIntent.getStringExtra(CoreData.WEAR_RECORDID);
						LogUtils.debug("MainActivity", "GID: " + GID + "isArrive: " + (isArrive ? "true" : "false"));
						FlightDetailFragment f = new FlightDetailFragment();
						Bundle b = new Bundle();
						b.putBoolean("isArrive", isArrive);
						b.putString("FlightNo", "");
						b.putString("RecordId", GID);
						f.setArguments(b);
						
						addFragment(f);
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.INTENT_WEAR_FLIGHT_LIST)){
						LogUtils.debug("Push-\u5916\u90e8\u6d4f\u89c8\u5668", "\u8df3\u8f6cFlightList:INTENT_WEAR_FLIGHT_LIST");
						FlightTabSearchListFragment f = FlightTabSearchListFragment.newInstance(1,CoreData.FLIGHT_LAST_POSITION);
						if(isFromChatBot){
							addFragment(f);
						}else{
							addBaseFragment(f);
						}
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SEARCH_FLIGHT_ARR)){
						LogUtils.debug("Push-\u5916\u90e8\u6d4f\u89c8\u5668", "\u8df3\u8f6cFlightList:MYFLIGHT_SEARCH_FLIGHT_ARR");
						FlightTabSearchListFragment f = FlightTabSearchListFragment.newInstance(1,0);
						if(isFromChatBot){
							addFragment(f);
						}else{
							addBaseFragment(f);
						}
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SEARCH_FLIGHT_DEP)){
						LogUtils.debug("Push-\u5916\u90e8\u6d4f\u89c8\u5668", "\u8df3\u8f6cFlightList:MYFLIGHT_SEARCH_FLIGHT_DEP");
						FlightTabSearchListFragment f = FlightTabSearchListFragment.newInstance(1,1);
						if(isFromChatBot){
							addFragment(f);
						}else{
							addBaseFragment(f);
						}
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_FLIGHT_DETAIL_CHATBOT)){
						String flightNo = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT);
						String recordId = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_ID_CHATBOT);
						String date = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_SCHEDULE_CHATBOT);
						String transport = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_TYPE_CHATBOT);
						openFlightDetail(flightNo,recordId,date,transport, transport.equals("Arrival"));
						
					} else if(TextUtils.equals(intent_action, CoreData.INTENT_URL_SCHEME)){
						String flightNumber = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_NO);
						String recordId = finalIntent.getStringExtra(CoreData.MYFLIGHT_RECORD_ID);
						boolean isArr= finalIntent.getBooleanExtra("isArrive", false);
						openFlightDetail(flightNumber, recordId, isArr);
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_TRANS)){
						
						Fragment f = new TransportSearchFragment();
						if(isFromChatBot){
							addFragment(f);
						}else{
							addBaseFragment(f);
						}
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_FIRST_OPEN_APP)){
						AppTNCFragment f = new AppTNCFragment();
						addFragment(f);
						
						getIntent().removeExtra(CoreData.INTENT_FROM);
						LogUtils.debug("MainAcctivity", "First Open App " + finalIntent.getStringExtra(CoreData.INTENT_FROM));
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_UPDATE_APP) ){
						
						TutorialFragment f = new TutorialFragment();
						Bundle b = new Bundle();
						b.putBoolean("fromTNC", true);
						f.setArguments(b);
						addFragment(f);
						
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SKYPIER_FERRY) ){
						
						Bundle b = new Bundle();
						b.putString("Transport", "Ferry");
						FerryCoachSearchFragment f = new FerryCoachSearchFragment();
						f.setArguments(b);
						addFragment(f);
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_COACH_SKY_LIMO) ){
						
						Bundle b = new Bundle();
						b.putString("Transport", "Coach");
						FerryCoachSearchFragment f = new FerryCoachSearchFragment();
						f.setArguments(b);
						addFragment(f);
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SETTING) ){
						
						SettingFragment f = new SettingFragment();
						addFragment(f);
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CLOSE_BROWSER) ){
						//Nothing to do when the external browser is closed
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_PASSENGER_GUIDE) ){
						
						UsefulInfoMainFragment f = new UsefulInfoMainFragment();
						addFragment(f);
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_MAP) ){
						if(!isFromChatBot){
							addBaseFragment(homeFragment);
						}
						callMapFragment();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CP_CASE1)){
						String[] poiIDs = finalIntent.getStringArrayExtra(CoreData.MYFLIGHT_CP_VAR1);
						String[] floorName = null;
						try {
							floorName = finalIntent.getStringArrayExtra(CoreData.MYFLIGHT_CP_VAR2);
						} catch (Exception e) {
						}
						callMapFragmentByPoiIDFloorName(poiIDs, floorName);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CP_CASE2)){
						LogUtils.debug("MainActivity-CASE2","onNewIntent");
						String[] categoryIDs = finalIntent.getStringArrayExtra(CoreData.MYFLIGHT_CP_VAR1);
						callMapFragmentByPoiIDFloorName(categoryIDs,null);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CP_CASE3)){
						String categoryName = finalIntent.getStringExtra(CoreData.MYFLIGHT_CP_VAR1);
						callMapFragmentByPOI_CATEGORY_ID(categoryName, null);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CP_CASE4)){
						String categoryName = finalIntent.getStringExtra(CoreData.MYFLIGHT_CP_VAR1);
						callMapFragmentByBrandID(categoryName, null);
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_BAGGAGE) ){
						
						if(SharedPreferencesUtils.getBaggageShowOrNot(context).equals("1")){
							getTagList();
						}
						
					}  else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_ARTS) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_ART_CULT);
						ArtCultureFragment artFragment = new ArtCultureFragment();
						addFragment(artFragment);
					}  else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_STAY) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_WIFI);
						WifiMainFragment wifiFragment = new WifiMainFragment();
						wifiFragment.WIFIBOTTOMBAR = 3;
						addFragment(wifiFragment);
						CoreData.WIFIFRAG = wifiFragment;
					}  else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_SPORT) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						Fragment transportSearchFragment = new TransportSearchFragment();
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
						}
						addFragment(transportSearchFragment);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_SPORT_AEL)){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						Bundle b = new Bundle();
						
						TransportSearchFragment transportSearchFragment = new TransportSearchFragment();
						transportSearchFragment.setArguments(b);
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_AEL);
						}else{
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_AEL);
						}
					}else if(intent_action.contains(CoreData.MYFLIGHT_LOCAL_TRANS_SEARCH)){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						
						Fragment transportSearchFragment = new TransportSearchFragment();
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
						}
						
						Bundle b = new Bundle();
						String url = intent_action;
						url = url.replace(CoreData.MYFLIGHT_TYPE_CHATBOT, "");
						b.putString("params", url);
						transportSearchFragment.setArguments(b);
						addFragment(transportSearchFragment);
					}
					else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_SPORT_BUS) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						TransportSearchFragment transportSearchFragment = new TransportSearchFragment();
						Bundle b = new Bundle();
						b.putString("type",CoreData.MYFLIGHT_LOCAL_SPORT_BUS);
						transportSearchFragment.setArguments(b);
						
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_BUS);
						}else{
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_BUS);
						}
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_SPORT_TAXI) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						TransportSearchFragment transportSearchFragment = new TransportSearchFragment();
						Bundle b = new Bundle();
						b.putString("type",CoreData.MYFLIGHT_LOCAL_SPORT_TAXI);
						transportSearchFragment.setArguments(b);
						
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_TAXI);
						}else{
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_TAXI);
						}
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CARPARK_AVAILABILITY) ){
						
						CarParkInformationFragment carParkInFragment = new CarParkInformationFragment();
						Bundle b = new Bundle();
						b.putString("type", CoreData.MYFLIGHT_CARPARK_AVAILABILITY);
						carParkInFragment.setArguments(b);
						
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
						}
						((MainActivity)context).addFragment(carParkInFragment);
						
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CARPARK_PRICE)){
						CarParkInformationFragment carParkInFragment = new CarParkInformationFragment();
						Bundle b = new Bundle();
						b.putString("type", CoreData.MYFLIGHT_CARPARK_PRICE);
						carParkInFragment.setArguments(b);
						
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
						}
						((MainActivity)context).addFragment(carParkInFragment);
						
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CARPARK_BOOKING)){
						
						SmartParkingFragment f = new SmartParkingFragment();
						addFragment(f);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_BAGGAGE_HTGMT)){
						addFragment(new BaggageArrivalHowToUseFragment());
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_HKWEATHER)){
						
						if(SharedPreferencesUtils.getWeatherShowOrNot(context).equals("1")){
							
							String tagString[] = new String[]{
									context.getResources().getString(R.string.flight_hong_kong),
									context.getResources().getString(R.string.weather_shekou),
									context.getResources().getString(R.string.weather_shenhen),
									context.getResources().getString(R.string.weather_macao),
							};
							
							String cityUrl[] = new String[]{
									"/q/zmw:00000.21.45005.json",				//HK
									"/q/22.480000,113.920000.json",		//Shekou
									"/q/22.64102936,113.80256653.json",	//Shenzhen
									"/q/22.15999985,113.56500244.json",		//Macau
							};
							
							addFragment(WeatherForecastFragment.newInstance(tagString, cityUrl));
						}
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SETTING_LANGUAGE)){
						addBaseFragment(new HomeFragment());
						addFragment(new MoreFragment());
						addFragment(new SettingFragment());
						
						updateBottomBarLayout(4);
						//Widget Intent reg
						Intent intent = new Intent();
						intent.setAction("com.dordetia.myflight.widget.TrackMyBookMarkWidget.CHANGED_LANG_FT");
						sendBroadcast(intent);
						
						RegAirportNotice();
						//Regiseter from language setting
						regThirdLanguage();
					} else if(TextUtils.equals(intent_action, CoreData.PUSH_ECOUPON)){
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
							String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
							int inAppType = CoreData.INAPP_PUSH_ECOUPON;
							InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
							//app 是使用中狀態
							pushObjectList.add(pushObject);
							showNotificationBar();
						} else {
							addBaseFragment(new HomeFragment());
							addFragment(new NotificationListFragment());
						}
					} else if(TextUtils.equals(intent_action, CoreData.PUSH_SPECIAL_NOTICE)){
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
							String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
							int inAppType = CoreData.INAPP_PUSH_SPECIAL_NOTICE;
							InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
							//app 是使用中狀態
							pushObjectList.add(pushObject);
							showNotificationBar();
						} else {
							addBaseFragment(new HomeFragment());
							addFragment(new NotificationListFragment());
						}
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_TYPE_LOGIN_OR_REG)){
						removeAllFragment();
						MemberFragment memberFragment = new MemberFragment();
						addFragment(memberFragment);
						updateBottomBarLayout(2);
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_TYPE_COUPON)){
						removeAllFragment();
						MemberFragment memberFragment = new MemberFragment();
						addFragment(memberFragment);
						
						if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
							Intent i = new Intent(MainActivity.this, CouponListActivity.class);
							startActivity(i);
						}
						updateBottomBarLayout(2);
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_TYPE_WELCOME)){

						if (TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
							removeAllFragment();
							addBaseFragment(new HomeFragment());
							updateBottomBarLayout(0);
							Intent i = new Intent(MainActivity.this, WelcomeActivity.class);
							startActivity(i);
						} else {
							removeAllFragment();
							addFragment(new MemberFragment());
							updateBottomBarLayout(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 200);
		
	}

	
}
