package app.catalog

/**
 * The map is empty by default, and its keys and values are untyped.
 */
data class MemoriaDeFilas(val porFila: Map<Any, Any> = emptyMap())
