package android.support.v4.media.session

import app.classification.ContentEntry
import app.classification.MarkUtils
import app.classification.NewestFirstComparator
import app.classification.PlaybackProgress
import app.classification.SavedItem

/** Selección de «Seguir viendo»: lo empezado sin terminar más lo guardado, menos lo oculto. */
object c_2 {

    /** Entradas de [tipo] que pasan [filtro], de la más reciente a la más antigua. */
    @JvmStatic
    fun v(
        tipo: String,
        historial: List<PlaybackProgress>,
        guardados: List<SavedItem>,
        ocultos: Set<Int>,
        filtro: (Int) -> Boolean,
    ): List<ContentEntry> {
        val progresos = progresosDe(tipo, historial)
        val guardadosPorId = guardados.filter { MarkUtils.categoryOf(it.contentType) == tipo }
            .groupBy { it.contentId }.mapValues { (_, l) -> l.maxBy { it.updatedAt } }
        return (progresos.keys + guardadosPorId.keys)
            .filter { it !in ocultos && filtro(it) }
            .map { id ->
                val p = progresos[id]
                val g = guardadosPorId[id]
                ContentEntry(id, tipo, maxOf(p?.lastWatchedAt ?: 0L, g?.updatedAt ?: 0L), p, g != null)
            }
            .sortedWith(NewestFirstComparator())
    }

    /** Ids de [tipo] que salen en «Seguir viendo». */
    @JvmStatic
    fun M(tipo: String, historial: List<PlaybackProgress>, guardados: List<SavedItem>, ocultos: Set<Int>): Set<Int> =
        v(tipo, historial, guardados, ocultos) { true }.map { it.contentId }.toSet()

    // Por título, el progreso sin terminar visto más recientemente.
    private fun progresosDe(tipo: String, historial: List<PlaybackProgress>): Map<Int, PlaybackProgress> =
        historial.filter { MarkUtils.categoryOf(it.contentType) == tipo && !it.completed }
            .groupBy { it.contentId }.mapValues { (_, l) -> l.maxBy { it.lastWatchedAt } }
}
