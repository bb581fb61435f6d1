/*
 * A panel that turns text-to-speech voice guidance on or off and picks its language. It keeps the
 * choice in default SharedPreferences under "ttsVoiceEnableFlag", "LAST_TTS_LANG" and
 * "Last_APP_SET_LANG". onFinishInflate must run first to find the two buttons and the list.
 * bindTtsManager then restores or derives the language, applies the saved on/off state and fills
 * the list. Button clicks go to setEnableVoice, and list clicks change the language. Each of these
 * updates the TTSManager's ttsDisabled flag and its language, rewrites the preferences and logs
 * analytics events that carry destinationPoiId when it is nonzero.
 */
package com.fensara.mapsdk.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.tts.TTSManager;
import com.zenmeria.pmpmap.tts.TTSManager.Language;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.util.ArrayList;
import java.util.HashMap;

public class TTSControlPanelView extends RelativeLayout {

	private ImageButton enableButton;
	private ImageButton disableButton;
	private ListView languageList;

	private TTSManager ttsManager;
	/**
	 * Zero means no destination; any nonzero value is added as "destination_poi_id" to the
	 * Voice_Switch and Voice_Language_Selected events.
	 */
	private int destinationPoiId = 0;
	
	public TTSControlPanelView(Context context) {
		super(context);
	}

	public TTSControlPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TTSControlPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TTSControlPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void clearDestinationPoiId(){
		destinationPoiId = 0;
	}
	
	public void setDestinationPoiId(int destinationPoiId){
		this.destinationPoiId = destinationPoiId;
	}

	/**
	 * Needs onFinishInflate to have run first, since it sets icons on enableButton and
	 * disableButton and an adapter on languageList.
	 */
	public void bindTtsManager(TTSManager ttsManager) {
		this.ttsManager = ttsManager;

		// Available languages are checked before any of the getAvailableLanguages calls below,
		// which pick, log and list from that result.
		ttsManager.checkAvailableLanguages();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());

		// The stored TTS language is only restored while the app language is unchanged
		int lastAppSetLang = pref.getInt("Last_APP_SET_LANG", -1);
		// Runs on first launch (no stored value, default -1) or when the app language differs from
		// the last one saved. The app language is then mapped to a matching voice, or else to the
		// first available one. For example, with the app in Japanese and available voices
		// [Cantonese, Mandarin], Cantonese is chosen. If no voices are available, setLanguage is
		// not called.
		if (lastAppSetLang == -1 || lastAppSetLang != PMPMapSDK.getLangID()) {
			switch (PMPMapSDK.getLangID()) {
			case PMPMapSDK.Language_English:
				if (this.ttsManager.getAvailableLanguages().contains(Language.TTSEnglish))
					this.ttsManager.setLanguage(Language.TTSEnglish);
				else if (this.ttsManager.getAvailableLanguages().size() > 0)
					this.ttsManager.setLanguage(this.ttsManager.getAvailableLanguages().get(0));
				break;
			case PMPMapSDK.Language_TraditionalChinese:
				if (this.ttsManager.getAvailableLanguages().contains(Language.TTSCantonese))
					this.ttsManager.setLanguage(Language.TTSCantonese);
				else if (this.ttsManager.getAvailableLanguages().size() > 0)
					this.ttsManager.setLanguage(this.ttsManager.getAvailableLanguages().get(0));
				break;
			case PMPMapSDK.Language_SimplifiedChinese:
				if (this.ttsManager.getAvailableLanguages().contains(Language.TTSMandarin))
					this.ttsManager.setLanguage(Language.TTSMandarin);
				else if (this.ttsManager.getAvailableLanguages().size() > 0)
					this.ttsManager.setLanguage(this.ttsManager.getAvailableLanguages().get(0));
				break;
			case PMPMapSDK.Language_Japanese:
				if (this.ttsManager.getAvailableLanguages().contains(Language.TTSJapanese))
					this.ttsManager.setLanguage(Language.TTSJapanese);
				else if (this.ttsManager.getAvailableLanguages().size() > 0)
					this.ttsManager.setLanguage(this.ttsManager.getAvailableLanguages().get(0));
				break;
			case PMPMapSDK.Language_Korean:
				if (this.ttsManager.getAvailableLanguages().contains(Language.TTSKorean))
					this.ttsManager.setLanguage(Language.TTSKorean);
				else if (this.ttsManager.getAvailableLanguages().size() > 0)
					this.ttsManager.setLanguage(this.ttsManager.getAvailableLanguages().get(0));
				break;
			default:
				if (this.ttsManager.getAvailableLanguages().size() > 0)
					this.ttsManager.setLanguage(this.ttsManager.getAvailableLanguages().get(0));
				break;
			}
		} else {
			// 0 is used when nothing was stored yet. The value is a Language ordinal.
			int lastTTSLang = pref.getInt("LAST_TTS_LANG", 0);
			this.ttsManager.setLanguage(Language.values()[lastTTSLang]);
		}

		// The ordinal is stored so the else branch above can rebuild the language with
		// Language.values() on the next bind.
		int lang = this.ttsManager.getCurrentLanguage().ordinal();

		// Both keys are written each time, so a later bind with the same app language takes the
		// restore path.
		pref.edit().putInt("Last_APP_SET_LANG", PMPMapSDK.getLangID()).commit();
		pref.edit().putInt("LAST_TTS_LANG", lang).commit();

		// Joins the language codes of the available voices with commas, giving "a,b" for codes a
		// and b, with no trailing comma.
		String logLang = "";
		HashMap<String, Object> param = new HashMap<String, Object>();
		for (int i = 0; i < this.ttsManager.getAvailableLanguages().size(); i++) {
			if (logLang.length() > 0) {
				logLang += ",";
			}

			logLang += this.ttsManager.getLanguageCode(this.ttsManager.getAvailableLanguages().get(i));
		}
		param.put("m_language", logLang);
		param.put("s_language", this.ttsManager.getLanguage() + "");
		AnalyticsLogger.getInstance().logEvent("Voice_Init", param);

		// Defaults to true, so voice starts enabled until the user turns it off.
		if (pref.getBoolean("ttsVoiceEnableFlag", true)) {
			this.ttsManager.ttsDisabled = false;
			enableButton.setImageResource(R.drawable.icon_voice_enable_on);
			disableButton.setImageResource(R.drawable.icon_voice_disable_off);
		} else {
			this.ttsManager.ttsDisabled = true;
			enableButton.setImageResource(R.drawable.icon_voice_enable_off);
			disableButton.setImageResource(R.drawable.icon_voice_disable_on);
		}

		// The click handler indexes getAvailableLanguages() by row position, so rows follow that
		// list's order.
		LanguageAdapter voiceLangAdapter = new LanguageAdapter(getContext(), ttsManager.getAvailableLanguages());
		languageList.setAdapter(voiceLangAdapter);
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (TTSControlPanelView.this.ttsManager != null) {
					TTSControlPanelView.this.ttsManager.resetPending();
					// The language before the change is kept so that Voice_Language_Selected is
					// logged only when the pick actually changes it. Re-tapping the current row
					// logs nothing, but it still re-enables voice.
					Language curLang = TTSControlPanelView.this.ttsManager.getCurrentLanguage();
					TTSControlPanelView.this.ttsManager.setLanguage(TTSControlPanelView.this.ttsManager.getAvailableLanguages().get(position));

					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());

					int lang = TTSControlPanelView.this.ttsManager.getCurrentLanguage().ordinal();
					pref.edit().putInt("LAST_TTS_LANG", lang).commit();

					// Picking a language also turns voice on, and ttsVoiceEnableFlag is saved
					// as on.
					TTSControlPanelView.this.ttsManager.ttsDisabled = false;
					pref.edit().putBoolean("ttsVoiceEnableFlag", true).commit();

					if (curLang != TTSControlPanelView.this.ttsManager.getCurrentLanguage()) {
						HashMap<String, Object> param = new HashMap<String, Object>();
						param.put("s_language", TTSControlPanelView.this.ttsManager.getLanguage() + "");
						if(destinationPoiId != 0){
							param.put("destination_poi_id", destinationPoiId);
						}
						AnalyticsLogger.getInstance().logEvent("Voice_Language_Selected", param);
					}
				}

				// These icon updates run even if no manager is bound, matching the enabled state
				// saved above.
				enableButton.setImageResource(R.drawable.icon_voice_enable_on);
				disableButton.setImageResource(R.drawable.icon_voice_disable_off);

				// Redraws every row so getView moves the tick and the highlight colour to the new
				// current language.
				languageList.invalidateViews();
				languageList.refreshDrawableState();
			}
		});
	}

	/**
	 * Reads the outer ttsManager in getView to find which language is current, so it is only
	 * created once a manager is bound.
	 */
	private class LanguageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<Language> languages;

		public LanguageAdapter(Context context, ArrayList<Language> languages) {
			this.context = context;
			this.languages = languages;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return languages.size();
		}

		@Override
		public Object getItem(int position) {
			return languages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The scan runs for every row. If the current language is not in the list, activedPos
			// stays -1 and no row is ticked or highlighted.
			int activedPos = -1;
			for (int i = 0; i < languages.size(); i++) {
				if (languages.get(i) == ttsManager.getCurrentLanguage()) {
					activedPos = i;
					break;
				}
			}

			View view = inflater.inflate(R.layout.pmp_cell_tts_language, parent, false);
			TextView title = (TextView) view.findViewById(R.id.pmp_cell_tv_tts_language);
			title.setText(ttsManager.getLanguageName(languages.get(position)));
			// The current language is shown in blue with a visible tick, and the others in grey
			// with the tick hidden but still taking its space.
			title.setTextColor(position == activedPos ? Color.parseColor("#3d76c0") : Color.parseColor("#a9a9a9"));
			ImageView tick = (ImageView) view.findViewById(R.id.pmp_cell_iv_tick);
			tick.setVisibility(position == activedPos ? View.VISIBLE : View.INVISIBLE);

			return view;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		enableButton = (ImageButton) findViewById(R.id.btn_tts_enable);
		disableButton = (ImageButton) findViewById(R.id.btn_tts_disable);
		languageList = (ListView) findViewById(R.id.lv_tts_language);

		enableButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setEnableVoice(true);
			}
		});

		disableButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setEnableVoice(false);
			}
		});
	}
	
	/**
	 * Updates the manager flag and both icons, logs Voice_Switch and saves ttsVoiceEnableFlag,
	 * which bindTtsManager reads on the next bind. Each branch returns before any of this when no
	 * manager is bound, so icons and preferences are left unchanged.
	 */
	public void setEnableVoice(boolean enableVoice){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		if(enableVoice){
			if (this.ttsManager == null) {
				return;
			}
			
			ttsManager.ttsDisabled = false;
			enableButton.setImageResource(R.drawable.icon_voice_enable_on);
			disableButton.setImageResource(R.drawable.icon_voice_disable_off);

			// Voice_Switch
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("is_on", "1");
			// is_navigating is "1" only when the core engine's map mode equals MapModeNavigating,
			// and "0" in every other mode.
			param.put("is_navigating", CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeNavigating ? "1" : "0");
			if(destinationPoiId != 0){
				param.put("destination_poi_id", destinationPoiId);
			}
			AnalyticsLogger.getInstance().logEvent("Voice_Switch", param);

			sp.edit().putBoolean("ttsVoiceEnableFlag", true).commit();
		}else{
			if (this.ttsManager == null) {
				return;
			}
			
			this.ttsManager.ttsDisabled = true;
			enableButton.setImageResource(R.drawable.icon_voice_enable_off);
			disableButton.setImageResource(R.drawable.icon_voice_disable_on);

			// Voice_Switch
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("is_on", "0");
			param.put("is_navigating", CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeNavigating ? "1" : "0");
			if(destinationPoiId != 0){
				param.put("destination_poi_id", destinationPoiId);
			}
			AnalyticsLogger.getInstance().logEvent("Voice_Switch", param);

			// The saved false makes the next bindTtsManager start with voice disabled and the
			// disable icon shown as on.
			sp.edit().putBoolean("ttsVoiceEnableFlag", false).commit();
		}
	}

}
