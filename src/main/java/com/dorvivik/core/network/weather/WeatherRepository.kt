package com.dorvivik.core.network.weather

import kotlinx.coroutines.flow.Flow

/**
 * refresh reports failure through its Result; refreshIfStale returns nothing, so callers learn no
 * outcome from it.
 */
interface WeatherRepository {
    val current: Flow<WeatherSnapshot?>
    /**
     * Refresco forzado.
     *
     * [cityOverride], [latOverride] y [lonOverride] permiten pedir el clima
     * de otra localidad.
     */
    suspend fun refresh(
        cityOverride: String? = null,
        latOverride: Double? = null,
        lonOverride: Double? = null
    ): Result<WeatherSnapshot>
    /** Refresca si el caché tiene más de maxAgeMillis de antigüedad. */
    suspend fun refreshIfStale(maxAgeMillis: Long)
    /** Autocompletar de ciudades por texto. */
    suspend fun searchCities(
        query: String
    ): List<GeocodeResult>
}
