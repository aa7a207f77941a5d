/*
 * Adds a Bearer session token, plus the device public key when one is available, to OkHttp
 * requests aimed at the panel host. Each call reads the token and panel host synchronously with
 * runBlocking. It publishes the normalized host to UiUtils.sharedToken as shared state, then asks
 * PanelHostPolicy whether the request host matches. Requests that already carry Authorization, hit
 * /puerta/v1/ paths, lack a token or host, or go to another host pass through unchanged.
 */
package com.dorvivik.core.network.auth

import android.util.Log
import app.devicekey.DeviceIdentity
import app.devicekey.DeviceKeyManager
import app.devicekey.SessionManager
import app.devicekey.SessionTokenProvider
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import app.ui3.UiUtils

@Singleton
class BearerInterceptor @Inject constructor(
    private val sessionTokenProvider: SessionTokenProvider,
    private val deviceIdentityProvider: DeviceIdentity
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Si la request ya trae Authorization, no se toca
        if (original.header("Authorization") != null) {
            // A caller's own Authorization header wins, and neither header is added.
            return chain.proceed(original)
        }

        // Las rutas /puerta/v1/ no llevan el token del panel
        if (original.url.encodedPath.contains("/puerta/v1/")) {
            return chain.proceed(original)
        }

        // Lectura síncrona del token de sesión y del host del panel
        var currentSessionToken: String? = null
        var cachedPanelHost: String? = null
        
        // Any failure here, including a provider that is not a SessionManager, is caught and
        // logged. Token and host then stay null, so the request passes through unchanged.
        try {
            val providerData = runBlocking(EmptyCoroutineContext) {
                val token = (sessionTokenProvider as SessionManager).getSessionToken()
                val host = (sessionTokenProvider as SessionManager).getPanelHost()
                token to host
            }
            currentSessionToken = providerData.first
            cachedPanelHost = providerData.second
            
            // Guarda el host del panel normalizado
            if (cachedPanelHost != null) {
                // Surrounding spaces are trimmed and the host is lowercased before publishing, so
                // "  Host1 " becomes "host1"; a host that is blank after trimming is not
                // published.
                val cleanHost = cachedPanelHost!!.trim().lowercase(Locale.ROOT).ifEmpty { null }
                if (cleanHost != null) {
                    UiUtils.sharedToken = cleanHost
                }
            }
        } catch (e: Throwable) {
            Log.w("ETV_AUTH", "Provider read failed: ${e.message}")
        }

        // Sin token y panelHost válidos, no inyectamos nada.
        if (currentSessionToken.isNullOrBlank() || cachedPanelHost.isNullOrBlank()) {
            return chain.proceed(original)
        }

        // Only an exact, case-insensitive host match gets headers, so a subdomain of the panel
        // host receives no token.
        if (!PanelHostPolicy.shouldAttachClientHeaders(original.url.host, cachedPanelHost)) {
            return chain.proceed(original)
        }

        // If the device key read fails or is blank, the Bearer header is still sent and only the
        // key header is left out.
        val deviceIdentity: String? = try {
            runBlocking(EmptyCoroutineContext) { (deviceIdentityProvider as DeviceKeyManager).getDeviceKey() }
        } catch (e: Throwable) {
            Log.w("ETV_AUTH", "Device identity read failed: ${e.message}")
            null
        }

        val builder = original.newBuilder()
            .header("Authorization", "Bearer $currentSessionToken")
        if (!deviceIdentity.isNullOrBlank()) {
            builder.header(HEADER_DEVICE_PUBLIC_KEY, deviceIdentity)
        }
        val authenticated = builder.build()

        return chain.proceed(authenticated)
    }
}
