package com.dorvivik.core.network.telemetry

import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * DNS con un reintento.
 *
 * Si la primera resolución falla, espera [esperaMs] y reintenta una vez.
 * Si el reintento también falla, se relanza el error de la primera resolución.
 */
class DnsConReintento(
    private val base: Dns = Dns.SYSTEM,
    private val esperaMs: Long = ESPERA_MS,
    private val dormir: (Long) -> Unit = Thread::sleep,
    private val alSalvar: (String) -> Unit = {},
) : Dns {

    // With the default dormir, a failed first lookup blocks the calling thread for esperaMs (1000
    // ms) before the single retry.
    override fun lookup(hostname: String): List<InetAddress> {
        try {
            return base.lookup(hostname)
        } catch (error: UnknownHostException) {
            dormir(esperaMs)
            val resultado = try {
                base.lookup(hostname)
            } catch (segundoError: UnknownHostException) {
                // The second failure is discarded, so the caller always sees the first lookup's
                // error.
                throw error
            }
            // A throwing callback cannot discard the addresses that were already resolved.
            runCatching { alSalvar(hostname) } // el reintento resolvió el host
            return resultado
        }
    }

    companion object {
        const val INTENTOS = 2
        const val ESPERA_MS = 1000L
    }
}
