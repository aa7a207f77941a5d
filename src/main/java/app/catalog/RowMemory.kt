package app.catalog

/**
 * The map is empty by default: the remembered card of each row, by row key.
 */
data class RowMemory(val posiciones: Map<String, CardPosition> = emptyMap())
