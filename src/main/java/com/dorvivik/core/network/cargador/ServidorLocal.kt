/*
 * Serves byte ranges from a Cargador over plain HTTP on a loopback socket, so a player can read
 * the data by URL. url() starts the server on demand and builds a link whose path is the random
 * secret followed by a key. A single daemon thread accepts connections, and each connection gets
 * its own thread that parses one request, checks the method and secret, looks up the Cargador
 * through buscar and streams the bytes. Every response closes the connection, so each request
 * needs a new socket.
 */
package com.dorvivik.core.network.cargador

import java.io.BufferedOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.security.SecureRandom

/**
 * buscar maps the key from the path to its Cargador, and a null result is answered with 404.
 */
class ServidorLocal(private val buscar: (String) -> Cargador?) {

    // Prefijo aleatorio que toda ruta pedida debe llevar.
    private val secreto: String = run {
        val b = ByteArray(12)
        SecureRandom().nextBytes(b)
        b.joinToString("") { "%02x".format(it) }
    }

    /**
     * Volatile so that puerto and parar, which are not synchronized, see the socket set by
     * arrancar.
     */
    @Volatile private var socket: ServerSocket? = null

    @Synchronized
    fun arrancar(): Int {
        val actual = socket
        // Calling it again returns the port of the socket that is already open instead of binding
        // a new one.
        if (actual != null && !actual.isClosed) return actual.localPort
        // Port 0 lets the system pick a free port, the backlog is 8, and binding to loopback keeps
        // other hosts from connecting.
        val nuevo = ServerSocket(0, 8, InetAddress.getLoopbackAddress())
        socket = nuevo
        // Daemon thread, so the accept loop does not keep the process alive.
        Thread({ aceptarBucle(nuevo) }, "cargador-servidor").apply { isDaemon = true; start() }
        return nuevo.localPort
    }

    /**
     * Gives -1 while the server has not been started or after parar.
     */
    val puerto: Int get() = socket?.localPort ?: -1

    fun parar() {
        // Closing makes the blocked accept() throw, which ends the accept thread.
        runCatching { socket?.close() }
        socket = null
    }

    fun url(clave: String, extension: String?): String {
        val puerto = arrancar()
        // The extension is kept only if it is 1 to 5 letters or digits after lowercasing, so "MKV"
        // becomes ".mkv" and "tar.gz" is dropped; serving ignores it because the key is cut at the
        // first dot.
        val ext = extension?.lowercase()?.takeIf { it.matches(Regex("[a-z0-9]{1,5}")) }?.let { ".$it" }.orEmpty()
        return "http://${anfitrionLocal()}:$puerto/$secreto/$clave$ext"
    }

    private fun aceptarBucle(servidor: ServerSocket) {
        while (!servidor.isClosed) {
            val cliente = try {
                servidor.accept()
            } catch (e: IOException) {
                return // socket cerrado o roto; termina el hilo
            }
            // Each client runs on its own thread so that a long download does not hold up
            // accept().
            Thread({ atender(cliente) }, "cargador-local").apply { isDaemon = true; start() }
        }
    }

    private fun atender(cliente: Socket) {
        cliente.use { sock ->
            try {
                // A read that waits 30 s throws SocketTimeoutException, an IOException, which the
                // catch below swallows.
                sock.soTimeout = 30_000
                val entrada = sock.getInputStream()
                val cabeceras = leerCabeceras(entrada) ?: return
                val partes = (cabeceras.firstOrNull() ?: return).split(" ")
                val metodo = partes.getOrNull(0) ?: return
                val ruta = partes.getOrNull(1) ?: return
                val salida = BufferedOutputStream(sock.getOutputStream(), 64 * 1024)
                if (metodo != "GET" && metodo != "HEAD") {
                    responder(salida, 405, "Method Not Allowed"); return
                }
                // The path must be exactly two segments, secret then key, for example
                // "/<secret>/abc.mkv" gives key "abc".
                val trozos = ruta.trimStart('/').split("/")
                if (trozos.size != 2 || trozos[0] != secreto) {
                    responder(salida, 403, "Forbidden"); return
                }
                val clave = trozos[1].substringBefore('.')
                val cargador = buscar(clave)
                if (cargador == null) {
                    responder(salida, 404, "Not Found"); return
                }
                // The request handle is released in the finally block on every exit, early returns
                // included.
                val peticion = cargador.abrirPeticion()
                try {
                    // Only the first Range header is used.
                    val rangoCab = cabeceras.firstOrNull { it.startsWith("range:", ignoreCase = true) }
                    val rangoPedido = rangoCab?.substringAfter(':')?.trim()?.let(RangoDeContenido::pedido)
                    val inicio = rangoPedido?.first ?: 0L
                    cargador.moverA(inicio, peticion)
                    val total = esperarTotal(cargador)
                    // If the total size is still unknown after waiting, the client gets 503.
                    if (total == null) { responder(salida, 503, "Service Unavailable"); return }
                    if (inicio >= total) {
                        escribirCabeceras(salida, "416 Range Not Satisfiable", listOf(
                            "Content-Range: bytes */$total", "Content-Length: 0"))
                        return
                    }
                    // An open range ends at the last byte and a larger end is clamped. With total
                    // 1000 and a parsed range of start 100 and no end, fin is 999, largo is 900
                    // and the reply is 206 with "bytes 100-999/1000".
                    val fin = (rangoPedido?.second ?: (total - 1)).coerceAtMost(total - 1)
                    val largo = fin - inicio + 1
                    val cabs = mutableListOf(
                        "Content-Type: application/octet-stream",
                        "Accept-Ranges: bytes",
                        "Content-Length: $largo")
                    if (rangoPedido != null) cabs += "Content-Range: bytes $inicio-$fin/$total"
                    escribirCabeceras(salida, if (rangoPedido != null) "206 Partial Content" else "200 OK", cabs)
                    if (metodo == "HEAD") return
                    val buf = ByteArray(64 * 1024)
                    var posicion = inicio
                    // Reads at most 64 KiB per step and flushes each chunk; a negative count from
                    // leer ends the body early and the socket is then closed.
                    while (posicion <= fin) {
                        val max = (fin - posicion + 1).coerceAtMost(buf.size.toLong()).toInt()
                        val got = cargador.leer(posicion, buf, 0, max, peticion = peticion)
                        if (got < 0) break
                        salida.write(buf, 0, got)
                        salida.flush()
                        posicion += got
                    }
                } finally {
                    cargador.cerrarPeticion(peticion)
                }
            } catch (e: IOException) {
                // la conexión se cortó; se cierra sin más.
            }
        }
    }

    private fun esperarTotal(cargador: Cargador): Long? {
        // Checks the size every 50 ms for up to 20 s, then makes one last check.
        val limite = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < limite) {
            cargador.total?.let { return it }
            Thread.sleep(50)
        }
        return cargador.total
    }

    /**
     * Reads one byte at a time up to the blank line that ends the headers, with a 16 KiB cap; end
     * of stream or hitting the cap gives null and the connection is dropped.
     */
    private fun leerCabeceras(entrada: java.io.InputStream): List<String>? {
        val lineas = mutableListOf<String>()
        val actual = StringBuilder()
        var total = 0
        while (total < 16 * 1024) {
            val b = entrada.read()
            if (b < 0) return null
            total++
            if (b == '\n'.code) {
                val linea = actual.toString().trimEnd('\r')
                if (linea.isEmpty()) return lineas
                lineas += linea
                actual.setLength(0)
            } else {
                // Each byte becomes one char, so only single-byte header text is read as sent.
                actual.append(b.toChar())
            }
        }
        return null
    }

    private fun escribirCabeceras(salida: BufferedOutputStream, estado: String, lineas: List<String>) {
        val texto = buildString {
            append("HTTP/1.1 ").append(estado).append("\r\n")
            lineas.forEach { append(it).append("\r\n") }
            // Connection: close matches the one-request-per-socket handling in atender.
            append("Connection: close\r\n\r\n")
        }
        salida.write(texto.toByteArray())
        salida.flush()
    }

    private fun responder(salida: BufferedOutputStream, codigo: Int, texto: String) {
        escribirCabeceras(salida, "$codigo $texto", listOf("Content-Length: 0"))
    }

    companion object {
        /**
         * True when the host is "localhost" or the loopback literal, compared without IPv6
         * brackets; an unparsable URL gives false.
         */
        fun esLocal(url: String): Boolean = runCatching {
            val anfitrion = URI(url).host ?: return@runCatching false
            val limpio = anfitrion.trim('[', ']')
            limpio == "localhost" || limpio == anfitrionLocal().trim('[', ']')
        }.getOrDefault(false)

        fun anfitrionLocal(): String {
            val dir = InetAddress.getLoopbackAddress().hostAddress ?: "localhost"
            // IPv6 literals are bracketed for use in a URL, so "::1" becomes "[::1]".
            return if (dir.contains(':')) "[$dir]" else dir
        }
    }
}
