/*
 * Typed DataStore Preferences keys, built once when the class initializes and grouped by area:
 * weather, inactivity, search history, catalog sync counters and flags, VOD and live TV buffering
 * and playback, image cache, audio and subtitles, and chalkboard display. DataStore matches
 * entries by the name string, so changing a string loses access to values saved under it, while
 * renaming a field does not. Each key fixes the value type that reads and writes through it must
 * use.
 */
package app.settings2;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

/**
 * Claves de DataStore Preferences.
 */
public abstract class PreferenceKeys {
    public static final Preferences.Key<Boolean> weatherEnabled = PreferencesKeys.booleanKey("weather_enabled");
    public static final Preferences.Key<String> weatherCity = PreferencesKeys.stringKey("weather_city");
    /**
     * Latitude and longitude are separate keys, so a read can find one stored without the other.
     */
    public static final Preferences.Key<Double> weatherLat = PreferencesKeys.doubleKey("weather_lat");
    public static final Preferences.Key<Double> weatherLon = PreferencesKeys.doubleKey("weather_lon");
    /**
     * Int key; the number is stored as given, with no range enforced here.
     */
    public static final Preferences.Key<Integer> inactivityKickMinutes = PreferencesKeys.intKey("inactivity_kick_minutes");
    public static final Preferences.Key<Boolean> searchHistoryEnabled = PreferencesKeys.booleanKey("search_history_enabled");

    static {
        // Clave creada sin guardarse en ningún campo.
        PreferencesKeys.booleanKey("row_position_counter_enabled");
    }

    /**
     * The static block above runs in textual order, so its key is built after searchHistoryEnabled
     * and before this one.
     */
    public static final Preferences.Key<Integer> catalogTotalMovies = PreferencesKeys.intKey("catalog_total_movies");
    public static final Preferences.Key<Integer> catalogTotalSeries = PreferencesKeys.intKey("catalog_total_series");
    public static final Preferences.Key<Integer> catalogTotalChannels = PreferencesKeys.intKey("catalog_total_channels");
    /**
     * These are two independent flags, so a failed last sync and a completed sync can both be
     * stored as true at once.
     */
    public static final Preferences.Key<Boolean> catalogLastSyncFailed = PreferencesKeys.booleanKey("catalog_last_sync_failed");
    public static final Preferences.Key<Boolean> catalogSyncDone = PreferencesKeys.booleanKey("catalog_sync_done");

    public static final Preferences.Key<String> vodBufferProfile = PreferencesKeys.stringKey("vod_buffer_profile");

    /**
     * Long rather than Int, so byte limits above Integer.MAX_VALUE, about 2 GiB, still fit.
     */
    public static final Preferences.Key<Long> imageCacheMaxBytes = PreferencesKeys.longKey("image_cache_max_bytes");
    /**
     * These stored names are worded differently from the field names. DataStore looks up by the
     * string, so it must stay as written for saved values to load.
     */
    public static final Preferences.Key<Boolean> videoFillScreen = PreferencesKeys.booleanKey("video_llenar_pantalla");
    public static final Preferences.Key<String> audioLanguage = PreferencesKeys.stringKey("idioma_audio");
    public static final Preferences.Key<String> subtitles = PreferencesKeys.stringKey("subtitulos");
    public static final Preferences.Key<Boolean> hdmiSurroundSound = PreferencesKeys.booleanKey("sonido_envolvente_hdmi");
    public static final Preferences.Key<Long> liveTvSuperBannerMs = PreferencesKeys.longKey("live_tv_super_banner_ms");
    public static final Preferences.Key<String> liveTvBufferProfile = PreferencesKeys.stringKey("live_tv_buffer_profile");

    /**
     * Read by UserSettingsRepository's player flows; nothing in the settings screen writes them, so
     * they keep their defaults.
     */
    public static final Preferences.Key<Boolean> protectPlaybackPref = PreferencesKeys.booleanKey("protect_playback");
    /**
     * A separate key from protectPlaybackPref, so the two flags are stored and read independently.
     */
    public static final Preferences.Key<Boolean> etvProtectPlaybackPref = PreferencesKeys.booleanKey("etv_protect_playback");
    public static final Preferences.Key<String> etvStreamQuality = PreferencesKeys.stringKey("etv_stream_quality");
    public static final Preferences.Key<String> vodVideoQuality = PreferencesKeys.stringKey("vod_video_quality");
    public static final Preferences.Key<Boolean> etvAutoplayLastChannel = PreferencesKeys.booleanKey("etv_autoplay_last_channel");
    public static final Preferences.Key<Boolean> vodRememberPosition = PreferencesKeys.booleanKey("vod_remember_position");
    public static final Preferences.Key<Boolean> uhdRemuxEnabled = PreferencesKeys.booleanKey("uhd_remux_enabled");
    public static final Preferences.Key<Boolean> autoSelectAudioTrack = PreferencesKeys.booleanKey("auto_select_audio_track");
    public static final Preferences.Key<Boolean> hideVodFillers = PreferencesKeys.booleanKey("hide_vod_fillers");
    /**
     * Stored as Double so fractional values such as 1.25 keep their precision.
     */
    public static final Preferences.Key<Double> subtitleFontScale = PreferencesKeys.doubleKey("subtitle_font_scale");
    public static final Preferences.Key<Long> selectedAudioDelay = PreferencesKeys.longKey("selected_audio_delay");
    public static final Preferences.Key<Double> chalkboardFontSize = PreferencesKeys.doubleKey("chalkboard_font_size");
    public static final Preferences.Key<String> chalkboardTheme = PreferencesKeys.stringKey("chalkboard_theme");
    public static final Preferences.Key<String> selectedLiveTVUrl = PreferencesKeys.stringKey("selected_live_tv_url");
}
