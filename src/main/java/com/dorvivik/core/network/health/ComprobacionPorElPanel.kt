package com.dorvivik.core.network.health

import com.dorvivik.core.network.red.clienteConPuerta
import app.devicekey.SecureStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import tunnel.TunnelMonitor
import java.util.concurrent.TimeUnit

/**
 * La impl real: el panel se sondea con el cliente de la puerta de entrada
 * ([clienteConPuerta]) y el saludo se lee del monitor del túnel.
 */
@Singleton
class ComprobacionPorElPanel @Inject constructor(
    private val secureStore: SecureStore,
) : ComprobacionDelTunel {

    // El cliente de sonda se construye la primera vez que se usa.
    private val cliente by lazy { crearCliente() }

    // GET /healthz sobre la URL del panel activo; cualquier fallo cuenta como "no responde".
    override suspend fun panelResponde(): Boolean {
        return withContext(Dispatchers.IO) {
            // A store read that throws, a missing URL or a blank one all return false before any
            // request is made. Trailing slashes are trimmed so a base ending in "/" still gives a
            // single slash before healthz.
            val base = runCatching { secureStore.getString("active_panel_url") }
                .getOrNull()
                ?.trimEnd('/')
                ?.takeIf { it.isNotBlank() }
                ?: return@withContext false
            // Success only means the call finished within the 5 s call timeout. The HTTP status is
            // never checked, so a 500 still counts as responding. The response is closed at once.
            runCatching {
                cliente.newCall(
                    Request.Builder()
                        .url("$base/healthz")
                        .method("GET", null)
                        .build()
                ).execute().close()
            }.isSuccess
        }
    }

    override fun saludoReciente(): Boolean {
        val ahora = System.currentTimeMillis()
        val estado = TunnelMonitor.currentState(ahora)
        // An inactive tunnel, or one with no recorded success (lastSuccessMs zero or less), is
        // never recent.
        if (!estado.active || estado.lastSuccessMs <= 0L) return false
        val edad = ahora - estado.lastSuccessMs
        // The range is inclusive, 0..130000 ms. A success 120 s ago is recent and one 131 s ago is
        // not. A lastSuccessMs later than now gives a negative age, which returns false.
        return edad in 0..FRESCURA_MILAGRO_MS
    }

    private companion object {
        // Tope de la llamada de sonda.
        const val TIMEOUT_SONDA_MS = 5_000L
        // Edad máxima de un saludo para contar como reciente.
        const val FRESCURA_MILAGRO_MS = 130_000L

        // El cliente de la puerta con su propio callTimeout, corto, para la sonda.
        fun crearCliente() =
            clienteConPuerta()
                .newBuilder()
                .callTimeout(TIMEOUT_SONDA_MS, TimeUnit.MILLISECONDS)
                .build()
    }
}
