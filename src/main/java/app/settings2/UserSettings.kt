package app.settings2

import kotlinx.coroutines.flow.Flow

/** The user's settings (DataStore "user_settings_prefs"): each one as a flow, and its setter. */
interface UserSettings {
    suspend fun hasPreference(): Boolean

    val liveBufferProfile: Flow<String>
    val bufferProfile: Flow<String>
    val llenarDeConfiguracion: Flow<Boolean>
    val audioPreferido: Flow<String>
    val subtitulosPreferidos: Flow<String>
    val superBannerMs: Flow<Long>
    val searchHistoryEnabled: Flow<Boolean>
    val isWeatherWidgetVisible: Flow<Boolean>
    val weatherCity: Flow<String>
    val weatherLat: Flow<Double?>
    val weatherLon: Flow<Double?>
    val imageCacheMaxBytes: Flow<Long>
    val inactivityTimeoutMinutes: Flow<Int>
    val pasoDirectoHdmi: Flow<Boolean>
    /** The daily watch limit in ms (0: none); the player re-reads today's watch time when it changes. */
    val watchLimit: Flow<Long>

    suspend fun setLiveTimeshift(profile: String)
    suspend fun setMovieTimeshift(profile: String)
    suspend fun setLlenarPantalla(fill: Boolean)
    suspend fun setPreferredLanguage(code: String)
    suspend fun setSubtitleLang(code: String)
    suspend fun setPosterDuration(ms: Long)
    suspend fun setGuardarHistorial(enabled: Boolean)
    suspend fun setMostrarTiempo(enabled: Boolean)
    suspend fun useProfileCity()
    suspend fun saveLocation(city: String, lat: Double, lon: Double)
    suspend fun setCacheMax(bytes: Long)
    suspend fun setInactivityTimeout(minutes: Int)
    suspend fun setHdmiSound(enabled: Boolean)
}
