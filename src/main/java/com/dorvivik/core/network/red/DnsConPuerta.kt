package com.dorvivik.core.network.red

import java.net.InetAddress
import okhttp3.Dns
import tunnel.TunnelMonitor

/**
 * La resolución de dominios: si el nombre que se pide no es uno que la puerta deje
 * pasar, ni se llega a mirar. Lleva dentro el DNS que había para seguir consultándolo.
 */
internal class DnsConPuerta(private val dentro: Dns) : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        // Refused names throw here, so the inner resolver is never asked about them.
        if (!TunnelMonitor.direccionPermitida(hostname)) throw cortar("dns", hostname)
        return dentro.lookup(hostname)
    }
}
