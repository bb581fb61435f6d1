/*
 * Speaks navigation instructions by listening to CoreEngine events and passing step messages to
 * the platform TextToSpeech engine. initialize creates the engine and registers with CoreEngine,
 * and shutdown undoes both. Between those calls, onStepStepMessageUpdate feeds say, which drops
 * repeats, parks text while paused and otherwise speaks it. The Language enum's locales are both
 * tested for availability and applied to the engine. onClearSearchResult wipes the repeat and
 * pending memory so that a new route starts fresh.
 */
package com.zenmeria.pmpmap.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.fensara.mapsdk.cms.model.Areas;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.location.ErrorCode;
import com.fensara.mapsdk.location.LocationSource;
import com.fensara.mapsdk.location.PMPBeacon;
import com.fensara.mapsdk.location.PMPLocation;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speaks the navigation steps with the platform's text-to-speech. Each new instruction of an
 * ongoing (1) or arrived (2) step is spoken once, unless voice is off. While paused the latest
 * instruction is kept and spoken on resume, unless resetPending drops it.
 */
public class TTSManager implements CoreEngineListener {

    /**
     * Voices in the order of the SDK's language ids 1 to 5.
     */
    public enum Language {
        TTSEnglish(new Locale("en", "US")),
        TTSCantonese(new Locale("zh", "HK")),
        TTSMandarin(new Locale("zh", "CN")),
        TTSJapanese(new Locale("ja", "JP")),
        TTSKorean(new Locale("ko", "KR"));

        final Locale locale;

        Language(Locale locale) {
            this.locale = locale;
        }
    }

    /**
     * Set by callers; while true, say stores text in pending instead of speaking it.
     */
    public boolean paused;
    /**
     * While true, say discards text outright, so nothing is kept for later.
     */
    public boolean ttsDisabled;

    private final Context context;
    private final TextToSpeech.OnInitListener listener;
    private TextToSpeech tts;
    private final ArrayList<Language> availableLanguages = new ArrayList<Language>();
    private Language currentLanguage = Language.TTSEnglish;
    /**
     * The last text handed to the engine; say skips text equal to it, so a repeated step message
     * is spoken only once.
     */
    private String lastSpoken;
    /**
     * Only the newest text from a paused period survives, because each paused call to say
     * overwrites it.
     */
    private String pending;

    public TTSManager(Context context, TextToSpeech.OnInitListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts the platform engine; the listener hears when it is ready.
     */
    public void initialize() {
        tts = new TextToSpeech(context, listener);
        CoreEngine.getInstance().addListener(this);
    }

    public void shutdown() {
        CoreEngine.getInstance().removeListener(this);
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    public void checkAvailableLanguages() {
        availableLanguages.clear();
        for (Language language : Language.values()) {
            // isLanguageAvailable returns LANG_AVAILABLE or a higher country or variant code when
            // a voice is usable, and negative codes otherwise, so >= keeps every usable voice;
            // with no engine the list ends empty.
            if (tts != null && tts.isLanguageAvailable(language.locale) >= TextToSpeech.LANG_AVAILABLE) {
                availableLanguages.add(language);
            }
        }
    }

    public ArrayList<Language> getAvailableLanguages() {
        return availableLanguages;
    }

    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    public void setLanguage(Language language) {
        currentLanguage = language;
        // Without an engine only the field changes; the choice reaches the engine only if tts
        // exists when this is called.
        if (tts != null) {
            tts.setLanguage(language.locale);
        }
    }

    public String getLanguage() {
        return getLanguageCode(currentLanguage);
    }

    public String getLanguageCode(Language language) {
        // The BCP 47 tag of the locale, e.g. "en-US" for TTSEnglish.
        return language.locale.toLanguageTag();
    }

    public String getLanguageName(Language language) {
        // The name written in the language itself, e.g. "English (United States)" for TTSEnglish.
        return language.locale.getDisplayName(language.locale);
    }

    public void resetPending() {
        pending = null;
    }

    /**
     * Speaks the text now, or keeps it for later while paused.
     */
    void say(String text) {
        if (ttsDisabled || text == null || text.isEmpty() || text.equals(lastSpoken)) {
            return;
        }
        if (paused) {
            pending = text;
            return;
        }
        // lastSpoken is set only when text is actually spoken, so text parked while paused can
        // still be spoken after resume.
        lastSpoken = text;
        if (tts != null) {
            // QUEUE_FLUSH cuts off whatever is still being spoken, and the text also serves as the
            // utterance id.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    @Override
    public void onStepStepMessageUpdate(int stepType, String instruction, String distance, String iconName,
                                        float distanceRemaining, float timeRemaining) {
        // Text parked during a pause is spoken on the first step update after paused turns false,
        // before the current instruction; if the current one differs, its QUEUE_FLUSH cuts the
        // parked text off.
        if (pending != null && !paused) {
            String text = pending;
            pending = null;
            say(text);
        }
        // Only on-the-way and arrived steps are voiced; other step types only release pending
        // text.
        if (stepType == CoreEngine.NavigationStepOnTheWay || stepType == CoreEngine.NavigationStepArrived) {
            say(instruction);
        }
    }

    @Override
    public void onClearSearchResult() {
        // Forgetting lastSpoken lets the first instruction of a later route be spoken even if it
        // matches the last instruction of this one.
        lastSpoken = null;
        pending = null;
    }

    @Override
    public void didCompassUpdated(double degree) {
    }

    @Override
    public void didError(ErrorCode error) {
    }

    @Override
    public void didIndoorExitRegion() {
    }

    @Override
    public void didIndoorLocationUpdated(LocationSource source, PMPLocation location) {
    }

    @Override
    public void didIndoorTransmissionsUpdated(List<PMPBeacon> transmissions) {
    }

    @Override
    public void didOutdoorLocationsUpdated() {
    }

    @Override
    public void onAreaChanged(Areas area) {
    }

    @Override
    public void onArrivalDestination() {
    }

    @Override
    public void onBypassDestination() {
    }

    @Override
    public void onCalibratingStatusIndexChange(int index) {
    }

    @Override
    public void onCameraFacedDown() {
    }

    @Override
    public void onCameraFacedFront() {
    }

    @Override
    public void onEngineInitialDone() {
    }

    @Override
    public void onEntryLiftDetected(double x, double y) {
    }

    @Override
    public void onEntryShuttleBusDetected(double x, double y) {
    }

    @Override
    public void onInZone(Promotions promotion, boolean entered) {
    }

    @Override
    public void onMapModeChanged(int mode) {
    }

    @Override
    public void onPathTypeChecked(int type1, int type2, int type3, int type4, int type5, int type6, int type7) {
    }

    @Override
    public void onReroute() {
    }

    @Override
    public void onResetBypassDest() {
    }

    @Override
    public void onShopNearByPromoMessage(int promoId, int shopId) {
    }

    @Override
    public void onShouldShowCalibrationMaskLayer() {
    }
}
