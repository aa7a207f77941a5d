/*
 * Maps the scope keys a maintenance arrives with to fixed scopes, each with a display name.
 */
package com.dorvivik.core.network.panel.mantenimiento

enum class AlcanceDeMantenimiento(val clave: String, val nombre: String) {
    TODO("todo", "Todo el servicio"),
    DIRECTO("directo", "TV en directo"),
    PELICULAS("peliculas", "Películas"),
    SERIES("series", "Series"),
    CANALES("canales", "Canales");

    companion object {
        /**
         * Uses an exact, case-sensitive match, so an unknown or null key gives null.
         */
        fun de(clave: String?): AlcanceDeMantenimiento? = entries.firstOrNull { it.clave == clave }
    }
}
