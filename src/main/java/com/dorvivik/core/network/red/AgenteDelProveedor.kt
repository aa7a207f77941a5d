package com.dorvivik.core.network.red

import okhttp3.Interceptor
import okhttp3.Response
import tunnel.BuildTag

/**
 * Pone el agente de usuario del proveedor en las peticiones. Si no hay agente, la
 * petición pasa tal cual.
 */
internal class AgenteDelProveedor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // With no user agent set, the request goes on untouched rather than carrying an empty
        // header.
        val agente: String = BuildTag.userAgent ?: return chain.proceed(chain.request())
        // header() replaces any User-Agent already present instead of adding a second one.
        val peticion = chain.request().newBuilder()
            .header("User-Agent", agente)
            .build()
        return chain.proceed(peticion)
    }
}
