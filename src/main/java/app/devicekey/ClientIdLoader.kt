package app.devicekey

import com.dorvivik.core.security.ServiceConfig
import com.google.gson.Gson

/**
 * Lee el clientId de la config guardada. NUNCA lanza: si no hay config o no trae
 * clientId, devuelve null.
 */
class ClientIdLoader(private val secureStore: SecureStore, private val gson: Gson) {
    suspend fun loadClientId(): String? =
        runCatching {
            val raw = secureStore.getString("service_config")
            // Returns null from loadClientId directly, since runCatching is inline.
            if (raw.isNullOrBlank()) return null
            // Malformed JSON is caught by runCatching, and a blank clientId is treated as absent.
            gson.fromJson(raw, ServiceConfig::class.java)?.clientId?.takeIf(String::isNotBlank)
        }
            .getOrNull()
}
