package app.search

internal data class Memoria(val posiciones: Map<String, Int> = emptyMap()) {
    /**
     * A row with no stored position starts at 0 rather than null.
     */
    fun posicionPara(fila: String): Int = posiciones[fila] ?: 0
}
