/*
 * Remembers the selected index for each row and returns 0 for unknown rows.
 */
package app.search

data class SelectedIndices(val byRow: Map<String, Int> = emptyMap()) {
    fun indexFor(fila: String): Int = byRow[fila] ?: 0
}
