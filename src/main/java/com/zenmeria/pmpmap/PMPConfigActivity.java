/*
 * Preference screen for the map SDK's tuning and debugging options, stored under the
 * "PREF_PMP_LOCATION_SETTINGS" name. When a preference changes, the new value is passed on to
 * MapSettings, PMPMapConfig or CoreEngine, matched by keys taken from string resources. The Record
 * and Playback switches drive LocationManager. Stopping a recording writes its text to log.csv in
 * a pmp-log folder on external storage, and starting playback reads that file back and hands the
 * text to LocationManager. After either switch changes, both switches are reset to
 * LocationManager's actual state.
 */
package com.zenmeria.pmpmap;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.util.Log;

import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.location.LocationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class PMPConfigActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	/**
	 * Reads the whole log file in chunks of 2048 chars. A missing file, a read failure or a
	 * NullPointerException is printed, and whatever text was read so far is returned, which may be
	 * empty.
	 */
	public String readLogFile(){
		StringBuilder text = new StringBuilder();
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/pmp-log/");
			File file = new File(dir, "log.csv");
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
			char[] buf = new char[2048];
			int numRead=0;
		    while((numRead=br.read(buf)) != -1){
		       text.append(buf, 0, numRead);
		    }
			} finally {
				// Closing in finally releases the reader even when a read throws.
				br.close();
			}
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return text.toString();
	}
	
	/**
	 * Overwrites log.csv with the string's bytes in the platform default charset. mkdir only
	 * creates the last folder level, and a failure is printed instead of thrown.
	 */
	public void writeLogFile(String log){
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/pmp-log/");
		dir.mkdir();
		File file = new File(dir, "log.csv");
		try {
		    FileOutputStream os = new FileOutputStream(file);
		    try {
		        os.write(log.getBytes());
		    } finally {
		        os.close();
		    }
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name must be set before addPreferencesFromResource so that the preferences from
		// R.xml.options are read and saved under it.
		getPreferenceManager().setSharedPreferencesName("PREF_PMP_LOCATION_SETTINGS");
		addPreferencesFromResource(R.xml.options);
		
		getPreferenceScreen().getSharedPreferences();
		// Registering here sends every change on this screen to onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		
		findPreference("version").setSummary("1.3.14(1)\nhttps://maps.example/api/");
		
		((SwitchPreference) getPreferenceManager().findPreference("Record")).setChecked(LocationManager.getInstance().isRecording());
		((SwitchPreference) getPreferenceManager().findPreference("Playback")).setChecked(LocationManager.getInstance().isPlayingBack());
		
		// From API 23 on, both storage permissions for the log file are requested at runtime, each
		// with request code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
			requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Each branch reads its value with its own default: false for switches, 0 for most numbers
		// and 3 for the floor beacon count. The if-chains are separate, so each key is checked
		// against every group.
		MapSettings mapSettings = MapSettings.getInstance(this);
		PMPMapConfig config = PMPMapConfig.getSharedConfig();
		
		if (key.equals(getString(R.string.Preference_EnableLog))) {
			boolean isEnable = sharedPreferences.getBoolean(key, false);
			mapSettings.setEnableLog(isEnable);
		} else if (key.equals(getString(R.string.Preference_EnableLowPassFilter))) {
			boolean isEnable = sharedPreferences.getBoolean(key, false);
			mapSettings.setEnableLowPassFilter(isEnable);
		} else if (key.equals(getString(R.string.Preference_EnableMaxNumOfBeaconsDetection))) {
			boolean isEnable = sharedPreferences.getBoolean(key, false);
			mapSettings.setEnableMaxNumOfBeaconsDetection(isEnable);
		} else if (key.equals(getString(R.string.Preference_EnableMovingAverage))) {
			boolean isEnable = sharedPreferences.getBoolean(key, false);
			mapSettings.setEnableMovingAverage(isEnable);
		} else if (key.equals(getString(R.string.Preference_EnableBeaconAccuracyFilter))) {
			boolean isEnable = sharedPreferences.getBoolean(key, false);
			mapSettings.setEnableBeaconAccuracyFilter(isEnable);
		} else if (key.equals(getString(R.string.Preference_Record))) {
			// Turning Record on stops any playback first, starts recording and closes the screen.
			// Turning it off saves the recorded text to the log file when that text is non-empty.
			boolean isRecord = sharedPreferences.getBoolean(key, false);
			if (isRecord) {
				if (sharedPreferences.getBoolean(getString(R.string.Preference_Playback), false)) {
					LocationManager.getInstance().stopPlayback();
				}
				LocationManager.getInstance().startRecording();
				finish();
			} else {
				String log = LocationManager.getInstance().stopRecording();
				if (log != null && log.length() > 0) {
					this.writeLogFile(log);
				}
			}
			((SwitchPreference) getPreferenceManager().findPreference("Record")).setChecked(LocationManager.getInstance().isRecording());
			((SwitchPreference) getPreferenceManager().findPreference("Playback")).setChecked(LocationManager.getInstance().isPlayingBack());
		} else if (key.equals(getString(R.string.Preference_Playback))) {
			// Turning Playback on first stops and saves an active recording, so that playback
			// reads the newest log. Playback starts and the screen closes only if the file has
			// text; otherwise the switches below are reset to the real state.
			boolean isPlayback = sharedPreferences.getBoolean(key, false);
			if (isPlayback) {
				if (sharedPreferences.getBoolean(getString(R.string.Preference_Record), false)) {
					String record = LocationManager.getInstance().stopRecording();
					if (record != null && record.length() > 0) {
						Log.e("PMPConfigActivity", "Write record " + record);
						this.writeLogFile(record);
					}
				}
				String log = this.readLogFile();
				if (log != null && log.length() > 0) {
					LocationManager.getInstance().startPlayback(log);
					finish();
				}
			} else {
				LocationManager.getInstance().stopPlayback();
			}
			((SwitchPreference) getPreferenceManager().findPreference("Record")).setChecked(LocationManager.getInstance().isRecording());
			((SwitchPreference) getPreferenceManager().findPreference("Playback")).setChecked(LocationManager.getInstance().isPlayingBack());
		}
		
		if (key.equals(getString(R.string.Preference_MaxNumOfBeaconsDetection))) {
			int value = sharedPreferences.getInt(key, 0);
			mapSettings.setMaxNumOfBeaconsDetection(value);
		} else if (key.equals(getString(R.string.Preference_NumOfMovingAverageSample))) {
			int value = sharedPreferences.getInt(key, 0);
			mapSettings.setNumOfMovingAverageSample(value);
		} else if (key.equals(getString(R.string.Preference_NumOfFloorBeaconDetection))) {
			int value = sharedPreferences.getInt(key, 3);
			mapSettings.setNumOfFloorBeaconDetection(value);
		}
		
		if (key.equals(getString(R.string.Preference_LowPassFilterFactor))) {
			float value = sharedPreferences.getFloat(key, 0);
			mapSettings.setLowPassFilterFactor(value);
		}
		
		if (key.equals(getString(R.string.Preference_EnableFloorSwitchingFilters))) {
			boolean isEnable = sharedPreferences.getBoolean(key, false);
			mapSettings.setEnableFloorSwitchingFilters(isEnable);
		} else if (key.equals(getString(R.string.Preference_Floor_Predict))) {
			// nothing to apply for floor prediction here
		} else if (key.equals(getString(R.string.Preference_BeaconAccuracyFilter))) {
			int value = sharedPreferences.getInt(key, 0);
			mapSettings.setBeaconAccuracyFilter(value);
		} else if(key.equals(getString(R.string.Preference_WalkingDistanceBuffer))) {
			float buffer = sharedPreferences.getFloat(key, 0);
			// The stored value is divided by 100 before use; for example, a stored 150 becomes a
			// buffer of 1.5.
			config.setWalkingDistanceBuffer(buffer/100);
		} else if(key.equals(getString(R.string.Preference_Debug))) {
			boolean debug = sharedPreferences.getBoolean(key, false);
			// The debug flag and the settings in the branches below go to the CoreEngine singleton
			// rather than to MapSettings.
			CoreEngine.getInstance().setDebug(debug);
		} else if(key.equals(getString(R.string.Preference_DestinationThreshold))) {
			float destinationThreshold = sharedPreferences.getFloat(key, 0);
			CoreEngine.getInstance().setDestinationThreshold(destinationThreshold);
		} else if(key.equals(getString(R.string.Preference_PassDestinataionThreshold))) {
			float passDestinatationThreshold = sharedPreferences.getFloat(key, 0);
			CoreEngine.getInstance().setBypassDestinationThreshold(passDestinatationThreshold);
		} else if(key.equals(getString(R.string.Preference_RerouteThreshold))) {
			float rerouteThreshold = sharedPreferences.getFloat(key, 0);
			CoreEngine.getInstance().setRerouteThreshold(rerouteThreshold);
		} else if(key.equals(getString(R.string.Preference_PathForeSeeingDistance))) {
			int pathForeSeeingDistance = sharedPreferences.getInt(key, 0);
			CoreEngine.getInstance().setPathForeSeeingDistance(pathForeSeeingDistance);
		} else if(key.equals(getString(R.string.Preference_DirectionPredictionMode))) {
			int directionPredictionMode = sharedPreferences.getInt(key, 0);
			CoreEngine.getInstance().setDirectionPredictionMode(directionPredictionMode);
		}
	}

}
