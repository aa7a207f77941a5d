/*
 * Gets current weather from the forecast service and caches it in the weather-cache DataStore,
 * together with a one-entry cache that maps a normalized city name to its coordinates. `current`
 * reads that cache back as a flow. `refresh` picks coordinates from explicit overrides, a geocoded
 * city, or saved settings, then stores the result through `persist`, so collectors of `current`
 * see the new snapshot. `refreshIfStale` checks `current` to decide whether to call `refresh`.
 * `searchCities` calls geocoding directly and caches nothing.
 */
package com.dorvivik.core.network.weather

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import app.flow.UserPreferences
import app.settings2.UserSettings

@Singleton
class EtvWeatherRepository @Inject constructor(
  @ApplicationContext private val context: Context,
  private val userSettings: UserSettings,
  private val userPrefs: UserPreferences,
  private val geocoding: OpenMeteoGeocodingService,
  private val forecast: OpenMeteoForecastService,
) : WeatherRepository {

  override val current: Flow<WeatherSnapshot?> =
    context.weatherCacheDataStore.data.map { p ->
      val city = p[KEY_CACHED_CITY] ?: return@map null
      val temp = p[KEY_CACHED_TEMP] ?: return@map null
      val condRaw = p[KEY_CACHED_CONDITION] ?: "UNKNOWN"
      // A missing timestamp counts as epoch zero, which makes the age huge, so the check below
      // rejects the snapshot.
      val at = p[KEY_CACHED_AT_MS] ?: 0L
      val ageMs = System.currentTimeMillis() - at
      // Cached snapshots older than four hours are treated as missing
      if (ageMs > 4 * 60 * 60 * 1000L) return@map null
      WeatherSnapshot(
        tempC = temp,
        condition = runCatching { WeatherCondition.valueOf(condRaw) }.getOrDefault(WeatherCondition.UNKNOWN),
        city = city,
        fetchedAt = at,
        isDay = (p[KEY_CACHED_IS_DAY] ?: 1) == 1,
        sunriseEpochSec = p[KEY_CACHED_SUNRISE],
        sunsetEpochSec = p[KEY_CACHED_SUNSET],
        vientoKmh = p[KEY_CACHED_VIENTO],
      )
    }

  /**
   * Writes the snapshot and its coordinates in one edit. Null optional fields remove their keys,
   * so a sunrise or wind value from an earlier fetch cannot appear in a later snapshot.
   */
  private suspend fun persist(snapshot: WeatherSnapshot, lat: Double, lon: Double) {
    context.weatherCacheDataStore.edit { p ->
      p[KEY_CACHED_CITY] = snapshot.city
      p[KEY_CACHED_TEMP] = snapshot.tempC
      p[KEY_CACHED_CONDITION] = snapshot.condition.name
      p[KEY_CACHED_AT_MS] = snapshot.fetchedAt
      p[KEY_CACHED_IS_DAY] = if (snapshot.isDay) 1 else 0
      if (snapshot.sunriseEpochSec != null) p[KEY_CACHED_SUNRISE] = snapshot.sunriseEpochSec
      else p.remove(KEY_CACHED_SUNRISE)
      if (snapshot.sunsetEpochSec != null) p[KEY_CACHED_SUNSET] = snapshot.sunsetEpochSec
      else p.remove(KEY_CACHED_SUNSET)
      if (snapshot.vientoKmh != null) p[KEY_CACHED_VIENTO] = snapshot.vientoKmh
      else p.remove(KEY_CACHED_VIENTO)
      p[KEY_GEO_LAT] = lat
      p[KEY_GEO_LON] = lon
      // Uses the same trim-and-lowercase rule as resolveLatLon, so " Madrid " is stored as
      // "madrid" and a later lookup of that city hits the cache.
      p[KEY_GEO_CITY_NORMALIZED] = snapshot.city.trim().lowercase()
    }
  }

  /**
   * Returns the cached coordinates only when the normalized name matches. Otherwise it geocodes
   * and takes the first result, returns null if there are no results or no coordinates, and
   * replaces the single cache entry.
   */
  private suspend fun resolveLatLon(city: String): Pair<Double, Double>? {
    val normalized = city.trim().lowercase()
    val prefs = context.weatherCacheDataStore.data.first()
    val cachedCity = prefs[KEY_GEO_CITY_NORMALIZED]
    val cachedLat = prefs[KEY_GEO_LAT]
    val cachedLon = prefs[KEY_GEO_LON]
    if (cachedCity == normalized && cachedLat != null && cachedLon != null) {
      return cachedLat to cachedLon
    }
    val hit = geocoding.search(city).results?.firstOrNull() ?: return null
    val lat = hit.latitude ?: return null
    val lon = hit.longitude ?: return null
    context.weatherCacheDataStore.edit { p ->
      p[KEY_GEO_CITY_NORMALIZED] = normalized
      p[KEY_GEO_LAT] = lat
      p[KEY_GEO_LON] = lon
    }
    return lat to lon
  }

  override suspend fun refresh(
    cityOverride: String?,
    latOverride: Double?,
    lonOverride: Double?,
  ): Result<WeatherSnapshot> {
    // A hidden weather widget makes every refresh fail before any lookup or network call.
    if (!userSettings.isWeatherWidgetVisible.first()) {
      return Result.failure(IllegalStateException("Weather disabled"))
    }

    val lat: Double
    val lon: Double
    val cityLabel: String

    when {
      // Coordinates override only when both are present. A lone latitude or longitude falls
      // through to the city or saved-settings branches.
      latOverride != null && lonOverride != null -> {
        lat = latOverride
        lon = lonOverride
        // The label comes from the override city, then the saved city, then the user location, and
        // finally "—".
        cityLabel =
          cityOverride?.trim()?.takeIf { !it.isNullOrBlank() }
            ?: userSettings.weatherCity.first().ifBlank { userPrefs.location.first() }
              .ifBlank { "—" }
      }

      !cityOverride.isNullOrBlank() -> {
        cityLabel = cityOverride.trim()
        val pair = resolveLatLon(cityLabel) ?: return Result.failure(Exception("Geocoding failed"))
        lat = pair.first
        lon = pair.second
      }

      else -> {
        val savedLat = userSettings.weatherLat.first()
        val savedLon = userSettings.weatherLon.first()
        var city = userSettings.weatherCity.first()
        // Saved coordinates are used only as a pair. Otherwise the city is geocoded, falling back
        // to the user location and then to "Madrid".
        if (savedLat == null || savedLon == null) {
          if (city.isBlank()) city = userPrefs.location.first()
          if (city.isBlank()) city = "Madrid"
          val pair =
            resolveLatLon(city) ?: return Result.failure(Exception("Geocoding failed"))
          lat = pair.first
          lon = pair.second
          cityLabel = city
        } else {
          lat = savedLat
          lon = savedLon
          cityLabel = city.ifBlank { userPrefs.location.first() }.ifBlank { "—" }
        }
      }
    }

    // Only the forecast call and the cache writes are inside this try. Geocoding failures above
    // return their own failure.
    return try {
      val resp = forecast.forecast(lat, lon)
      // A response with no current block or no temperature is reported as a failure, and nothing
      // is persisted.
      val cur = resp.current ?: return Result.failure(Exception("No temperature"))
      val temp = cur.temperatureC ?: return Result.failure(Exception("No temperature"))
      val snap =
        WeatherSnapshot(
          tempC = temp,
          condition = WeatherCondition.fromWmoCode(cur.weatherCode),
          city = cityLabel,
          fetchedAt = System.currentTimeMillis(),
          isDay = (cur.isDay ?: 1) == 1,
          sunriseEpochSec = resp.daily?.sunrise?.firstOrNull(),
          sunsetEpochSec = resp.daily?.sunset?.firstOrNull(),
          vientoKmh = cur.vientoKmh,
        )
      persist(snap, lat, lon)
      // Coordinates given without a city are not tied to the fallback label, so the label is not
      // kept as a geocode entry for them.
      if (latOverride != null && lonOverride != null && cityOverride.isNullOrBlank()) {
        context.weatherCacheDataStore.edit { p -> p.remove(KEY_GEO_CITY_NORMALIZED) }
      }
      Result.success(snap)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Throwable) {
      Log.w("ETV_WEATHER", "Refresh failed: ${e.message}")
      Result.failure(e)
    }
  }

  override suspend fun refreshIfStale(maxAgeMillis: Long) {
    val snap = current.first()
    // Because `current` emits null after four hours, any maxAgeMillis longer than that still
    // triggers a refresh at about four hours.
    val ageMs = if (snap == null) Long.MAX_VALUE else System.currentTimeMillis() - snap.fetchedAt
    if (ageMs < maxAgeMillis) {
      return
    }
    // Refresh without arguments. Any failure result or thrown error is discarded.
    runCatching { refresh() }
  }

  override suspend fun searchCities(query: String): List<GeocodeResult> {
    val q = query.trim()
    // Queries shorter than two characters return an empty list without a network call.
    if (q.length < 2) return emptyList()
    return runCatching {
      // Asks for up to 8 matches and drops any without coordinates or a name. Cancellation is
      // rethrown and other errors give an empty list.
      geocoding.search(q, count = 8).results.orEmpty()
        .filter { it.latitude != null && it.longitude != null && !it.name.isNullOrBlank() }
    }.onFailure { if (it is CancellationException) throw it }
      .onFailure { Log.w("ETV_WEATHER", "searchCities('$q') failed: ${it.message}") }
      .getOrDefault(emptyList())
  }
}
