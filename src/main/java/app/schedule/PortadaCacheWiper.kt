/*
 * Account wiper named portada_guardada that clears every entry in PortadaStore's preferences.
 */
package app.schedule

import wipers.AccountWiper

class PortadaCacheWiper(private val portada: PortadaStore) : AccountWiper {
    override val nombre get() = "portada_guardada"
    override suspend fun wipe() {
        portada.prefs.edit().clear().apply()
    }
}
