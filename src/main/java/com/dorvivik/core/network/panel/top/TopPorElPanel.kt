package com.dorvivik.core.network.panel.top

import android.util.Log
import com.dorvivik.core.network.panel.RutasDelPanel
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import javax.inject.Singleton
import app.devicekey.SecureStore
import text.baseUrlOf

/**
 * Consulta el top al panel activo: `GET clients/me/top` sobre la URL guardada del
 * panel. Las rutas que faltan se recuerdan en [RutasDelPanel].
 *
 * Devuelve null si no hay panel activo, la ruta falta, la respuesta no sirve o la
 * petición falla.
 */
@Singleton
class TopPorElPanel @Inject constructor(
    private val api: TopApiService,
    private val secureStore: SecureStore,
    private val rutas: RutasDelPanel
) {

    suspend fun consultar(): TopDelPanel? {
        val activePanelUrl = secureStore.getString("active_panel_url") ?: return null
        val base = baseUrlOf(activePanelUrl, '/')
        // Skips the request when this base has already recorded the top route as missing.
        if (base == null || rutas.falta(RutasDelPanel.Ruta.TOP, base)) return null

        return try {
            val response = api.top(base + "/clients/me/top")
            // Every response code is recorded, so a missing route is remembered and later calls
            // skip it.
            rutas.anotar(RutasDelPanel.Ruta.TOP, base, response.code())
            TopDelPanel.de(response.code(), response.body())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other thrown error ends as null; only the exception's class name is logged, not its
            // message.
            Log.w(TAG, "top según el panel: ${e.javaClass.simpleName}")
            null
        }
    }

    private companion object {
        const val TAG = "ETV_TOP"
    }
}
