// Stand-in for the telemetry/log ingest service: POST app-logs/v1/batch (key in X-ETV-Log-Key, a device and
// its events) and GET app-logs/v1/health. The accepted keys, the batch size limit and the fields that every
// event needs come from stubs/data/logs.json; each answer counts what this batch kept and dropped, and why.
// Kept events stay in memory (received) for as long as the server runs.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class LogIngestServer(dir: File = StubServers.dataDir()) {
    private val gson = Gson()
    private val reglas = JsonParser.parseString(File(dir, "logs.json").readText()).asJsonObject
    private val claves = reglas["claves"].asJsonArray.map { it.asString }.toSet()
    private val maximo = reglas["maxEventosPorLote"].asInt
    private val obligatorios = reglas["camposObligatorios"].asJsonArray.map { it.asString }
    private var server: HttpServer? = null

    /** Every event kept, with the installId of the device that sent it. */
    val received: MutableList<Pair<String, JsonObject>> = Collections.synchronizedList(ArrayList())

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): LogIngestServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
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
        when {
            ex.requestURI.path == "/app-logs/v1/health" && ex.requestMethod == "GET" ->
                json(ex, 200, mapOf("ok" to true, "guardados" to received.size))
            ex.requestURI.path == "/app-logs/v1/batch" && ex.requestMethod == "POST" -> lote(ex)
            else -> json(ex, 404, mapOf("motivo" to "ruta desconocida"))
        }
    }

    private fun lote(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("X-ETV-Log-Key") !in claves) return json(ex, 401, mapOf("motivo" to "clave"))
        val cuerpo = runCatching { JsonParser.parseString(ex.requestBody.readBytes().decodeToString()).asJsonObject }.getOrNull()
        val aparato = cuerpo?.get("device")?.takeIf { it.isJsonObject }?.asJsonObject
        val eventos = cuerpo?.get("events")?.takeIf { it.isJsonArray }?.asJsonArray
        val instalacion = aparato?.get("installId")?.takeIf { it.isJsonPrimitive }?.asString
        // A batch that can't be read as a whole is rejected as a whole.
        if (eventos == null || instalacion.isNullOrBlank()) return json(ex, 422, mapOf("motivo" to "lote ilegible"))
        if (eventos.size() > maximo) return json(ex, 422, mapOf("motivo" to "lote de más de $maximo eventos"))
        var guardados = 0
        val motivos = LinkedHashSet<String>()
        for (e in eventos) {
            val falta = if (!e.isJsonObject) "no es un objeto" else obligatorios.firstOrNull { !e.asJsonObject.has(it) }?.let { "falta $it" }
            if (falta == null) {
                received += instalacion to e.asJsonObject
                guardados++
            } else {
                motivos += falta
            }
        }
        json(ex, 200, mapOf("guardados" to guardados, "descartados" to eventos.size() - guardados, "motivos" to motivos.toList()))
    }

    private fun json(ex: HttpExchange, code: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        ex.close()
    }
}
