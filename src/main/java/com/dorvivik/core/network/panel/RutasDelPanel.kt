/*
 * Remembers, per route and panel host, when a panel answered a route with 404 or 405, so callers
 * can tell whether that route is still considered missing. anotar writes the current time on those
 * codes and clears it on a later 2xx. falta reads the time back and asks ReglasDeRutasDelPanel
 * whether it is still within its window. faltaEnElPanelGuardado does the same for the panel URL
 * kept in SecureStore.
 */
package com.dorvivik.core.network.panel

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import app.devicekey.SecureStore
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RutasDelPanel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val secureStore: SecureStore,
) {

    enum class Ruta(val clave: String) {
        LINEA("linea"),
        SEGURIDAD("seguridad"),
        LLAVE_DE_LA_PUERTA("llave"),
        MARCA("marca"),
        DIAGNOSTICO("diagnostico"),
        TOP("top")
    }

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    private fun clave(ruta: Ruta, panelUrl: String): String {
        // The key joins the route key and host, so a URL with host h gives "linea@h" and different
        // paths on one host share a mark. If parsing fails or yields no host, the trimmed URL is
        // used instead.
        val host = runCatching { URI(panelUrl.trim()).host }.getOrNull()
        return "${ruta.clave}@${host ?: panelUrl.trim()}"
    }

    fun anotar(ruta: Ruta, panelUrl: String?, codigo: Int, ahoraMs: Long = System.currentTimeMillis()) {
        if (panelUrl.isNullOrBlank()) return
        // Recording is best-effort: any exception is swallowed. Codes outside 404, 405 and 2xx
        // leave an existing mark untouched.
        runCatching {
            val clave = clave(ruta, panelUrl)
            when {
                ReglasDeRutasDelPanel.noLaTiene(codigo) -> {
                    prefs.edit().putLong(clave, ahoraMs).apply()
                }
                codigo in 200..299 && prefs.contains(clave) -> {
                    prefs.edit().remove(clave).apply()
                }
            }
        }
    }

    fun falta(ruta: Ruta, panelUrl: String?, ahoraMs: Long = System.currentTimeMillis()): Boolean {
        if (panelUrl.isNullOrBlank()) return false
        // Any read error is reported as not missing.
        return runCatching {
            val apuntada = prefs.getLong(clave(ruta, panelUrl), 0L)
            ReglasDeRutasDelPanel.sigueSinTenerla(apuntada, ahoraMs)
        }.getOrDefault(false)
    }

    /**
     * A failed SecureStore read becomes null, which falta answers with false.
     */
    suspend fun faltaEnElPanelGuardado(ruta: Ruta, ahoraMs: Long = System.currentTimeMillis()): Boolean =
        falta(ruta, runCatching { secureStore.getString("active_panel_url") }.getOrNull(), ahoraMs)

    private companion object {
        const val PREFS = "etv_rutas_del_panel"
    }
}
