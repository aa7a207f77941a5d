// Stand-in for open-meteo's forecast (/v1/forecast) and geocoding (/v1/search) APIs, both on one loopback
// server. Places come from stubs/data/ciudades.json (name, coordinates, region, country, monthly mean
// temperatures, usual weather code, wind); the forecast is computed from the asked coordinates and the
// current time: the nearest place's climate, the hour of the day, and sunrise and sunset by the solar
// declination.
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
import java.text.Normalizer
import java.time.Instant
import java.time.ZoneOffset
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

class OpenMeteoServer(dir: File = StubServers.dataDir()) {
    private val gson = Gson()
    private val ciudades = JsonParser.parseString(File(dir, "ciudades.json").readText()).asJsonArray.map { it.asJsonObject }
    private var server: HttpServer? = null

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): OpenMeteoServer {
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
        val q = LineServer.query(ex.requestURI.rawQuery)
        when (ex.requestURI.path) {
            "/v1/search" -> buscar(ex, q)
            "/v1/forecast" -> prevision(ex, q)
            else -> json(ex, 404, error("Not found"))
        }
    }

    private fun error(motivo: String) = JsonObject().apply { addProperty("error", true); addProperty("reason", motivo) }

    private fun sinAcentos(s: String) =
        Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().trim()

    private fun buscar(ex: HttpExchange, q: Map<String, String>) {
        val nombre = q["name"]?.let(::sinAcentos) ?: return json(ex, 400, error("Parameter 'name' is missing"))
        val cuantos = q["count"]?.toIntOrNull()?.coerceIn(1, 100) ?: 10
        val hallados = ciudades.filter { sinAcentos(it["name"].asString).startsWith(nombre) }.take(cuantos)
        json(ex, 200, JsonObject().apply {
            // Like the real service, no "results" key at all when nothing matches.
            if (hallados.isNotEmpty()) add("results", JsonArray().apply {
                hallados.forEachIndexed { i, c ->
                    add(JsonObject().apply {
                        // The id is the match's place in this answer, counted from 1, where the
                        // real service gives each place a fixed id of its own.
                        addProperty("id", i + 1)
                        for (k in listOf("name", "latitude", "longitude", "admin1", "country")) add(k, c[k])
                    })
                }
            })
            addProperty("generationtime_ms", 0.1)
        })
    }

    private fun prevision(ex: HttpExchange, q: Map<String, String>) {
        val lat = q["latitude"]?.toDoubleOrNull()
        val lon = q["longitude"]?.toDoubleOrNull()
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0) {
            return json(ex, 400, error("Latitude and longitude must be valid coordinates"))
        }
        val cerca = ciudades.minBy { (it["latitude"].asDouble - lat).let { d -> d * d } + (it["longitude"].asDouble - lon).let { d -> d * d } }
        val ahora = Instant.now()
        val utc = ahora.atZone(ZoneOffset.UTC)
        val dia = utc.toLocalDate()
        val medianoche = dia.atStartOfDay(ZoneOffset.UTC).toEpochSecond()
        // Sunrise and sunset from the solar declination and the hour angle at the horizon.
        val declinacion = -23.44 * PI / 180 * cos(2 * PI / 365 * (dia.dayOfYear + 10))
        val coseno = (-tan(lat * PI / 180) * tan(declinacion)).coerceIn(-1.0, 1.0)
        val semiDiaMin = acos(coseno) * 180 / PI * 4
        val mediodiaMin = 720 - 4 * lon
        val salida = medianoche + ((mediodiaMin - semiDiaMin) * 60).toLong()
        val puesta = medianoche + ((mediodiaMin + semiDiaMin) * 60).toLong()
        val segundos = ahora.epochSecond
        val esDeDia = segundos in salida until puesta
        // Month mean of the nearest place, warmest at 15:00 local solar time, coldest at 03:00.
        val horaSolar = ((segundos - medianoche) / 3600.0 + lon / 15 + 24) % 24
        val media = cerca["temperaturas"].asJsonArray[dia.monthValue - 1].asDouble
        val temperatura = ((media + 5 * sin((horaSolar - 9) / 24 * 2 * PI)) * 10).roundToInt() / 10.0
        // No current_units or daily_units objects are sent, unlike the real API.
        json(ex, 200, JsonObject().apply {
            addProperty("latitude", lat)
            addProperty("longitude", lon)
            // The zone is always GMT and all times are Unix seconds, whatever timezone,
            // timeformat, current or daily the request asks for; the real API honours those
            // parameters and by default gives ISO 8601 times.
            addProperty("timezone", "GMT")
            add("current", JsonObject().apply {
                addProperty("time", segundos - segundos % 900)
                addProperty("interval", 900)
                addProperty("temperature_2m", temperatura)
                addProperty("weather_code", cerca["codigo"].asInt)
                addProperty("is_day", if (esDeDia) 1 else 0)
                addProperty("wind_speed_10m", cerca["viento"].asDouble)
            })
            add("daily", JsonObject().apply {
                // Only today is given, where the real API gives seven days unless asked for
                // another number.
                add("time", JsonArray().apply { add(medianoche) })
                add("sunrise", JsonArray().apply { add(salida) })
                add("sunset", JsonArray().apply { add(puesta) })
            })
        })
    }

    private fun json(ex: HttpExchange, code: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        ex.close()
    }
}
