package app.player

/**
 * Formato de vídeo: códec y resolución. Cualquiera de los dos puede ser `null`.
 */
data class FormatoDeVideo(
    val codec: String?,
    val resolucion: String?,
)
