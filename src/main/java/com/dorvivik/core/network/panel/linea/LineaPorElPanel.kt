package com.dorvivik.core.network.panel.linea

import android.util.Log

import kotlin.coroutines.cancellation.CancellationException

import app.devicekey.SecureStore

import com.dorvivik.core.network.panel.RutasDelPanel

import tunnel.BuildTag

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Pregunta al panel por la línea.
 */
@Singleton
class LineaPorElPanel @Inject constructor(
    private val api: LineaApiService,
    private val secureStore: SecureStore,
    private val rutas: RutasDelPanel,
) {

    /**
     * La línea según el panel en este instante.
     * Sin URL del panel, con la ruta marcada como ausente o ante cualquier fallo, devuelve «NO_SE_SABE».
     */
    suspend fun consultar(): LineaSegunElPanel {
        // Trailing slashes are trimmed so that the joined path never has a double slash.
        val base = secureStore.getString("active_panel_url")?.trimEnd('/')
            ?: return LineaSegunElPanel.NO_SE_SABE
        // No request is sent when this route is marked absent for this base.
        if (rutas.falta(RutasDelPanel.Ruta.LINEA, base)) return LineaSegunElPanel.NO_SE_SABE
        return try {
            // La marca solo se manda si el número de marca encaja con el patrón y es válida.
            val marca = BuildTag.NUMERO_DE_MARCA
                ?.let { BuildTag.PATRON_MARCA.matchEntire(it)?.groupValues?.get(1) }
                ?.takeIf { BuildTag.esMarcaValida(it) }
            val respuesta = api.linea(
                url = "$base/clients/me/linea",
                marca = marca,
            )
            // Every status code is recorded for this base, errors included, before the body is
            // read.
            rutas.anotar(RutasDelPanel.Ruta.LINEA, base, respuesta.code())
            LineaSegunElPanel.de(respuesta.code(), respuesta.body())
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            // Only the exception type is logged, never its message.
            Log.w(TAG, "línea según el panel: ${t.javaClass.simpleName}")
            LineaSegunElPanel.NO_SE_SABE
        }
    }

    private companion object {
        const val TAG = "ETV_LINEA"
    }
}
