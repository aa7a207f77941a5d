package com.dorvivik.core.network.weather

data class WeatherSnapshot(
    val tempC: Double,
    val condition: WeatherCondition,
    val city: String,
    val fetchedAt: Long,
    // Metadata día/noche.
    val isDay: Boolean = true,
    val sunriseEpochSec: Long? = null,
    val sunsetEpochSec: Long? = null,
    // Viento en km/h, opcional.
    val vientoKmh: Double? = null
) {
    /** ¿Es de día en nowEpochSec? Usa amanecer/atardecer si forman un rango válido; si no, [isDay]. */
    fun isDayNow(nowEpochSec: Long): Boolean {
        val sr = sunriseEpochSec
        val ss = sunsetEpochSec
        // A missing time, or a sunset at or before sunrise, falls back to isDay.
        if (sr != null && ss != null && ss > sr) {
            // Half-open range: sunrise 100 and sunset 200 give day for 100..199 and night at 200.
            return nowEpochSec in sr until ss
        }
        return isDay
    }
}
