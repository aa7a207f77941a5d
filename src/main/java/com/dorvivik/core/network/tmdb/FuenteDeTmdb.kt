package com.dorvivik.core.network.tmdb

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import app.devicekey.SecureStore
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Retrofit
import app.telemetry.Telemetry
import tunnel.TunnelMonitor

/**
 * Fuente de los datos de TMDB a través del panel; guarda en preferencias el estado de la
 * fuente y registra cada cambio.
 */
@Singleton
class FuenteDeTmdb @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val secureStore: SecureStore,
    @Named("broadcasts_retrofit") retrofit: Retrofit,
) {

    private companion object {
        const val TAG = "ETV_TMDB"
        const val PREFS = "etv_tmdb_fuente"
        const val CLAVE = "estado"
    }

    private val api = retrofit.create(TmdbDelPanelApi::class.java)
    /**
     * The lazy delegate opens the preferences only on first use by one of the estado callbacks.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    val estado = EstadoDeTmdb(
        estadoGuardado = { prefs.getString(CLAVE, null) },
        guardarEstado = { prefs.edit().putString(CLAVE, it).apply() },
        urlDelPanel = {
            // URL del panel activo, sin la barra final; null si falta o está vacía.
            runCatching { secureStore.getString("active_panel_url") }.getOrNull()
                ?.trimEnd('/')?.takeUnless { it.isBlank() }
        },
        nube = ::pedir,
        alCambiarEstado = { e ->
            Log.i(TAG, "TMDB: la fuente es ahora «${e.fuente.clave}»" +
                if (e.panelViejo) " (panel sin la ruta: nuestro servicio)" else ""
            )
            Telemetry.logAction(ReglasDeLaFuenteDeTmdb.evento(e))
        },
    )

    /**
     * Hace la petición al panel. Devuelve código, cuerpo y `Retry-After` (en segundos), o
     * null si no hay red o la petición falla. La cancelación se propaga.
     */
    suspend fun pedir(url: String): RespuestaHttp? {
        // With no tunnel, this returns null without sending anything, the same as a failed
        // request.
        if (!TunnelMonitor.checkTunnelNow()) return null
        return try {
            val response = api.pedir(url)
            // For an error code, the error body is read so the caller gets the panel's text with
            // the code. string() consumes the body.
            val cuerpo = (if (response.isSuccessful) response.body() else response.errorBody())?.string()
            // Only the delta-seconds form is parsed; an HTTP-date value gives null.
            val retryAfter = response.headers()["Retry-After"]?.trim()?.toLongOrNull()
            RespuestaHttp(response.code(), cuerpo, retryAfter)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }
}
