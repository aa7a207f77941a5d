// Stand-in for the management panel, over HTTPS on loopback (certificate: stubs/server/stubs.p12, which runs
// and tests trust through -Djavax.net.ssl.trustStore). It serves every panel route that the app calls:
// /clients/me/{config, vpn-endpoints, linea, top, marca (+logo, icono), seguridad (+reto), diagnostico,
// renovacion, devices, pairing-codes (+active), device, puerta/llave (+reto), avisos (+config)}, /healthz,
// /broadcasts, the signed gate /puerta/v1/{reto, estado, registros} and the TMDB proxy /tmdb/{fuente,
// search/movie, search/tv, movie/{id}, tv/{id}} (titles in the data's "tmdb"), under any path prefix (the panel URL
// may carry one). Answers are computed from the request and from stubs/data/panel.json: clients (found by their
// bearer token), their devices (by X-Device-Public-Key), pairing codes, renewals, notices and diagnostics live
// in that data, in memory, and change as requests change them. The gate's answers are signed with this
// stand-in's own Ed25519 key, which /clients/me/config hands out as the panel's key.
// /activate is the licence server: it always refuses, with the refusal codes the app maps.
package stubs

import com.google.crypto.tink.subtle.Ed25519Sign
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

class PanelServer(dir: File = StubServers.dataDir()) {
    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(File(dir, "panel.json").readText()).asJsonObject
    private val llaveDelPanel = Ed25519Sign.KeyPair.newKeyPair()
    private val azar = SecureRandom()
    /** Challenges handed out and not yet used: challenge → device key (gate) or client id (seguridad, llave). */
    private val retos = HashMap<String, String>()
    private var server: HttpsServer? = null
    /** Each request as "METHOD path?query", in arrival order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    /** A test's control: the top (/clients/me/top) answers this many ms late, as a slow panel's does. */
    @Volatile var topTardaMs = 0L
    /** A test's control: while set, every request is cut with no answer, as a panel that is down. */
    @Volatile var caido = false

    val port: Int get() = server!!.address.port
    /** The panel URL as the app stores it (active_panel_url); it carries a path prefix, as real ones may. */
    val baseUrl: String get() = "https://localhost:$port/panel"

    /** The public half of this stand-in's Ed25519 key, as /clients/me/config hands it out. */
    val clavePublica: String get() = b64(llaveDelPanel.publicKey)

    fun start(port: Int = 0): PanelServer {
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.httpsConfigurator = HttpsConfigurator(StubServers.tls())
        s.createContext("/") { ex -> if (caido) return@createContext ex.close(); runCatching { if (ex.requestURI.rawPath.endsWith("/me/top")) Thread.sleep(topTardaMs); handle(ex) }.onFailure { it.printStackTrace(); ex.close() } }
        s.executor = java.util.concurrent.Executors.newCachedThreadPool()
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Adds (or replaces, by clientId) a client of the panel: what activation would have created. */
    fun ponerCliente(cliente: JsonObject) = synchronized(data) {
        val lista = data["clientes"].asJsonArray
        lista.firstOrNull { it.asJsonObject["clientId"].asString == cliente["clientId"].asString }?.let { lista.remove(it) }
        lista.add(cliente)
    }

    /** Replaces the announced maintenance windows (config and broadcasts hand them out; notices honour them). */
    fun ponerMantenimientos(lista: JsonArray) = synchronized(data) { data.add("mantenimientos", lista) }

    /** A client of the data, by id (a live view: it shows what requests have changed). */
    fun cliente(clientId: String): JsonObject? = synchronized(data) {
        clientes().firstOrNull { it["clientId"].asString == clientId }
    }

    private fun clientes() = data["clientes"].asJsonArray.map { it.asJsonObject }

    private fun handle(ex: HttpExchange) = synchronized(data) {
        val full = ex.requestURI.rawPath
        val raiz = listOf("/clients/", "/puerta/", "/tmdb/", "/broadcasts", "/healthz", "/activate")
            .map { full.indexOf(it) }.filter { it >= 0 }.minOrNull() ?: return@synchronized send(ex, 404, "text/plain", "no route".toByteArray())
        val path = full.substring(raiz)
        requests.add("${ex.requestMethod} $path${ex.requestURI.rawQuery?.let { "?$it" } ?: ""}")
        val cuerpo = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val m = ex.requestMethod
        when {
            path == "/healthz" -> send(ex, 200, "text/plain", "ok".toByteArray())
            path == "/activate" && m == "POST" -> activar(ex, cuerpo)
            path == "/broadcasts" && m == "GET" -> json(ex, 200, broadcasts(clienteDe(ex)))
            path == "/puerta/v1/reto" && m == "POST" -> retoDeLaPuerta(ex, cuerpo)
            path.startsWith("/puerta/v1/") && m == "POST" -> puerta(ex, path.removePrefix("/puerta/v1/"), cuerpo)
            path.startsWith("/tmdb/") && m == "GET" -> {
                clienteDe(ex) ?: return@synchronized problema(ex, 401, "token-invalid", "Sesión no válida")
                tmdb(ex, path.removePrefix("/tmdb/"), Consulta.de(ex.requestURI.rawQuery))
            }
            path.startsWith("/clients/me/") -> {
                val cliente = clienteDe(ex) ?: return@synchronized problema(ex, 401, "token-invalid", "Sesión no válida")
                aparatoDe(ex, cliente)?.addProperty("lastSeenAt", Instant.now().toString())
                deCliente(ex, m, path.removePrefix("/clients/me/"), cliente, cuerpo)
            }
            else -> send(ex, 404, "text/plain", "no route".toByteArray())
        }
    }

    private fun deCliente(ex: HttpExchange, m: String, ruta: String, c: JsonObject, cuerpo: String) {
        when {
            ruta == "config" && m == "GET" -> config(ex, c)
            ruta == "vpn-endpoints" && m == "GET" -> nodos(ex, c)
            ruta == "linea" && m == "GET" -> json(ex, 200, linea(ex, c))
            ruta == "top" && m == "GET" -> json(ex, 200, top())
            ruta == "marca" && m == "GET" -> marca(ex, c)
            (ruta == "marca/logo" || ruta == "marca/icono") && m == "GET" -> pieza(ex, c)
            ruta == "seguridad/reto" && m == "POST" -> json(ex, 200, obj("retoB64" to nuevoReto(c["clientId"].asString)))
            ruta == "seguridad" && m == "POST" -> json(ex, 200, presentacion(c, parse(cuerpo)))
            ruta == "diagnostico" && m == "POST" -> diagnostico(ex, c, parse(cuerpo))
            ruta == "renovacion" && m == "GET" -> json(ex, 200, obj("venceAt" to venceAt(c), "renovacion" to c["renovacion"], "baja" to c["baja"]))
            ruta == "renovacion" && m == "POST" -> renovar(ex, c, parse(cuerpo))
            // A device the client no longer has (unlinked from another one) is not recognized.
            ruta == "devices" && m == "GET" && aparatoDe(ex, c) == null -> problema(ex, 403, "device-not-recognized", "Aparato desconocido")
            ruta == "devices" && m == "GET" -> json(ex, 200, aparatos(ex, c))
            ruta.startsWith("devices/") && m == "DELETE" -> revocar(ex, c, ruta.removePrefix("devices/").toIntOrNull())
            ruta == "device" && m == "DELETE" -> salir(ex, c)
            ruta == "pairing-codes/active" && m == "GET" -> json(ex, 200, codigoActivo(c))
            ruta == "pairing-codes" && m == "POST" -> nuevoCodigo(ex, c)
            ruta == "puerta/llave/reto" && m == "POST" -> json(ex, 200, obj("retoB64" to nuevoReto(c["clientId"].asString)))
            ruta == "puerta/llave" && m == "POST" -> registrarLlave(ex, c, parse(cuerpo))
            ruta == "avisos/config" && m == "GET" -> json(ex, 200, configDeAvisos(c))
            ruta == "avisos" && m == "POST" -> aviso(ex, c, parse(cuerpo))
            else -> problema(ex, 404, "not-found", "Ruta desconocida")
        }
    }

    // ── Licence: /activate always refuses ───────────────────────────────────────────────────────

    private fun activar(ex: HttpExchange, cuerpo: String) {
        val code = runCatching { parse(cuerpo)["code"].asString }.getOrNull()
        if (code.isNullOrBlank()) return problema(ex, 400, "invalid-config", "Falta el código")
        problema(ex, 404, "code-not-found", "Este código no existe")
    }

    // ── Account ─────────────────────────────────────────────────────────────────────────────────

    private fun config(ex: HttpExchange, c: JsonObject) {
        when (c["estado"].asString) {
            "expired" -> return problema(ex, 401, "client-expired", "Suscripción vencida")
            "pending" -> return problema(ex, 401, "client-pending", "Cliente pendiente")
            "revoked" -> return problema(ex, 401, "token-invalid", "Sesión revocada")
        }
        json(ex, 200, obj(
            "upstream" to c["upstream"], "expiresAt" to venceAt(c), "expiry" to c["expiry"],
            "maxConnections" to c["maxConnections"], "status" to c["estado"], "catalogoMarca" to c["catalogoMarca"],
            "mantenimientos" to data["mantenimientos"], "panelPublicKey" to clavePublica,
        ))
    }

    private fun venceAt(c: JsonObject): String? = c["expiry"]?.takeIf { it.isJsonObject }?.asJsonObject
        ?.takeIf { it["mode"]?.asString == "date" }?.get("at")?.asString

    private fun caducada(c: JsonObject) = c["estado"].asString == "expired" ||
        venceAt(c)?.let { Instant.parse(it).isBefore(Instant.now()) } == true

    private fun broadcasts(c: JsonObject?) = obj(
        "items" to JsonArray().apply {
            data["broadcasts"].asJsonArray.map { it.asJsonObject }
                .filter { b -> b["expiresAt"].let { it == null || it.isJsonNull || Instant.parse(it.asString).isAfter(Instant.now()) } }
                .forEach { add(it) }
        },
        "serverTime" to Instant.now().toString(), "catalogoMarca" to c?.get("catalogoMarca"),
        "mantenimientos" to data["mantenimientos"],
    )

    private fun nodos(ex: HttpExchange, c: JsonObject) {
        val aparato = aparatoDe(ex, c) ?: return problema(ex, 403, "device-not-recognized", "Aparato desconocido")
        json(ex, 200, vpn(aparato))
    }

    private fun vpn(aparato: JsonObject) = obj(
        "clientIp" to aparato["clientIp"], "addressCidr" to aparato["clientIp"].asString + "/32",
        "dns" to data["dns"], "persistentKeepalive" to 25, "publicKey" to aparato["publicKey"],
        "endpoints" to data["nodos"], "refreshAfterSeconds" to data["refreshAfterSeconds"],
    )

    private fun linea(ex: HttpExchange, c: JsonObject): JsonObject {
        val enLinea = c["aparatos"].asJsonArray.map { it.asJsonObject }.filter { enLinea(it) }
        val yo = aparatoDe(ex, c)
        return obj(
            "estado" to when {
                c["estado"].asString == "revoked" || c["estado"].asString == "disabled" -> "desactivada"
                caducada(c) -> "caducada"
                else -> "activa"
            },
            "caducaEn" to venceAt(c), "comprobadaEn" to Instant.now().toString(),
            "conexionesActivas" to enLinea.size, "conexionesMaximas" to c["maxConnections"],
            "conexionesDeOtras" to enLinea.count { it !== yo },
        )
    }

    private fun top(): JsonObject {
        val hoy = Instant.now().truncatedTo(ChronoUnit.DAYS)
        val t = data["top"].asJsonObject
        return obj("desde" to hoy.minus(7, ChronoUnit.DAYS).toString(), "hasta" to hoy.toString(), "cine" to t["cine"], "series" to t["series"])
    }

    private fun marca(ex: HttpExchange, c: JsonObject) {
        val m = c["marca"]?.takeIf { it.isJsonObject }?.asJsonObject ?: return problema(ex, 404, "not-found", "Sin marca")
        val v = m["acento"].asString.removePrefix("#")
        json(ex, 200, obj("marca" to obj(
            "nombre" to m["nombre"], "acento" to m["acento"],
            "logo" to obj("url" to "/clients/me/marca/logo?v=$v", "tipo" to "image/png"),
            "icono" to obj("url" to "/clients/me/marca/icono?v=$v", "tipo" to "image/png"),
        )))
    }

    /** The brand's logo or icon: a PNG of one solid shape in the brand's accent colour. */
    private fun pieza(ex: HttpExchange, c: JsonObject) {
        val m = c["marca"]?.takeIf { it.isJsonObject }?.asJsonObject ?: return problema(ex, 404, "not-found", "Sin marca")
        val lado = if (ex.requestURI.rawPath.endsWith("logo")) 64 else 32
        val img = BufferedImage(lado, lado, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color.decode(m["acento"].asString); fillRect(0, 0, lado, lado); dispose() }
        val png = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        send(ex, 200, "image/png", png)
    }

    private fun presentacion(c: JsonObject, p: JsonObject): JsonObject {
        val auto = p["autocomprobacion"]?.asJsonObject
        val atestacion = p["atestacion"]?.takeIf { it.isJsonObject }?.asJsonObject
        val marcas = buildList {
            if (auto?.get("depurable")?.asBoolean == true) add("depurable")
            if (auto?.get("depuradorConectado")?.asBoolean == true) add("depurador")
            if (auto?.get("firmaPropiaOk")?.asBoolean != true) add("firma_ajena")
            if (auto?.get("emulador")?.asBoolean == true) add("emulador")
            if (atestacion == null) add("sin_atestacion")
            else if (retos.remove(atestacion["retoB64"]?.asString ?: "") != c["clientId"].asString) add("reto_ajeno")
        }
        return obj("modo" to "observacion", "marcas" to JsonArray().apply { marcas.forEach { add(it) } },
            "decision" to if (marcas.isEmpty()) "aceptado" else "observado")
    }

    private fun diagnostico(ex: HttpExchange, c: JsonObject, d: JsonObject) {
        if (d["formato"]?.asInt != 1) return problema(ex, 400, "validation-error", "Formato desconocido")
        lista(c, "diagnosticos").add(d)
        json(ex, 201, obj("recibido" to true, "referencia" to d["referencia"]))
    }

    private fun renovar(ex: HttpExchange, c: JsonObject, s: JsonObject) {
        val tipo = s["tipo"]?.asString
        if (tipo != "renovacion" && tipo != "baja") return json(ex, 400, obj("motivo" to "tipo_desconocido"))
        if (tipo == "baja" && s["confirmacion"]?.asString != "BAJA") return json(ex, 400, obj("motivo" to "sin_confirmacion"))
        val previa = c[tipo]?.takeIf { it.isJsonObject }?.asJsonObject
        if (previa != null && previa["estado"].asString == "pedida") {
            return json(ex, 409, obj("motivo" to if (tipo == "renovacion") "ya_renovada" else "ya_pedida", "venceAt" to venceAt(c)))
        }
        val solicitud = obj("id" to UUID.randomUUID().toString(), "tipo" to tipo, "estado" to "pedida",
            "venceAt" to venceAt(c), "pedidaAt" to Instant.now().toString())
        c.add(tipo, solicitud)
        json(ex, 201, solicitud)
    }

    // ── Devices and pairing codes ───────────────────────────────────────────────────────────────

    private fun aparatoDe(ex: HttpExchange, c: JsonObject): JsonObject? {
        val clave = ex.requestHeaders.getFirst("X-Device-Public-Key") ?: return null
        return c["aparatos"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["publicKey"].asString == clave }
    }

    private fun enLinea(a: JsonObject) = a["lastSeenAt"]?.asString
        ?.let { Instant.parse(it).isAfter(Instant.now().minus(5, ChronoUnit.MINUTES)) } == true

    private fun limites(c: JsonObject) = obj("current" to c["aparatos"].asJsonArray.size(), "max" to c["maxDispositivos"])

    private fun aparatos(ex: HttpExchange, c: JsonObject): JsonObject {
        val yo = aparatoDe(ex, c)
        return obj(
            "items" to JsonArray().apply {
                c["aparatos"].asJsonArray.map { it.asJsonObject }.forEach { a ->
                    add(a.deepCopy().apply { addProperty("isOnline", enLinea(a)); addProperty("isThisDevice", a === yo) })
                }
            },
            "limits" to limites(c), "serverTime" to Instant.now().toString(),
        )
    }

    private fun esPrincipal(ex: HttpExchange, c: JsonObject) = aparatoDe(ex, c)?.get("isPrimary")?.asBoolean == true

    private fun revocar(ex: HttpExchange, c: JsonObject, peerId: Int?) {
        if (!esPrincipal(ex, c)) return problema(ex, 403, "not-primary-device", "Solo desde el principal")
        val lista = c["aparatos"].asJsonArray
        val a = lista.map { it.asJsonObject }.firstOrNull { it["peerId"].asInt == peerId }
            ?: return problema(ex, 404, "not-found", "No existe ese aparato")
        if (a["isPrimary"]?.asBoolean == true) return problema(ex, 409, "cannot-revoke-primary", "Es el principal")
        lista.remove(a)
        send(ex, 204, "text/plain", ByteArray(0))
    }

    private fun salir(ex: HttpExchange, c: JsonObject) {
        val a = aparatoDe(ex, c) ?: return problema(ex, 403, "device-not-recognized", "Aparato desconocido")
        c["aparatos"].asJsonArray.remove(a)
        send(ex, 204, "text/plain", ByteArray(0))
    }

    /** Codes still to be used, newest last; a code lasts ten minutes, and a newer one replaces it. */
    private fun codigosVivos(c: JsonObject) = lista(c, "codigos").map { it.asJsonObject }
        .filter { !it["usado"].asBoolean && Instant.parse(it["expiresAt"].asString).isAfter(Instant.now()) }

    private fun vivo(k: JsonObject) = obj("code" to k["code"], "expiresAt" to k["expiresAt"],
        "ttlSeconds" to Instant.now().until(Instant.parse(k["expiresAt"].asString), ChronoUnit.SECONDS).toInt())

    /** Codes made in the last hour and never used: the panel stops making codes at two of them. */
    private fun sinUsarEnLaHora(c: JsonObject) = lista(c, "codigos").map { it.asJsonObject }
        .filter { !it["usado"].asBoolean && Instant.parse(it["creadoAt"].asString).isAfter(Instant.now().minus(1, ChronoUnit.HOURS)) }

    private fun bloqueo(c: JsonObject): Pair<Int, Int>? {
        val sinUsar = sinUsarEnLaHora(c)
        if (sinUsar.size < 2) return null
        val libre = Instant.parse(sinUsar.first()["creadoAt"].asString).plus(1, ChronoUnit.HOURS)
        return Instant.now().until(libre, ChronoUnit.SECONDS).toInt().coerceAtLeast(1) to sinUsar.size - 1
    }

    private fun codigoActivo(c: JsonObject): JsonObject {
        val b = bloqueo(c)
        return obj("activo" to codigosVivos(c).lastOrNull()?.let { vivo(it) }, "devices" to limites(c),
            "codigosSinUsar" to sinUsarEnLaHora(c).size,
            "limite" to obj("bloqueado" to (b != null), "segundosRestantes" to (b?.first ?: 0), "step" to (b?.second ?: 0)))
    }

    private fun nuevoCodigo(ex: HttpExchange, c: JsonObject) {
        if (!esPrincipal(ex, c)) return problema(ex, 403, "not-primary-device", "Solo desde el principal")
        val actuales = c["aparatos"].asJsonArray.size()
        val maximo = c["maxDispositivos"].asInt
        if (actuales >= maximo) return problema(ex, 409, "max-devices-reached", "Tienes $actuales de $maximo dispositivos")
        bloqueo(c)?.let { (segundos, peldano) ->
            return problema(ex, 429, "too-many-unused-codes", "Dos códigos sin usar",
                "retryAfterSeconds" to segundos, "step" to peldano, "activeCode" to codigosVivos(c).lastOrNull()?.let { vivo(it) })
        }
        val anterior = codigosVivos(c).lastOrNull()
        anterior?.addProperty("expiresAt", Instant.now().toString())
        val letras = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val code = (1..8).map { letras[azar.nextInt(letras.length)] }.joinToString("").let { it.take(4) + "-" + it.drop(4) }
        val nuevo = obj("code" to code, "creadoAt" to Instant.now().toString(),
            "expiresAt" to Instant.now().plus(10, ChronoUnit.MINUTES).toString(), "usado" to false)
        lista(c, "codigos").add(nuevo)
        json(ex, 201, vivo(nuevo).apply {
            add("devices", limites(c)); add("replacedCode", anterior?.get("code") ?: JsonNull.INSTANCE)
            addProperty("codigosSinUsar", sinUsarEnLaHora(c).size)
        })
    }

    // ── The signed gate ────────────────────────────────────────────────────────────────────────

    private fun nuevoReto(duenio: String): String {
        val reto = b64(ByteArray(32).also { azar.nextBytes(it) })
        retos[reto] = duenio
        return reto
    }

    /** Registers the device's gate key: the device signs "etv-puerta-v1|llave|<device>|<challenge>". */
    private fun registrarLlave(ex: HttpExchange, c: JsonObject, r: JsonObject) {
        val aparato = aparatoDe(ex, c) ?: return problema(ex, 403, "device-not-recognized", "Aparato desconocido")
        val reto = r["retoB64"]?.asString ?: ""
        if (retos.remove(reto) != c["clientId"].asString) return problema(ex, 400, "validation-error", "Reto desconocido")
        val publica = r["publicaB64"]?.asString ?: ""
        if (!firmaValida(publica, "etv-puerta-v1|llave|${aparato["publicKey"].asString}|$reto", r["firmaB64"]?.asString)) {
            return problema(ex, 400, "validation-error", "Firma no válida")
        }
        aparato.addProperty("llave", publica)
        send(ex, 204, "text/plain", ByteArray(0))
    }

    private fun retoDeLaPuerta(ex: HttpExchange, cuerpo: String) {
        val dispositivo = runCatching { parse(cuerpo)["dispositivo"].asString }.getOrNull()
            ?: return problema(ex, 400, "validation-error", "Falta el aparato")
        json(ex, 200, obj("reto" to nuevoReto("puerta:$dispositivo")))
    }

    /**
     * estado and registros: the device signs "etv-puerta-v1|<action>|<device>|<challenge>|sha256hex(datos)" with
     * the key it registered; the answer echoes the challenge and is signed with the panel's key.
     */
    private fun puerta(ex: HttpExchange, accion: String, cuerpo: String) {
        val p = parse(cuerpo)
        val dispositivo = p["dispositivo"]?.asString ?: ""
        val reto = p["reto"]?.asString ?: ""
        val datos = p["datos"]?.asString ?: ""
        if (retos.remove(reto) != "puerta:$dispositivo") return problema(ex, 401, "validation-error", "Reto desconocido")
        val suyo = clientes().firstNotNullOfOrNull { c ->
            c["aparatos"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["publicKey"].asString == dispositivo }?.let { c to it }
        }
        val llave = suyo?.second?.get("llave")?.asString
        val canonico = "etv-puerta-v1|$accion|$dispositivo|$reto|${sha256Hex(datos)}"
        if (llave == null || !firmaValida(llave, canonico, p["firma"]?.asString)) return problema(ex, 401, "validation-error", "Firma no válida")
        val (cliente, aparato) = suyo
        val estado = when (cliente["estado"].asString) {
            "revoked" -> "revocado"
            "blocked" -> "bloqueado"
            else -> if (caducada(cliente)) "caducado" else "activo"
        }
        val respuesta = obj("v" to 1, "reto" to reto, "at" to Instant.now().toString(), "estado" to estado)
        when (accion) {
            "estado" -> respuesta.add("nodos", vpn(aparato))
            "registros" -> {
                val enviados = parse(datos)["avisos"]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
                respuesta.add("avisos", JsonArray().apply {
                    enviados.map { it.asJsonObject }.forEach { a ->
                        val motivo = rechazoDeAviso(cliente, a)
                        if (motivo == null) guardarAviso(cliente, a)
                        add(obj("referencia" to a["referencia"], "estado" to if (motivo == null) "enviado" else "rechazado",
                            "texto" to if (motivo == null) "Recibido" else "No se admite", "motivo" to motivo))
                    }
                })
                respuesta.addProperty("informe", if (parse(datos)["informe"]?.isJsonObject == true) "recibido" else "sin_informe")
            }
            else -> return problema(ex, 404, "not-found", "Acción desconocida")
        }
        val texto = gson.toJson(respuesta)
        val firma = Ed25519Sign(llaveDelPanel.privateKey).sign("etv-puerta-v1|respuesta|$reto|$texto".toByteArray())
        ex.responseHeaders.set("x-etv-firma", b64(firma))
        send(ex, 200, "application/json; charset=utf-8", texto.toByteArray())
    }

    private fun firmaValida(publicaB64: String, canonico: String, firmaB64: String?): Boolean = runCatching {
        val clave = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicaB64)))
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(clave); update(canonico.toByteArray()); verify(Base64.getDecoder().decode(firmaB64))
        }
    }.getOrDefault(false)

    // ── Notices ─────────────────────────────────────────────────────────────────────────────────

    private fun hoy(c: JsonObject, tipo: String) = lista(c, "avisosEnviados").map { it.asJsonObject }
        .filter { it["tipo"].asString == tipo && Instant.parse(it["recibidoAt"].asString).isAfter(Instant.now().truncatedTo(ChronoUnit.DAYS)) }

    private fun configDeAvisos(c: JsonObject): JsonObject {
        val conf = data["avisos"].asJsonObject.deepCopy()
        conf["tipos"].asJsonObject.entrySet().forEach { (tipo, t) ->
            val o = t.asJsonObject
            o.addProperty("restantesHoy", (o["limiteDiario"].asInt - hoy(c, tipo).size).coerceAtLeast(0))
        }
        return conf
    }

    /** Why the panel turns a notice down (the app's own reasons), or null if it takes it. */
    private fun rechazoDeAviso(c: JsonObject, a: JsonObject): String? {
        val tipo = a["tipo"]?.asString ?: return "tipo"
        val conf = data["avisos"].asJsonObject
        val t = conf["tipos"].asJsonObject[tipo]?.asJsonObject ?: return "tipo"
        val ahora = Instant.now()
        if (data["mantenimientos"].asJsonArray.map { it.asJsonObject }.any {
                it["bloqueaAvisos"]?.asBoolean == true && Instant.parse(it["inicio"].asString).isBefore(ahora) && Instant.parse(it["fin"].asString).isAfter(ahora)
            }) return "mantenimiento"
        if (hoy(c, tipo).size >= t["limiteDiario"].asInt) return "limite"
        val desde = ahora.minus(conf["porContenidoHoras"].asLong, ChronoUnit.HOURS)
        if (lista(c, "avisosEnviados").map { it.asJsonObject }.any {
                it["tipo"].asString == tipo && it["contenidoClave"]?.asString == a["contenidoClave"]?.asString &&
                    Instant.parse(it["recibidoAt"].asString).isAfter(desde)
            }) return "repetido"
        return null
    }

    private fun guardarAviso(c: JsonObject, a: JsonObject): String {
        val referencia = a["referencia"]?.takeIf { !it.isJsonNull }?.asString ?: UUID.randomUUID().toString()
        lista(c, "avisosEnviados").add(a.deepCopy().apply {
            addProperty("referencia", referencia); addProperty("recibidoAt", Instant.now().toString())
        })
        return referencia
    }

    private fun aviso(ex: HttpExchange, c: JsonObject, a: JsonObject) {
        when (val motivo = rechazoDeAviso(c, a)) {
            null -> json(ex, 201, obj("referencia" to guardarAviso(c, a), "estado" to "enviado"))
            "mantenimiento" -> json(ex, 409, obj("motivo" to motivo))
            "tipo" -> json(ex, 400, obj("motivo" to motivo))
            else -> json(ex, 429, obj("motivo" to motivo))
        }
    }

    // ── TMDB through the panel ──────────────────────────────────────────────────────────────────

    private fun tmdb(ex: HttpExchange, ruta: String, q: Map<String, String>) {
        val datos = data["tmdb"].asJsonObject
        if (ruta == "fuente") return json(ex, 200, obj("fuente" to "panel", "revisarEnSegundos" to datos["revisarEnSegundos"]))
        val partes = ruta.split('/')
        val lista = when (partes.getOrNull(if (partes[0] == "search") 1 else 0)) {
            "movie" -> datos["peliculas"]
            "tv" -> datos["series"]
            else -> return json(ex, 404, obj("motivo" to "desconocido"))
        }.asJsonArray.map { it.asJsonObject }
        if (partes[0] == "search") {
            val buscado = sinAcentos(q["query"].orEmpty())
            val anio = (q["year"] ?: q["first_air_date_year"])?.toIntOrNull()
            val hallado = lista.firstOrNull { t ->
                buscado.isNotBlank() && sinAcentos(t["titulo"].asString).contains(buscado) && (anio == null || t["anio"].asInt == anio)
            } ?: return json(ex, 404, obj("motivo" to "sin_resultados"))
            return json(ex, 200, obj("id" to hallado["id"]))
        }
        val ficha = lista.firstOrNull { it["id"].asString == partes.getOrNull(1) } ?: return json(ex, 404, obj("motivo" to "desconocido"))
        json(ex, 200, obj("id" to ficha["id"], "backdropPath" to ficha["backdropPath"], "runtime" to ficha["runtime"],
            "cast" to ficha["cast"], "director" to ficha["director"], "logoPath" to ficha["logoPath"], "country" to ficha["country"]))
    }

    private fun sinAcentos(s: String) = java.text.Normalizer.normalize(s.lowercase(), java.text.Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "").trim()

    // ── Plumbing ────────────────────────────────────────────────────────────────────────────────

    private fun clienteDe(ex: HttpExchange): JsonObject? {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: return null
        return clientes().firstOrNull { it["sessionToken"].asString == token }
    }

    private fun lista(c: JsonObject, nombre: String): JsonArray =
        c[nombre]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { c.add(nombre, it) }

    private fun parse(s: String): JsonObject = runCatching { JsonParser.parseString(s).asJsonObject }.getOrElse { JsonObject() }

    private fun obj(vararg campos: Pair<String, Any?>) = JsonObject().apply {
        campos.forEach { (k, v) ->
            when (v) {
                null -> add(k, JsonNull.INSTANCE)
                is JsonElement -> add(k, v)
                is String -> addProperty(k, v)
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                else -> add(k, gson.toJsonTree(v))
            }
        }
    }

    private fun problema(ex: HttpExchange, code: Int, tipo: String, titulo: String, vararg extra: Pair<String, Any?>) {
        val p = obj("type" to "https://panel/errors/$tipo", "title" to titulo, "status" to code, *extra)
        send(ex, code, "application/problem+json", gson.toJson(p).toByteArray())
    }

    private fun json(ex: HttpExchange, code: Int, body: JsonObject) =
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
        ex.close()
    }

    private object Consulta {
        fun de(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            java.net.URLDecoder.decode(it.substringBefore('='), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun b64(b: ByteArray) = Base64.getEncoder().encodeToString(b)

    private fun sha256Hex(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
