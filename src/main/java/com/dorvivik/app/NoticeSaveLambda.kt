/*
 * Stores force under a preference key chosen by kind, where 0 to 2 pick specific keys and any
 * other value picks a default. An exception is logged to telemetry with a matching tag and is not
 * rethrown.
 */
package com.dorvivik.app

import app.telemetry.Telemetry

class NoticeSaveLambda(
    private val kind: Int,
    private val activity: MainActivity,
    private val force: Boolean,
) {
    suspend fun invoke() {
        val (what, where) = when (kind) {
            0 -> "aviso_seguro" to "guarda_actualizacion"
            1 -> "aviso_permiso" to "guarda_instalacion"
            2 -> "aviso_actualiza" to "guarda_actualizacion"
            else -> "aviso" to "guarda_navegacion"
        }
        try {
            activity.userPreferences().setBoolean(what, force)
        } catch (e: Exception) {
            Telemetry.logStartupError(where, e)
        }
    }
}
