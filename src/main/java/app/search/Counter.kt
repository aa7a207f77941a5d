package app.search

/**
 * A counter may carry only a total, since the position is nullable.
 */
internal data class Contador(val posicion: String?, val total: String)
