// Stand-in for the central activation directory (POST validate-code, POST resolve-panel), over HTTPS on
// loopback with the stand-ins' certificate. It is the licence server, so it always refuses, with the codes the
// app maps: 400 for a code that is not of the form XXXX-XXXX (or a body without one), else 404, the code is
// not known. The app's base URL for it is https://<central.host>/, set by the system property central.host.
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress

class CentralServer {
    private var server: HttpsServer? = null
    /** Each request as "METHOD path", in arrival order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    val port: Int get() = server!!.address.port
    /** What the system property central.host takes so that the app reaches this stand-in. */
    val host: String get() = "localhost:$port"
    val baseUrl: String get() = "https://$host/"

    fun start(port: Int = 0): CentralServer {
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.httpsConfigurator = HttpsConfigurator(StubServers.tls())
        s.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { ex.close() } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val ruta = ex.requestURI.rawPath.trimEnd('/')
        requests.add("${ex.requestMethod} $ruta")
        if (ex.requestMethod != "POST" || !(ruta.endsWith("/validate-code") || ruta.endsWith("/resolve-panel"))) {
            return send(ex, 404, "not-found", "Ruta desconocida")
        }
        val code = runCatching { JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject["code"].asString }.getOrNull()
        if (code == null || !Regex("^[A-Z0-9]{4}-[A-Z0-9]{4}$").matches(code)) return send(ex, 400, "invalid-format", "El código no tiene la forma XXXX-XXXX")
        send(ex, 404, "code-not-found", "Este código no existe")
    }

    private fun send(ex: HttpExchange, code: Int, tipo: String, titulo: String) {
        val p = JsonObject().apply {
            addProperty("type", "https://central/errors/$tipo"); addProperty("title", titulo); addProperty("status", code)
        }
        val body = p.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/problem+json")
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
        ex.close()
    }
}
