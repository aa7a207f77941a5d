/*
 * Builds choice rows for settings and formats byte counts for display.
 */
package app.settings

object SettingItems {
    val ADMANAGER_INTERVAL_OPTIONS = listOf(3, 5, 6, 8, 10, 15)

    /** Índice del [value] dentro de [options]; 0 si no se encuentra. */
    fun indexOfValue(value: String, options: List<Option>): Int = options.indexOfFirst { it.value == value }.let { if (it < 0) 0 else it }
    /**
     * Uses binary units. 1610612736 bytes gives "1,5 GB", and exactly 1073741824 bytes gives "1,0
     * GB". Below that the megabyte count is truncated, so 1572864 bytes gives "1 MB" and 500000
     * bytes gives "0 MB".
     */
    fun formatSize(bytes: Long): String =
        if (bytes >= 1024L * 1024L * 1024L) {
            String.format("%.1f GB", bytes.toDouble() / (1024L * 1024L * 1024L)).replace('.', ',')
        } else {
            "${bytes / (1024L * 1024L)} MB"
        }

    fun choiceSetting(id: String, parent: String, label: String, current: String): ListRow {
        val options = listOf(Option("Bajo", "low"), Option("Equilibrado", "balanced"), Option("Alto", "high"))
        // If current matches none of the values, index 0 is selected. For example, "medium"
        // selects "Bajo".
        return ListRow(id, parent, label, RowType.ELEGIR, options, indexOfValue(current, options))
    }

    fun booleanSetting(id: String, parent: String, label: String, value: Boolean): ListRow {
        val options = listOf(Option("No", "no"), Option("Sí", "si"))
        // The index follows option order, so true selects index 1, "Sí".
        return ListRow(id, parent, label, RowType.ELEGIR, options, if (value) 1 else 0)
    }
}
