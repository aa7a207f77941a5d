package app.vpn

/** Why the live picture is rebuilt: it stood still, or the first image never came. */
enum class ForecastScreens(val label: String) {
    IMAGEN_QUIETA("imagen_quieta"),
    SIN_PRIMERA_IMAGEN("sin_primera_imagen"),
}
