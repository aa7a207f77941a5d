package com.dorvivik.core.network.panel.avisos

/**
 * Tipos de aviso. [clave] es el identificador textual de cada tipo.
 */
enum class TipoDeAviso(val clave: String) {
    /**
     * Constant names can change freely; each clave value is the identifier itself.
     */
    CANAL("canal"),
    CONEXION("conexion"),
    SERIE("serie"),
    PELICULA("pelicula"),
    SERVICIO("servicio"),
}
