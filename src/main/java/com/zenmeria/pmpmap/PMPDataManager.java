/*
 * Singleton that loads map content through CmsDataManager and keeps the last ResponseData for
 * later lookups. loadData branches on a cached flag in shared preferences: on the first launch it
 * loads local maps and then downloads, and later launches download directly. Each path reports to
 * the listener that loadData stores. getLanguageId reads the stored response to turn a language
 * code into an id, and it returns only 0 until getInstance has created the instance.
 */
package com.zenmeria.pmpmap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fensara.mapsdk.cms.CmsCallback;
import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.Languages;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.util.ArrayList;

public class PMPDataManager {
	static private PMPDataManager instance = null;
	private Context context;
	
	//Data status.
	private boolean dataLoaded = false;
	
	//Callback.
	private DataListener listener;
	
	//Objects.
	private ResponseData responseData;
	
	/**
	 * Load data. On first launch the local maps are loaded before downloading.
	 * @param l listener
	 */
	public void loadData(DataListener l) {
		setListener(l);
		
		SharedPreferences sp = PMPMapSDK.getApplication().getSharedPreferences("CACHE_DATA", Activity.MODE_PRIVATE);
		// IS_CACHED is set only after a local load succeeds while a listener is present, so it
		// decides whether local maps are read before downloading.
		boolean isLaunchedBefore = sp.getBoolean("IS_CACHED", false);
		if(!isLaunchedBefore) {
			CmsDataManager.initWithContext(context).loadLocalMaps(40,  new CmsCallback() {

				@Override
				public void onSuccess(ResponseData data) {
					dataLoaded = true;
					responseData = data;

					// The flags are written and the download starts only when a listener is set;
					// with no listener the local data is kept but IS_CACHED stays false.
					if (listener != null) {
						//Set cached.
						PMPMapSDK.getApplication().getSharedPreferences("CACHE_DATA", Activity.MODE_PRIVATE).edit().putBoolean("IS_CACHED", true).apply();
						PMPMapSDK.getApplication().getSharedPreferences("PMPMapSDK", Context.MODE_PRIVATE).edit().putBoolean("PMPMapSDK_FirstInstall", false).apply();

						CmsDataManager.initWithContext(context).downloadMaps(40, new CmsCallback() {

							@Override
							public void onSuccess(ResponseData data) {
								dataLoaded = true;
								responseData = data;

								if (listener != null) {
									listener.onDataLoaded(responseData, false);
								}
							}

							@Override
							public void onFailure() {
								// When the download fails, the listener still gets the earlier
								// local data, reported the same way as a normal load.
								listener.onDataLoaded(responseData, false);
							}

						});
					}
				}

				@Override
				public void onFailure() {
					// When local maps fail to load, fall back to a download; onLoadFailed fires
					// only if that also fails.
					CmsDataManager.initWithContext(context).downloadMaps(40, new CmsCallback() {

						@Override
						public void onSuccess(ResponseData data) {
							dataLoaded = true;
							responseData = data;

							if (listener != null) {
								listener.onDataLoaded(responseData, false);
							}
						}
						
						@Override
						public void onFailure() {
							if (listener != null) {
								listener.onLoadFailed();
							}
						}
						
					});
				}
				
			});
		} else {
			CmsDataManager.initWithContext(context).downloadMaps(40, new CmsCallback() {

				@Override
				public void onSuccess(ResponseData data) {
					dataLoaded = true;
					responseData = data;

					if (listener != null) {
						listener.onDataLoaded(responseData, false);
					}
				}
				
				@Override
				public void onFailure() {
					if (listener != null) {
						listener.onLoadFailed();
					}
				}
				
			});
		}
	}
	
	/**
	 * Get data instance.
	 * @return instance
	 */
	static public PMPDataManager getInstance(Context context) {
		// The context is recorded only on first creation, and later calls ignore their argument; a
		// null context falls back to the SDK application.
		if(PMPDataManager.instance == null) {
			instance = new PMPDataManager();
			if(context == null) {
				instance.context = PMPMapSDK.getApplication();
			} else
				instance.context = context;
		}
		return PMPDataManager.instance;
	}
	
	/**
	 * Returns 0 when there is no instance, no loaded data or no code matching regardless of case;
	 * otherwise it returns the first match's id, narrowed to int.
	 */
	public static int getLanguageId(String languageCode) {
		if(instance == null)
			return 0;
		int languageId = 0;
		if(instance.responseData != null) {
			ArrayList<Languages> languages = instance.responseData.getLanguages();
			if(languages != null) {
				for(Languages language : languages) {
					if(language.getCode().equalsIgnoreCase(languageCode)) {
						languageId = (int) language.getId();
						break;
					}
				}
			}
		}
		
		return languageId;
	}
	
	/**
	 * Get response data.
	 */
	public ResponseData getResponseData() {
		return responseData;
	}
	
	/**
	 * Call back for data manager.
	 */
	public interface DataListener {
		
		/**
		 * When data loaded.
		 */
		public void onDataLoaded(ResponseData data, boolean isHaveNewData);
		
		/**
		 * When failed to load data.
		 */
		public void onLoadFailed();
		
	}

	
	/**
	 * Set listener.
	 */
	public void setListener(DataListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Is data loaded.
	 */
	public boolean isDataLoaded() {
		return dataLoaded;
	}
	
	/**
	 * Declared native, so a native library providing these methods must be loaded before either
	 * one is called.
	 */
	public native void nativeParseJson(String Path, boolean isCache);
	
	public native void updatePathTime(String HostPath, int timeZone, boolean is24Hrs, boolean isUseRemainingTime);
}
