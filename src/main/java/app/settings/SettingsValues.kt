/*
 * Holds one immutable set of settings values; each property has a default used when it is not
 * passed to the constructor.
 */
package app.settings

/**
 * cartelMs defaults to 6000 ms (6 s), inactividadMin to 180 minutes (3 h), and cacheMaxBytes to
 * 300 * 1024 * 1024 = 314,572,800 bytes.
 */
data class SettingsValues(
    val margenDirecto: String = "balanced",
    val margenPeliculas: String = "balanced",
    val llenarPantalla: Boolean = false,
    val idiomaAudio: String = "es",
    val subtitulos: String = "no",
    val cartelMs: Long = 6000L,
    val pinActivo: Boolean = false,
    val guardarHistorial: Boolean = true,
    val mostrarTiempo: Boolean = true,
    val ciudad: String = "",
    val cacheMaxBytes: Long = 300L * 1024 * 1024,
    val inactividadMin: Int = 180,
    val tamanoTexto: String = "normal",
    val sonidoHdmi: Boolean = true,
) {
    /**
     * Prints all fourteen properties under its own labels, replacing the generated data-class
     * text.
     */
    override fun toString(): String =
        "ValoresDeConfiguracion(margenDirecto=$margenDirecto, margenPeliculas=$margenPeliculas, " +
            "llenarPantalla=$llenarPantalla, idiomaAudio=$idiomaAudio, subtitulos=$subtitulos, " +
            "cartelMs=$cartelMs, pinActivo=$pinActivo, guardarHistorial=$guardarHistorial, " +
            "mostrarTiempo=$mostrarTiempo, ciudad=$ciudad, cacheMaxBytes=$cacheMaxBytes, " +
            "inactividadMin=$inactividadMin, tamanoTexto=$tamanoTexto, sonidoHdmi=$sonidoHdmi)"
}
