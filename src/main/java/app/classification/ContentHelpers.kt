package app.classification

/** Busca una [AgeRating] por su nombre. */
internal fun clasificacionPorNombre(name: String?): AgeRating? = AgeRating.entries.firstOrNull { it.name == name }

/** Devuelve uno al azar entre los aptos ([esSoloAdultos] decide), o null si no queda ninguno. */
internal fun aleatorioSinFiltrar(
    recientes: List<*>,
    esSoloAdultos: (Any?) -> Boolean,
): Any? = recientes.filterNot { esSoloAdultos(it) }.randomOrNull()

/**
 * Un contenido cuenta como solo para adultos si no trae una clasificación utilizable
 * o si su clasificación es [AgeRating.ADULTO].
 */
internal fun esContenidoSoloAdultos(clasificacion: String?): Boolean =
    clasificacion == null || x8.n_2.U(clasificacion) || clasificacionPorNombre(clasificacion) == AgeRating.ADULTO
