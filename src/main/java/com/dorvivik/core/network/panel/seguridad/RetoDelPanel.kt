package com.dorvivik.core.network.panel.seguridad

import android.util.Log
import app.devicekey.SecureStore
import com.dorvivik.core.network.panel.RutasDelPanel
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "ETV_SEGURIDAD"

@Singleton
class RetoDelPanel
    @Inject
    constructor(
        private val api: SeguridadApiService,
        private val secureStore: SecureStore,
        private val rutas: RutasDelPanel,
    ) {
        /**
         * Reto de este arranque. `null` si el panel aún no está configurado, si el reto falla, o si el reto que
         * devuelve no viene en el formato base64 esperado.
         */
        suspend fun pedir(): String? {
            // A failing store read is treated like an unconfigured panel.
            val panelUrl = runCatching { secureStore.getString("active_panel_url") }.getOrNull()
            return pedirA(panelUrl, api) { codigo ->
                rutas.anotar(RutasDelPanel.Ruta.SEGURIDAD, panelUrl, codigo)
            }
        }

        companion object {
            // Base64 de 22 a 86 caracteres, con relleno opcional.
            private val FORMATO = Regex("^[A-Za-z0-9+/]{22,86}={0,2}$")

            // `alContestar` recibe el código HTTP de cada contestación del panel.
            internal suspend fun pedirA(
                panelUrl: String?,
                api: SeguridadApiService,
                alContestar: (Int) -> Unit = {},
            ): String? {
                if (panelUrl.isNullOrBlank()) return null
                val respuesta =
                    try {
                        // Trailing slashes are dropped so the path is not joined with "//".
                        api.pedirReto("${panelUrl.trimEnd('/')}/clients/me/seguridad/reto")
                    } catch (e: Throwable) {
                        Log.w(TAG, "reto del panel falló: ${e.message}")
                        return null
                    }
                // alContestar runs before the body is read, so error codes are recorded too.
                // Anything thrown here yields null.
                return try {
                    // Una respuesta, por mala que salga, también es una contestación: su código va anotado.
                    alContestar(respuesta.code())
                    val reto =
                        respuesta
                            .body()
                            ?.retoB64
                            ?.trim()
                    // Returns the challenge only on a 2xx response whose trimmed retoB64 matches
                    // FORMATO. For scale, 16 bytes encode to 22 characters plus "==", and 64 bytes
                    // to 86 plus "==".
                    if (respuesta.isSuccessful && reto != null && FORMATO.matches(reto)) reto else null.also {
                        Log.w(TAG, "reto del panel: HTTP ${respuesta.code()}")
                    }
                } catch (e: Throwable) {
                    Log.w(TAG, "reto del panel falló: ${e.message}")
                    null
                }
            }
        }
    }
