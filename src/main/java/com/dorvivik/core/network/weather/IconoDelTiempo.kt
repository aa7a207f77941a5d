package com.dorvivik.core.network.weather

/** Icono que representa el tiempo de un momento. */
enum class IconoDelTiempo {
    DESPEJADO,
    POCO_NUBOSO,
    NUBLADO,
    LLUVIA,
    TORMENTA,
    NIEVE,
    NIEBLA,
    VIENTO,
    NOCHE_DESPEJADA,
    NOCHE_NUBOSA;

    companion object {
        /** A partir de este viento (km/h) un cielo sin precipitación se pinta como viento. */
        private const val VIENTO_FUERTE_KMH = 40.0

        /** Icono del tiempo [condicion], de día o de noche; null si la condición es desconocida. */
        fun de(condicion: WeatherCondition, esDeDia: Boolean, vientoKmh: Double?): IconoDelTiempo? {
            val ventoso = vientoKmh != null && vientoKmh >= VIENTO_FUERTE_KMH
            return when (condicion) {
                WeatherCondition.CLEAR -> if (ventoso) VIENTO else if (esDeDia) DESPEJADO else NOCHE_DESPEJADA
                WeatherCondition.PARTLY_CLOUDY -> if (ventoso) VIENTO else if (esDeDia) POCO_NUBOSO else NOCHE_NUBOSA
                WeatherCondition.CLOUDY -> if (ventoso) VIENTO else NUBLADO
                WeatherCondition.FOG -> NIEBLA
                WeatherCondition.DRIZZLE, WeatherCondition.RAIN, WeatherCondition.SHOWERS -> LLUVIA
                WeatherCondition.SNOW -> NIEVE
                WeatherCondition.THUNDERSTORM -> TORMENTA
                WeatherCondition.UNKNOWN -> null
            }
        }
    }
}
