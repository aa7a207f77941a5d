package com.dorvivik.core.network.red

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import tunnel.PathRules
import tunnel.TunnelMonitor

/**
 * Portero de las peticiones HTTP: si el estado del túnel no las deja pasar, solo salen
 * las rutas protegidas y las de emparejar, y esas con una conexión que se cierra al
 * terminar.
 */
internal object InterceptorDeLaPuerta : Interceptor {

    /**
     * Connection: close keeps this connection out of the pool, so it is not reused after the
     * tunnel state changes.
     */
    fun conConexionDeUsarYTirar(peticion: Request): Request =
        peticion.newBuilder().header("Connection", "close").build()

    override fun intercept(chain: Interceptor.Chain): Response {
        val peticion = chain.request()
        val host: String = peticion.url.host
        val ruta: String = peticion.url.encodedPath
        val metodo: String = peticion.method
        val ahora: Long = System.currentTimeMillis()

        // La puerta no se abre hasta no saber cuál es el camino.
        val permitida: Boolean =
            TunnelMonitor.actualizarEstadoTunnel(ahora) ||
                PathRules.esRutaProtegida(
                    ahora < TunnelMonitor.hostOverrideUntil,
                    host,
                    ruta,
                    metodo,
                    TunnelMonitor.hostOverride,
                ) ||
                PathRules.esEmparejar(
                    ahora < TunnelMonitor.tunnelHostUntil,
                    host,
                    ruta,
                    metodo,
                    TunnelMonitor.tunnelHost,
                )
        // Refused requests throw before proceed, so nothing is sent.
        if (!permitida) throw cortar("http", peticion.url.host)

        // Se mira de nuevo: lo que pasa sin el túnel va con una conexión de usar y tirar
        val despues: Long = System.currentTimeMillis()
        // The state is read again because it may have changed since the check; this second answer
        // decides whether the connection is thrown away.
        val viejoActivo: Boolean = TunnelMonitor.actualizarEstadoTunnel(despues)
        val esProtegida: Boolean = PathRules.esRutaProtegida(
            despues < TunnelMonitor.hostOverrideUntil,
            host,
            ruta,
            metodo,
            TunnelMonitor.hostOverride,
        )
        val esEmparejar: Boolean = PathRules.esEmparejar(
            despues < TunnelMonitor.tunnelHostUntil,
            host,
            ruta,
            metodo,
            TunnelMonitor.tunnelHost,
        )
        // Tunnel down but an exception allowed: such requests never share pooled connections.
        if (!viejoActivo && (esProtegida || esEmparejar)) {
            return chain.proceed(conConexionDeUsarYTirar(peticion))
        }
        return chain.proceed(peticion)
    }
}
