/*
 * Declares the on-device cache for weather data: a Preferences DataStore named "weather_cache" and
 * the typed keys for a snapshot's city, temperature, condition, fetch time, day/night flag,
 * sunrise, sunset and wind, plus the city's resolved coordinates. The keys are internal, so other
 * code in this module reads and writes them through this store.
 */
@file:JvmName("WeatherRepositoryKt")

package com.dorvivik.core.network.weather

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

private const val TAG = "ETV_WEATHER"

/** Antigüedad máxima del caché del clima (4 h). */
const val WEATHER_MAX_AGE_MS = 4 * 60 * 60 * 1000L

/**
 * Kept at top level so the delegate yields one instance per process, since DataStore rejects two
 * active instances on the same file.
 */
internal val Context.weatherCacheDataStore: DataStore<Preferences> by preferencesDataStore(name = "weather_cache")
internal val KEY_CACHED_CITY        = stringPreferencesKey("cached_city")
internal val KEY_CACHED_TEMP        = doublePreferencesKey("cached_temp_c")
internal val KEY_CACHED_CONDITION   = stringPreferencesKey("cached_condition_key")
internal val KEY_CACHED_AT_MS       = longPreferencesKey("cached_at_ms")
// Coordenadas resueltas de la ciudad
internal val KEY_GEO_LAT            = doublePreferencesKey("geo_latitude")
internal val KEY_GEO_LON            = doublePreferencesKey("geo_longitude")
internal val KEY_GEO_CITY_NORMALIZED = stringPreferencesKey("geo_city_normalized")
// Campos adicionales del snapshot (día/noche, amanecer, atardecer)
internal val KEY_CACHED_IS_DAY      = intPreferencesKey("cached_is_day")
internal val KEY_CACHED_SUNRISE     = longPreferencesKey("cached_sunrise_epoch")
internal val KEY_CACHED_SUNSET      = longPreferencesKey("cached_sunset_epoch")
// Viento en km/h
internal val KEY_CACHED_VIENTO      = doublePreferencesKey("cached_wind_kmh")

private val KEY_RESERVED = intPreferencesKey("reserved")
