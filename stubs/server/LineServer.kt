// Stand-in for the IPTV line server (an Xtream-style provider): player_api.php (login and the catalogue
// actions that the app's UpstreamApiService calls), xmltv.php (the full guide) and the stream URLs
// /live|movie|series/{user}/{password}/{id}.{ext}, served with HTTP Range. Every answer is computed from the
// request and from stubs/data/linea.json (accounts, categories, channels, films, one series, the guide's
// programmes, laid out from the current hour) and stubs/data/video.ts (the short MPEG-2 video every stream serves;
// .mp4 titles get stubs/data/video.mp4, ten minutes of H.264).
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import java.util.TimeZone

class LineServer(private val dir: File = StubServers.dataDir()) {
    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(File(dir, "linea.json").readText()).asJsonObject
    private val video: ByteArray = File(dir, "video.ts").readBytes()
    private val videoMp4: ByteArray = File(dir, "video.mp4").readBytes()
    private var server: HttpServer? = null

    /** Requests served, newest last ("GET /player_api.php?action=..."), for tests that count calls. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** The Range headers of the stream requests, newest last ("bytes=0-"). */
    val rangos: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** How long a stream request waits before it is answered (a line that stalls), for tests. */
    @Volatile var esperaMs = 0L

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** The first account of the data: the credentials that the panel stand-in hands out. */
    val username: String get() = cuentas().first()["username"].asString
    val password: String get() = cuentas().first()["password"].asString

    fun start(port: Int = 0): LineServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { ex.close() } }
        s.executor = java.util.concurrent.Executors.newCachedThreadPool()
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val q = query(ex.requestURI.rawQuery)
        requests.add("${ex.requestMethod} $path${ex.requestURI.rawQuery?.let { "?$it" } ?: ""}")
        when {
            path == "/player_api.php" -> playerApi(ex, q)
            path == "/xmltv.php" -> xmltv(ex, q)
            path.startsWith("/live/") || path.startsWith("/movie/") || path.startsWith("/series/") -> stream(ex, path)
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun cuentas(): List<JsonObject> = data["cuentas"].asJsonArray.map { it.asJsonObject }

    private fun cuenta(user: String?, pass: String?): JsonObject? =
        cuentas().firstOrNull { it["username"].asString == user && it["password"].asString == pass }

    private fun playerApi(ex: HttpExchange, q: Map<String, String>) {
        val cuenta = cuenta(q["username"], q["password"])
        if (cuenta == null) {
            // Wrong or missing credentials: the provider's own refusal.
            return json(ex, 401, JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) })
        }
        val cat = q["category_id"]
        when (q["action"]) {
            null -> json(ex, 200, login(cuenta, ex))
            "get_live_categories" -> json(ex, 200, categorias("directo"))
            "get_vod_categories" -> json(ex, 200, categorias("peliculas"))
            "get_series_categories" -> json(ex, 200, categorias("series"))
            "get_live_streams" -> json(ex, 200, canales(cat))
            "get_vod_streams" -> json(ex, 200, peliculas(cat))
            "get_series" -> json(ex, 200, series(cat))
            "get_vod_info" -> json(ex, 200, fichaDePelicula(q["vod_id"]?.toIntOrNull()) ?: JsonArray())
            "get_series_info" -> json(ex, 200, fichaDeSerie(q["series_id"]?.toIntOrNull()) ?: JsonArray())
            "get_short_epg" -> json(ex, 200, guiaCorta(q["stream_id"]?.toIntOrNull(), q["limit"]?.toIntOrNull() ?: 4))
            else -> json(ex, 200, JsonArray())
        }
    }

    private fun login(cuenta: JsonObject, ex: HttpExchange) = JsonObject().apply {
        add("user_info", JsonObject().apply {
            addProperty("username", cuenta["username"].asString)
            addProperty("auth", 1)
            addProperty("status", if (cuenta["exp_date"].asLong * 1000 > System.currentTimeMillis()) "Active" else "Expired")
            addProperty("exp_date", cuenta["exp_date"].asString)
            addProperty("max_connections", cuenta["max_connections"].asString)
            addProperty("active_cons", "0")
        })
        add("server_info", JsonObject().apply {
            addProperty("url", ex.localAddress.address.hostAddress)
            addProperty("port", ex.localAddress.port.toString())
            addProperty("server_protocol", "http")
            addProperty("timezone", "UTC")
            addProperty("timestamp_now", System.currentTimeMillis() / 1000)
        })
    }

    private fun seccion(nombre: String) = data[nombre].asJsonObject

    private fun categorias(nombre: String) = JsonArray().apply {
        seccion(nombre)["categorias"].asJsonArray.forEach { c ->
            add(JsonObject().apply {
                addProperty("category_id", c.asJsonObject["id"].asString)
                addProperty("category_name", c.asJsonObject["nombre"].asString)
                addProperty("parent_id", 0)
            })
        }
    }

    private fun titulos(nombre: String, clave: String, cat: String?) =
        seccion(nombre)[clave].asJsonArray.map { it.asJsonObject }
            .filter { cat == null || it["categoria"].asString == cat }

    private fun canales(cat: String?) = JsonArray().apply {
        titulos("directo", "canales", cat).forEachIndexed { i, c ->
            add(JsonObject().apply {
                addProperty("num", i + 1)
                addProperty("name", c["nombre"].asString)
                addProperty("stream_type", "live")
                addProperty("stream_id", c["id"].asInt)
                addProperty("stream_icon", "")
                addProperty("epg_channel_id", c["epg"].asString)
                addProperty("added", "1600000000")
                addProperty("category_id", c["categoria"].asString)
                addProperty("tv_archive", 0)
            })
        }
    }

    private fun peliculas(cat: String?) = JsonArray().apply {
        titulos("peliculas", "titulos", cat).forEachIndexed { i, p ->
            add(JsonObject().apply {
                addProperty("num", i + 1)
                addProperty("name", p["nombre"].asString)
                addProperty("stream_type", "movie")
                addProperty("stream_id", p["id"].asInt)
                addProperty("stream_icon", "")
                addProperty("rating", p["valoracion"].asString)
                addProperty("rating_5based", p["valoracion"].asDouble / 2)
                addProperty("added", p["anadida"].asString)
                addProperty("category_id", p["categoria"].asString)
                addProperty("container_extension", p["ext"].asString)
                addProperty("genre", p["genero"].asString)
            })
        }
    }

    private fun series(cat: String?) = JsonArray().apply {
        titulos("series", "titulos", cat).forEachIndexed { i, s ->
            add(JsonObject().apply {
                addProperty("num", i + 1)
                addProperty("name", s["nombre"].asString)
                addProperty("series_id", s["id"].asInt)
                addProperty("cover", "")
                addProperty("plot", s["trama"].asString)
                addProperty("cast", s["reparto"].asString)
                addProperty("director", s["director"].asString)
                addProperty("genre", s["genero"].asString)
                addProperty("releaseDate", s["fecha"].asString)
                addProperty("last_modified", s["modificada"].asString)
                addProperty("rating", s["valoracion"].asString)
                addProperty("rating_5based", s["valoracion"].asDouble / 2)
                add("backdrop_path", JsonArray())
                addProperty("category_id", s["categoria"].asString)
            })
        }
    }

    private fun duracion(segundos: Int) = "%02d:%02d:%02d".format(segundos / 3600, segundos / 60 % 60, segundos % 60)

    private fun fichaDePelicula(id: Int?): JsonObject? {
        val p = titulos("peliculas", "titulos", null).firstOrNull { it["id"].asInt == id } ?: return null
        return JsonObject().apply {
            add("info", JsonObject().apply {
                addProperty("name", p["nombre"].asString)
                addProperty("movie_image", "")
                add("backdrop_path", JsonArray())
                addProperty("genre", p["genero"].asString)
                addProperty("plot", p["trama"].asString)
                addProperty("cast", p["reparto"].asString)
                addProperty("director", p["director"].asString)
                addProperty("releasedate", p["fecha"].asString)
                addProperty("duration", duracion(p["segundos"].asInt))
                addProperty("duration_secs", p["segundos"].asInt)
                addProperty("rating", p["valoracion"].asString)
                addProperty("tmdb_id", p["tmdb"].asString)
            })
            add("movie_data", JsonObject().apply {
                addProperty("stream_id", p["id"].asInt)
                addProperty("name", p["nombre"].asString)
                addProperty("added", p["anadida"].asString)
                addProperty("category_id", p["categoria"].asString)
                addProperty("container_extension", p["ext"].asString)
            })
        }
    }

    private fun fichaDeSerie(id: Int?): JsonObject? {
        val s = titulos("series", "titulos", null).firstOrNull { it["id"].asInt == id } ?: return null
        val temporadas = s["temporadas"].asJsonObject
        return JsonObject().apply {
            add("info", JsonObject().apply {
                addProperty("name", s["nombre"].asString)
                addProperty("cover", "")
                addProperty("plot", s["trama"].asString)
                addProperty("cast", s["reparto"].asString)
                addProperty("director", s["director"].asString)
                addProperty("genre", s["genero"].asString)
                addProperty("releaseDate", s["fecha"].asString)
                addProperty("rating", s["valoracion"].asString)
                addProperty("rating_5based", s["valoracion"].asDouble / 2)
                add("backdrop_path", JsonArray())
                addProperty("last_modified", s["modificada"].asString)
            })
            add("seasons", JsonArray().apply {
                temporadas.entrySet().forEach { (n, caps) ->
                    add(JsonObject().apply {
                        addProperty("season_number", n.toInt())
                        addProperty("name", "Temporada $n")
                        addProperty("episode_count", caps.asJsonArray.size())
                    })
                }
            })
            add("episodes", JsonObject().apply {
                temporadas.entrySet().forEach { (n, caps) ->
                    add(n, JsonArray().apply {
                        caps.asJsonArray.forEachIndexed { i, c ->
                            val e = c.asJsonObject
                            add(JsonObject().apply {
                                addProperty("id", e["id"].asString)
                                addProperty("episode_num", i + 1)
                                addProperty("title", e["titulo"].asString)
                                addProperty("container_extension", e["ext"].asString)
                                addProperty("season", n.toInt())
                                addProperty("added", e["anadido"].asString)
                                add("info", JsonObject().apply {
                                    addProperty("name", e["titulo"].asString)
                                    addProperty("duration", duracion(e["segundos"].asInt))
                                    addProperty("duration_secs", e["segundos"].asInt)
                                })
                            })
                        }
                    })
                }
            })
        }
    }

    /** One guide entry: channel, title, description, category, start and stop in epoch seconds. */
    private class Programa(val canal: String, val titulo: String, val desc: String, val categoria: String, val inicio: Long, val fin: Long)

    /**
     * Each channel's programmes, repeated back to back from one hour before the current hour to a day
     * after it.
     */
    private fun programas(): List<Programa> {
        val ahora = System.currentTimeMillis() / 1000
        val desde = ahora - ahora % 3600 - 3600
        val hasta = desde + 26 * 3600
        val todos = ArrayList<Programa>()
        data["guia"].asJsonArray.forEach { g ->
            val canal = g.asJsonObject["canal"].asString
            val lista = g.asJsonObject["programas"].asJsonArray.map { it.asJsonObject }
            var t = desde
            var i = 0
            while (t < hasta) {
                val p = lista[i++ % lista.size]
                val fin = t + p["minutos"].asLong * 60
                todos += Programa(canal, p["titulo"].asString, p["desc"].asString, p["categoria"].asString, t, fin)
                t = fin
            }
        }
        return todos
    }

    private fun guiaCorta(streamId: Int?, limite: Int) = JsonObject().apply {
        val canal = titulos("directo", "canales", null).firstOrNull { it["id"].asInt == streamId }?.get("epg")?.asString
        val ahora = System.currentTimeMillis() / 1000
        val b64 = Base64.getEncoder()
        val fecha = formato("yyyy-MM-dd HH:mm:ss")
        add("epg_listings", JsonArray().apply {
            programas().filter { it.canal == canal && it.fin > ahora }.take(limite).forEachIndexed { i, p ->
                add(JsonObject().apply {
                    addProperty("id", "${streamId}_$i")
                    addProperty("epg_id", "1")
                    addProperty("title", b64.encodeToString(p.titulo.toByteArray()))
                    addProperty("lang", "es")
                    addProperty("start", fecha.format(p.inicio * 1000))
                    addProperty("end", fecha.format(p.fin * 1000))
                    addProperty("description", b64.encodeToString(p.desc.toByteArray()))
                    addProperty("channel_id", p.canal)
                    addProperty("start_timestamp", p.inicio)
                    addProperty("stop_timestamp", p.fin)
                })
            }
        })
    }

    private fun xmltv(ex: HttpExchange, q: Map<String, String>) {
        if (cuenta(q["username"], q["password"]) == null) return send(ex, 401, "text/plain", "auth".toByteArray())
        val f = formato("yyyyMMddHHmmss")
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n")
        titulos("directo", "canales", null).filter { it["epg"].asString.isNotEmpty() }.forEach {
            sb.append("<channel id=\"${xml(it["epg"].asString)}\"><display-name>${xml(it["nombre"].asString)}</display-name></channel>\n")
        }
        programas().forEach { p ->
            sb.append("<programme start=\"${f.format(p.inicio * 1000)} +0000\" stop=\"${f.format(p.fin * 1000)} +0000\" channel=\"${xml(p.canal)}\">")
                .append("<title>${xml(p.titulo)}</title><desc>${xml(p.desc)}</desc><category>${xml(p.categoria)}</category></programme>\n")
        }
        sb.append("</tv>\n")
        send(ex, 200, "application/xml", sb.toString().toByteArray())
    }

    /** /{live|movie|series}/{user}/{password}/{id}.{ext}: the short video, whole or the asked byte range. */
    private fun stream(ex: HttpExchange, path: String) {
        if (esperaMs > 0) Thread.sleep(esperaMs)
        val partes = path.trim('/').split('/')
        val id = partes.getOrNull(3)?.substringBefore('.')?.toIntOrNull()
        if (partes.size != 4 || cuenta(partes[1], partes[2]) == null) return send(ex, 403, "text/plain", "forbidden".toByteArray())
        val existe = when (partes[0]) {
            "live" -> titulos("directo", "canales", null).any { it["id"].asInt == id }
            "movie" -> titulos("peliculas", "titulos", null).any { it["id"].asInt == id }
            else -> titulos("series", "titulos", null).any { s ->
                s["temporadas"].asJsonObject.entrySet().any { (_, caps) -> caps.asJsonArray.any { it.asJsonObject["id"].asInt == id } }
            }
        }
        if (!existe) return send(ex, 404, "text/plain", "no such stream".toByteArray())
        val (video, tipo) = if (path.endsWith(".mp4")) videoMp4 to "video/mp4" else video to "video/mp2t"
        val total = video.size.toLong()
        val rango = ex.requestHeaders.getFirst("Range")
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        if (rango == null) return send(ex, 200, tipo, video)
        rangos.add(rango)
        // A list of ranges, or any value other than bytes=digits-digits with either side empty,
        // does not match and ends in 416 below, where RFC 7233 lets a server ignore such a Range
        // and answer 200 with the whole body.
        val m = Regex("bytes=(\\d*)-(\\d*)").matchEntire(rango.trim())
        val (desde, hasta) = when {
            m == null -> -1L to -1L
            m.groupValues[1].isEmpty() -> (total - (m.groupValues[2].toLongOrNull() ?: 0)).coerceAtLeast(0) to total - 1
            else -> m.groupValues[1].toLong() to (m.groupValues[2].toLongOrNull()?.coerceAtMost(total - 1) ?: (total - 1))
        }
        if (desde < 0 || desde >= total || hasta < desde) {
            ex.responseHeaders.add("Content-Range", "bytes */$total")
            return send(ex, 416, "text/plain", ByteArray(0))
        }
        ex.responseHeaders.add("Content-Range", "bytes $desde-$hasta/$total")
        send(ex, 206, tipo, video.copyOfRange(desde.toInt(), hasta.toInt() + 1))
    }

    private fun formato(patron: String) = SimpleDateFormat(patron, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun json(ex: HttpExchange, code: Int, body: Any) =
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.set("Content-Length", body.size.toString())
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
        }
        ex.close()
    }

    companion object {
        fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }
}
