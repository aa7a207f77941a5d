package catalogo

import app.catalog.CatalogRow

/** Filas fusionadas y la fila en la que queda el usuario. */
data class FusionDeFilas(val filas: List<CatalogRow>, val filaActual: Int)

/**
 * Sustituye [pintadas] por [nuevas] sin mover al usuario de su fila: la fila actual se busca por
 * clave entre las nuevas. Una fila con los mismos ids conserva las fichas ya cargadas.
 */
fun fusionarFilas(pintadas: List<CatalogRow>, nuevas: List<CatalogRow>, filaActual: Int): FusionDeFilas {
    val previas = pintadas.associateBy { it.key }
    val filas = nuevas.map { nueva ->
        val previa = previas[nueva.key]
        if (nueva.items.isEmpty() && previa != null && previa.ids == nueva.ids) nueva.copy(items = previa.items) else nueva
    }
    val clave = pintadas.getOrNull(filaActual)?.key
    val donde = filas.indexOfFirst { it.key == clave }
    val actual = if (donde >= 0) donde else filaActual.coerceIn(0, (filas.size - 1).coerceAtLeast(0))
    return FusionDeFilas(filas, actual)
}

/** Los tiempos de cada paso de una carga lenta y lo que estaba en marcha mientras tanto. */
fun detallesDeEspera(pasos: List<Pair<String, Long>>, comparando: Boolean, clasificando: Boolean): String =
    pasos.joinToString(",") { "${it.first}:${it.second}" } +
        (if (comparando) ",comparando" else "") + (if (clasificando) ",clasificando" else "")
