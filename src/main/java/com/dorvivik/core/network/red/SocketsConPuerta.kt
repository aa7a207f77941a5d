package com.dorvivik.core.network.red

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import javax.net.SocketFactory
import tunnel.TunnelMonitor

/**
 * Fábrica de sockets que comprueba el host contra la puerta antes de abrir nada.
 */
internal object SocketsConPuerta : SocketFactory() {

    /**
     * Default factory; it makes the real sockets once the check passes.
     */
    private val normal: SocketFactory = getDefault()

    private fun comprobar(host: String?) {
        if (!TunnelMonitor.direccionPermitida(host)) throw cortar("socket", host)
    }

    // Lo que va antes de la barra en el texto de la dirección, sin resolver el nombre;
    // si no hay nada, la IP
    private fun nombreSinBuscar(direccion: InetAddress): String =
        direccion.toString().substringBefore('/').ifEmpty { direccion.hostAddress ?: "" }

    /**
     * An unconnected socket defers the check to connect(), when the destination is known.
     */
    override fun createSocket(): Socket = SocketConPuerta()

    override fun createSocket(host: String?, port: Int): Socket {
        comprobar(host)
        return normal.createSocket(host, port)
    }

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket {
        comprobar(host)
        return normal.createSocket(host, port, localHost, localPort)
    }

    override fun createSocket(host: InetAddress?, port: Int): Socket {
        comprobar(host?.let { nombreSinBuscar(it) })
        return normal.createSocket(host, port)
    }

    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int,
    ): Socket {
        comprobar(address?.let { nombreSinBuscar(it) })
        return normal.createSocket(address, port, localAddress, localPort)
    }

    /**
     * Socket sin conectar que comprueba el host del destino al conectarse.
     */
    class SocketConPuerta : Socket() {
        override fun connect(endpoint: SocketAddress?, timeout: Int) {
            // hostString avoids a reverse lookup; an endpoint that is not an InetSocketAddress is
            // checked as null.
            SocketsConPuerta.comprobar((endpoint as? InetSocketAddress)?.hostString)
            // The connection only opens once the check has passed.
            super.connect(endpoint, timeout)
        }
    }
}
