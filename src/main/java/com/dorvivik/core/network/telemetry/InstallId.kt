package com.dorvivik.core.network.telemetry

import android.content.Context
import java.util.UUID

/**
 * Identificador anónimo de instalación: un UUID generado una vez y guardado
 * en su propio SharedPreferences. Si no se puede leer ni guardar, se usa una
 * cadena vacía.
 */
object InstallId {

    private const val FICHERO = "etv_install_id"
    private const val CLAVE = "install_id"

    @Volatile private var cache: String? = null

    fun de(context: Context): String {
        // This lock-free read is the fast path. The second check under the lock keeps two threads
        // from creating different UUIDs.
        cache?.let { return it }
        synchronized(this) {
            cache?.let { return it }
            val id = runCatching {
                context.getSharedPreferences(FICHERO, Context.MODE_PRIVATE).let { prefs ->
                    prefs.getString(CLAVE, null) ?: UUID.randomUUID().toString().also {
                        prefs.edit().putString(CLAVE, it).apply()
                    }
                }
            }.getOrDefault("")
            // A failure result of "" is cached too, so the read is not retried while this process
            // runs.
            cache = id
            return id
        }
    }
}
