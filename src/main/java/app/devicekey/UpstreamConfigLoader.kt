package app.devicekey

import com.dorvivik.core.security.ServiceConfig
import com.google.gson.Gson

/**
 * Carga el usuario, la contraseña y el servidor del servicio guardado localmente.
 * Solo los lee; no descarga ni actualiza nada.
 * Si no hay configuración o falla la lectura, devuelve null sin lanzar.
 */
class UpstreamConfigLoader(
    private val secureStore: SecureStore,
    private val gson: Gson,
) {
    /**
     * The order is username, password, server URL, and each one may be null on its own.
     */
    suspend fun loadUpstreamConfig(): Triple<String?, String?, String?>? =
        runCatching {
            val raw = secureStore.getString("service_config")
            // Returns null from the function directly, since runCatching is inline.
            if (raw.isNullOrBlank()) return null
            val config = gson.fromJson(raw, ServiceConfig::class.java) ?: return null
            // If upstreamServerUrl() throws, the whole result becomes null instead of a partial
            // triple.
            Triple(config.upstreamUsername, config.upstreamPassword, config.upstreamServerUrl())
        }
            .getOrNull()
}
