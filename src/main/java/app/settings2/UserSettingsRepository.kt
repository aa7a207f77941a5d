/*
 * Exposes user settings as flows read from one Preferences DataStore, and saves them through
 * DataStore.edit transactions. Most reads map each store snapshot to one key, with a default for a
 * missing value; four go through IndexedFlow by index and four through PreferenceFlowMapper by
 * mode. Each setter passes one edit-action object to DataStore.edit, and saveLocation chains two
 * of them in one edit. The class also derives a catalog service notice and catalog totals from
 * stored catalog counters. All flows are cold and start reading the store again on each
 * collection.
 */
package app.settings2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Covers the casts of the IndexedFlow fields and of the PreferenceFlowMapper collector; a wrong
 * element type only fails when a value is actually used.
 */
@Suppress("UNCHECKED_CAST")
class UserSettingsRepository(
    private val context: Context
) : UserSettings {
    /**
     * Resolved through the Context extension on every access; the flow fields below read it during
     * construction.
     */
    val dataStore: DataStore<Preferences>
        get() = context.userSettingsDataStore

    /**
     * Each mapped flow emits again on every store change, even when its own key did not change; a
     * missing key yields the literal after ?:.
     */
    private val flowOne = dataStore.data.map { it[PreferenceKeys.videoFillScreen] ?: false }
    private val flowTwo = dataStore.data.map { it[PreferenceKeys.protectPlaybackPref] ?: false }
    private val flowThree = dataStore.data.map { it[PreferenceKeys.etvProtectPlaybackPref] ?: false }
    private val flowFour = dataStore.data.map { it[PreferenceKeys.etvStreamQuality] ?: "auto" }
    private val flowFive = dataStore.data.map { it[PreferenceKeys.vodVideoQuality] ?: "auto" }
    /**
     * These all share the raw store flow and differ only by the index 0 to 3; their element types
     * are fixed by the casts further down.
     */
    private val flowSix = IndexedFlow(dataStore.data, 0)
    private val flowSeven = IndexedFlow(dataStore.data, 1)
    private val flowEight = IndexedFlow(dataStore.data, 2)
    private val flowNine = IndexedFlow(dataStore.data, 3)
    private val flowTen = dataStore.data.map { it[PreferenceKeys.etvAutoplayLastChannel] ?: true }
    private val flowEleven = dataStore.data.map { it[PreferenceKeys.vodRememberPosition] ?: true }
    private val flowTwelve = dataStore.data.map { it[PreferenceKeys.uhdRemuxEnabled] ?: true }
    private val flowThirteen = dataStore.data.map { it[PreferenceKeys.autoSelectAudioTrack] ?: true }
    private val flowFourteen = dataStore.data.map { it[PreferenceKeys.hideVodFillers] ?: false }
    /**
     * A stored scale is converted with toFloat; a missing one gives exactly 1.0f, just as a
     * missing font size gives 24 two lines below.
     */
    private val flowFifteen = dataStore.data.map { it[PreferenceKeys.subtitleFontScale]?.toFloat() ?: 1.0f }
    private val flowSixteen = dataStore.data.map { it[PreferenceKeys.selectedAudioDelay] ?: 0L }
    private val flowSeventeen = dataStore.data.map { it[PreferenceKeys.chalkboardFontSize]?.toInt() ?: 24 }
    private val flowEighteen = dataStore.data.map { it[PreferenceKeys.chalkboardTheme] ?: "classic" }
    /**
     * orEmpty turns a missing URL into an empty string rather than null.
     */
    private val flowNineteen = dataStore.data.map { it[PreferenceKeys.selectedLiveTVUrl].orEmpty() }

    // True once the fill-screen preference has been stored at least once.
    override suspend fun hasPreference(): Boolean {
        // first() suspends until the store has loaded its first snapshot, then stops collecting.
        return dataStore.data.first()[PreferenceKeys.videoFillScreen] != null
    }

    /** The value that [PreferenceFlowMapper] [mode] reads out of each snapshot of the store. */
    private fun <T> mapped(mode: Int): Flow<T> =
        flow { dataStore.data.collect(PreferenceFlowMapper(this as kotlinx.coroutines.flow.FlowCollector<Any?>, mode)) }

    override val liveBufferProfile: Flow<String> =
        dataStore.data.map { it[PreferenceKeys.liveTvBufferProfile] ?: "balanced" }
    override val bufferProfile: Flow<String> = mapped(2)
    override val superBannerMs: Flow<Long> = mapped(3)
    override val imageCacheMaxBytes: Flow<Long> = mapped(4)
    override val llenarDeConfiguracion: Flow<Boolean> = mapped(5)
    override val audioPreferido: Flow<String> = flowSix as Flow<String>
    override val subtitulosPreferidos: Flow<String> = flowSeven as Flow<String>
    override val pasoDirectoHdmi: Flow<Boolean> = flowEight as Flow<Boolean>
    /**
     * The key is built inline from its name rather than taken from PreferenceKeys; a missing value
     * reads as 0.
     */
    override val watchLimit: Flow<Long> = dataStore.data.map { it[longPreferencesKey("watch_limit_ms")] ?: 0L }
    override val isWeatherWidgetVisible: Flow<Boolean> = flowNine as Flow<Boolean>
    override val searchHistoryEnabled: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.searchHistoryEnabled] ?: true }
    override val weatherCity: Flow<String> = dataStore.data.map { it[PreferenceKeys.weatherCity].orEmpty() }
    /**
     * No default: this is null until coordinates are saved, and null again after a city is stored
     * through ThemeStringPrefWriter.
     */
    override val weatherLat: Flow<Double?> = dataStore.data.map { it[PreferenceKeys.weatherLat] }
    override val weatherLon: Flow<Double?> = dataStore.data.map { it[PreferenceKeys.weatherLon] }
    /** Only 60, 120 and 180 minutes are accepted; anything else reads as 180. */
    override val inactivityTimeoutMinutes: Flow<Int> = dataStore.data.map { prefs ->
        prefs[PreferenceKeys.inactivityKickMinutes]?.takeIf { it in listOf(60, 120, 180) } ?: 180
    }

    /**
     * Each setter is one edit transaction; edit suspends until the change is written, and the data
     * flows then emit the new snapshot.
     */
    override suspend fun setLiveTimeshift(profile: String) { dataStore.edit(SaveDefaultString(profile)) }
    override suspend fun setMovieTimeshift(profile: String) { dataStore.edit(StringPrefSetter(profile)) }
    override suspend fun setLlenarPantalla(fill: Boolean) { dataStore.edit(BooleanPrefSetter(fill)) }
    override suspend fun setPreferredLanguage(code: String) { dataStore.edit(SaveAudioStringSetting(code)) }
    override suspend fun setSubtitleLang(code: String) { dataStore.edit(SaveStringSettingR(code)) }
    override suspend fun setPosterDuration(ms: Long) { dataStore.edit(SaveTimeoutSetting(ms)) }
    override suspend fun setGuardarHistorial(enabled: Boolean) { dataStore.edit(SaveHeadFlag(enabled)) }
    override suspend fun setMostrarTiempo(enabled: Boolean) { dataStore.edit(FlagPrefSetter(enabled)) }
    /** A blank city means the profile's own city; its coordinates go too. */
    override suspend fun useProfileCity() { dataStore.edit(ThemeStringPrefWriter("")) }
    override suspend fun saveLocation(city: String, lat: Double, lon: Double) {
        // Order matters: ThemeStringPrefWriter trims the city and removes weatherLat and
        // weatherLon, so the coordinates must be written after it; both run in one transaction, so
        // readers never see the new city without them.
        dataStore.edit { ThemeStringPrefWriter(city)(it); DoublePairPrefSetter(lat, lon)(it) }
    }
    override suspend fun setCacheMax(bytes: Long) { dataStore.edit(SaveCacheSize(bytes)) }
    override suspend fun setInactivityTimeout(minutes: Int) { dataStore.edit(SaveIntSetting(minutes)) }
    override suspend fun setHdmiSound(enabled: Boolean) { dataStore.edit(SaveSecondFlag(enabled)) }

    /**
     * Aviso del servicio según el último censo del catálogo: sin nada tras una sincronización
     * terminada, la línea no incluye contenido (o no se pudo cargar, si falló); si no, null.
     */
    fun combineSettings(): Flow<app.text.ServiceTextInfo?> = dataStore.data.map { p ->
        val vacio = (p[PreferenceKeys.catalogTotalChannels] ?: 0) + (p[PreferenceKeys.catalogTotalMovies] ?: 0) +
            (p[PreferenceKeys.catalogTotalSeries] ?: 0) == 0
        // Counts that were never stored add as 0. Example: with the sync done, totals 0+0+0 and
        // the last sync failed, the result is NO_SE_PUDO_CARGAR; with 5 channels the sum is 5 and
        // the result is null.
        when {
            // A missing or false catalogSyncDone gives null, so no notice appears before the first
            // finished sync.
            p[PreferenceKeys.catalogSyncDone] != true || !vacio -> null
            p[PreferenceKeys.catalogLastSyncFailed] == true -> servicio.ServiceContent.NO_SE_PUDO_CARGAR.texto
            else -> servicio.ServiceContent.NO_INCLUYE_NADA.texto
        }
    }

    /** Totales de películas y series del catálogo; null hasta que se guardan por primera vez. */
    val catalogTotals: Flow<Pair<Int, Int>?> =
        dataStore.data.map { p -> p[PreferenceKeys.catalogTotalMovies]?.let { it to (p[PreferenceKeys.catalogTotalSeries] ?: 0) } }
    suspend fun setCatalogTotals(movies: Int, series: Int) { dataStore.edit(SaveRangeSettings(movies, series)) }
}
