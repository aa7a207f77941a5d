/*
 * Loads a session token and panel host from SecureStore once and caches them in volatile fields.
 * Both getters call refreshSession first, which uses double-checked loading under mutex.
 * clearSession resets the cache so the next getter reloads it.
 */
package app.devicekey

import android.util.Log
import com.dorvivik.core.security.ServiceConfig
import com.google.gson.Gson
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.net.URI

class SessionManager(
    private val secureStore: SecureStore,
    private val gson: Gson
) : SessionTokenProvider {

    private val mutex = Mutex()

    @Volatile private var sessionToken: String? = null
    @Volatile private var panelHost: String? = null
    @Volatile private var loaded: Boolean = false

    override suspend fun getSessionToken(): String? {
        refreshSession()
        return sessionToken
    }

    override suspend fun getPanelHost(): String? {
        refreshSession()
        return panelHost
    }

    override suspend fun clearSession() {
        mutex.withLock {
            sessionToken = null
            panelHost = null
            loaded = false
        }
    }

    override suspend fun refreshSession() {
        // Lock-free fast path once a load has succeeded.
        if (loaded) return

        mutex.withLock {
            if (loaded) return

            // If any step throws, loaded stays false and the next call retries. Fields assigned
            // before the failure keep their new values.
            runCatching {
                val cfgJson = secureStore.getString(KEY_SERVICE_CONFIG)
                // With a missing or blank config, sessionToken is left as it was, which is null
                // after clearSession.
                if (!cfgJson.isNullOrBlank()) {
                    val cfg = gson.fromJson(cfgJson, ServiceConfig::class.java)
                    sessionToken = cfg?.sessionToken?.takeIf { it.isNotBlank() }
                }

                val panelUrl = secureStore.getString(KEY_ACTIVE_PANEL_URL)
                panelHost = panelUrl
                    ?.let { runCatching { URI(it).host }.getOrNull() }
                    ?.takeIf { it.isNotBlank() }

                loaded = true
            }.onFailure { t ->
                Log.w(TAG, "Failed to load sessionToken/panelHost: ${t.message}")
            }
        }
    }

    companion object {
        private const val TAG = "ETV_AUTH"
        private const val KEY_SERVICE_CONFIG = "service_config"
        private const val KEY_ACTIVE_PANEL_URL = "active_panel_url"
    }
}
