package com.dorvivik.core.network.red

import com.dorvivik.core.network.telemetry.NetErrorInterceptor
import okhttp3.Dns
import okhttp3.OkHttpClient
import tunnel.NoEncryptedConnectionException
import tunnel.TunnelMonitor

/**
 * Cliente base con la puerta de red puesta.
 */
internal fun clienteConPuerta(): OkHttpClient {
    return OkHttpClient.Builder().conPuertaDeRed().build()
}

/**
 * Mete al portero por delante de los demás interceptores, un almacén de conexiones
 * propio, el DNS con puerta sobre [dns] y la fábrica de sockets con puerta.
 */
internal fun OkHttpClient.Builder.conPuertaDeRed(dns: Dns = Dns.SYSTEM): OkHttpClient.Builder {
    // En la posición 0, para que ningún otro interceptor vaya antes que el portero
    interceptors().add(0, InterceptorDeLaPuerta)
    // Each client gets its own pool, registered so AlmacenDelTunel.vaciar can evict it along with
    // all the others.
    connectionPool(AlmacenDelTunel.nuevo())
    // Wraps the given resolver instead of replacing it, so a custom DNS still answers once the
    // gate lets a name through.
    this.dns(DnsConPuerta(dns))
    // Sockets are checked again, as a second gate behind the DNS one.
    socketFactory(SocketsConPuerta)
    return this
}

/**
 * Apunta el corte en [TunnelMonitor] y devuelve la excepción con la capa y la
 * clasificación del host ("?" si no hay host o no se pudo clasificar).
 */
internal fun cortar(capa: String, host: String?): NoEncryptedConnectionException {
    // A null host, or a null classification, gives "?", for example "dns ?".
    val veredicto: String = host?.let { NetErrorInterceptor.clasificar(it) } ?: "?"
    val c: String = "$capa $veredicto"
    // The cut is recorded when the exception is built, before any caller throws it.
    TunnelMonitor.registrarCorte(c)
    return NoEncryptedConnectionException(c)
}
