/*
 * Section helpers over ActivationStatus: the full list in declaration order, index sanitising by
 * ordinal, and choosing the primary section.
 */
package app.schedule

internal object Sections {
    val entries: List<ActivationStatus> = ActivationStatus.values().toList()

    // The first five sections always start at index 0.
    fun sanitizeIndex(status: ActivationStatus, i: Int): Int = when (status.ordinal) {
        // Statuses after ordinal 4 keep i, but a negative i such as -3 becomes 0.
        0, 1, 2, 3, 4 -> 0
        else -> if (i < 0) 0 else i
    }

    /**
     * EN_DIRECTO wins if present; otherwise the first entry other than FRANJA or ACTUALIZACION is
     * chosen, and ACCESOS is the fallback when none qualifies or the list is empty.
     */
    fun pickPrimary(presentes: List<ActivationStatus>): ActivationStatus = when {
        ActivationStatus.EN_DIRECTO in presentes -> ActivationStatus.EN_DIRECTO
        else -> presentes.firstOrNull {
            it != ActivationStatus.FRANJA && it != ActivationStatus.ACTUALIZACION
        } ?: ActivationStatus.ACCESOS
    }
}
