package com.dorvivik.core.network.cache

import android.content.Context
import android.util.Log
import com.dorvivik.core.network.BackgroundSyncManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Guarda la última marca del catálogo recibida y pide una comparación cuando
 * cambia.
 */
@Singleton
class MarcaDelCatalogo @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sincronizador: dagger.Lazy<BackgroundSyncManager>,
) {
    private val prefs by lazy { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    /**
     * Anota la marca recibida. Devuelve si cambió frente a la anterior y, al
     * cambiar, pide una comparación.
     */
    @Synchronized
    fun anotar(marca: String?): Boolean {
        // Null, empty or whitespace-only marks return false and never replace the stored one.
        val limpia = marca?.trim()?.takeIf { it.isNotEmpty() } ?: return false
        // Must be read before the write below, which always leaves the key set.
        val primera = prefs.getString(CLAVE, null) == null
        if (prefs.getString(CLAVE, null) == limpia) return false
        // Stored before deciding, so a first mark that is skipped is still remembered.
        prefs.edit().putString(CLAVE, limpia).apply()
        if (primera) {
            val ultimaOk = sincronizador.get().ultimaComparacionOkMs()
            // A mark that is not an ISO-8601 instant gives null, which always leads to a
            // comparison.
            val marcaMs = runCatching { Instant.parse(limpia).toEpochMilli() }.getOrNull()
            // Primera marca: si la última comparación correcta es al menos 15 min
            // posterior a la marca, no se pide otra.
            if (ultimaOk > 0L && marcaMs != null && ultimaOk >= marcaMs + 15 * 60 * 1000L) {
                Log.w("ETV_SYNC", "primera marca del catálogo, anterior a la última comparación: ya está dentro, no se pide otra")
                return false
            }
        }
        Log.w("ETV_SYNC", "marca del catálogo nueva: se compara en la próxima vuelta al Inicio")
        // Errors from the sync manager are swallowed. True is still returned because the mark was
        // saved.
        runCatching { sincronizador.get().pedirComparacion("panel") }
        return true
    }

    /** Borra la marca guardada. */
    @Synchronized
    fun borrarTodo() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val PREFS = "marca_del_catalogo"
        const val CLAVE = "ultima"
    }
}
