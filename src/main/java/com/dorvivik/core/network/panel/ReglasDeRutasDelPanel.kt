/*
 * Treats 404 or 405 as a route being absent, and keeps such a mark current for one day.
 */
package com.dorvivik.core.network.panel

object ReglasDeRutasDelPanel {

    const val MS_SIN_RUTA = 24L * 60 * 60 * 1000

    fun noLaTiene(codigo: Int): Boolean = codigo == 404 || codigo == 405

    /**
     * A zero mark means none, and a clock earlier than the mark counts as not missing.
     */
    fun sigueSinTenerla(apuntadaMs: Long, ahoraMs: Long): Boolean =
        apuntadaMs > 0L && ahoraMs >= apuntadaMs && ahoraMs - apuntadaMs < MS_SIN_RUTA
}
