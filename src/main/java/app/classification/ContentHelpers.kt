package app.classification

/** Devuelve uno al azar entre los aptos ([esSoloAdultos] decide), o null si no queda ninguno. */
fun <T> pickRandomUnfiltered(
    recientes: List<T>,
    esSoloAdultos: (T) -> Boolean,
): T? = recientes.filterNot { esSoloAdultos(it) }.randomOrNull()

/**
 * Un contenido cuenta como solo para adultos si no trae una clasificación utilizable
 * o si su clasificación es [Section.ADULTO].
 */
internal fun esContenidoSoloAdultos(clasificacion: String?): Boolean =
    clasificacion == null || clasificacion.isBlank() || Section.findByName(clasificacion) == Section.ADULTO
