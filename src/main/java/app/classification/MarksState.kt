/*
 * Holds the key sets and maps that MarkUtils.statusOf reads, all keyed as "category:id" except
 * newSeries, which holds raw series ids. The change-tracking fields can be replaced on their own
 * through copyWith without rebuilding the rest.
 */
package app.classification

data class MarksState(
    val saved: Set<String>,
    val started: Set<String>,
    val progress: Map<String, Float>,
    val seen: Set<String> = emptySet(),
    val newSeries: Set<Int> = emptySet(),
    val seenChanges: Map<String, Long> = emptyMap(),
    val changesSince: Long = 0L,
) {
    /**
     * Empty state: nothing is saved, started, seen or new, and changesSince is 0.
     */
    constructor() : this(emptySet(), emptySet(), emptyMap(), emptySet(), emptySet(), emptyMap(), 0L)

    /**
     * Keeps saved, started, progress and seen, and replaces only the new-series and
     * change-tracking fields.
     */
    fun copyWith(
        newSeries: Set<Int> = this.newSeries,
        seenChanges: Map<String, Long> = this.seenChanges,
        changesSince: Long = this.changesSince,
    ) = MarksState(saved, started, progress, seen, newSeries, seenChanges, changesSince)

    override fun toString() =
        "EstadoDeMarcas(guardadas=$saved, empezadas=$started, progreso=$progress, vistas=$seen, " +
            "seriesNuevas=$newSeries, cambiosVistos=$seenChanges, cambiosDesde=$changesSince)"
}
