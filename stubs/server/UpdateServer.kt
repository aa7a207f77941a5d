// Stand-in for the update server: the signed update manifest (/manifest.json and /manifest.json.sig) and the
// APK it lists (/apk/{name}, with HTTP Range). The manifest is computed from stubs/data/actualizacion/version.json
// and the APK file beside it (its size and SHA-256); its .sig is an ES256 signature made with a key this
// stand-in creates when it starts, never one of the app's keys, so the app refuses the manifest.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.util.Base64
import javax.net.ssl.SSLContext

class UpdateServer(
    private val dir: File = File(StubServers.dataDir(), "actualizacion"),
    private val tls: SSLContext? = null,
) {
    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private var server: HttpServer? = null

    /** Requests served, newest last, for tests that count calls. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "${if (tls != null) "https" else "http"}://127.0.0.1:$port"

    fun start(port: Int = 0): UpdateServer {
        val address = InetSocketAddress(InetAddress.getLoopbackAddress(), port)
        val s = if (tls != null) HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
        else HttpServer.create(address, 0)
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

    private fun version(): JsonObject = JsonParser.parseString(File(dir, "version.json").readText()).asJsonObject

    /** The manifest as the app reads it: one channel, one APK for the flavour, its size and SHA-256. */
    fun manifest(): ByteArray {
        val v = version()
        val apk = File(dir, v["apk"].asString).readBytes()
        val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        val apkInfo = JsonObject().apply {
            addProperty("versionCode", v["versionCode"].asLong)
            addProperty("versionName", v["versionName"].asString)
            addProperty("url", "$baseUrl/apk/${v["apk"].asString}")
            addProperty("sha256", sha)
            addProperty("sizeBytes", apk.size.toLong())
        }
        val channel = JsonObject().apply {
            addProperty("latestVersionCode", v["versionCode"].asLong)
            addProperty("latestVersionName", v["versionName"].asString)
            addProperty("minSupportedVersionCode", v["minSupportedVersionCode"].asLong)
            addProperty("priority", v["priority"].asString)
            addProperty("releaseNotes", v["releaseNotes"].asString)
            add("apks", JsonObject().apply { add(v["flavor"].asString, apkInfo) })
        }
        return Gson().toJson(JsonObject().apply {
            addProperty("schemaVersion", 1)
            add("channels", JsonObject().apply { add(v["channel"].asString, channel) })
        }).toByteArray()
    }

    /** The .sig document the app expects (alg, the signing key's id, the signature), made with this stand-in's key. */
    fun signature(manifest: ByteArray): ByteArray {
        val sig = Signature.getInstance("SHA256withECDSA").apply { initSign(keys.private); update(manifest) }.sign()
        val keyId = MessageDigest.getInstance("SHA-256").digest(keys.public.encoded)
            .joinToString("") { "%02x".format(it) }.take(16)
        return Gson().toJson(JsonObject().apply {
            addProperty("alg", "ES256")
            addProperty("clave", keyId)
            addProperty("firma", Base64.getEncoder().encodeToString(sig))
        }).toByteArray()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        requests.add("${ex.requestMethod} $path")
        when {
            path == "/manifest.json" -> send(ex, 200, "application/json", manifest())
            path == "/manifest.json.sig" -> send(ex, 200, "application/json", signature(manifest()))
            path.startsWith("/apk/") -> apk(ex, File(dir, path.removePrefix("/apk/")))
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    /** Set by a test: a whole APK's body stops halfway until this counts down (at most 30 s), a download in progress. */
    @Volatile var aMitad: java.util.concurrent.CountDownLatch? = null

    private fun apk(ex: HttpExchange, file: File) {
        if (!file.isFile || file.parentFile.canonicalPath != dir.canonicalPath) {
            return send(ex, 404, "text/plain", "not found".toByteArray())
        }
        val bytes = file.readBytes()
        val from = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-").find(it)?.groupValues?.get(1)?.toLong() }
        aMitad?.takeIf { from == null }?.let { pausa ->
            ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            return ex.responseBody.use { it.write(bytes, 0, bytes.size / 2); it.flush(); pausa.await(30, java.util.concurrent.TimeUnit.SECONDS); it.write(bytes, bytes.size / 2, bytes.size - bytes.size / 2) }
        }
        if (from == null) return send(ex, 200, "application/vnd.android.package-archive", bytes)
        if (from >= bytes.size) return send(ex, 416, "text/plain", ByteArray(0))
        ex.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
        send(ex, 206, "application/vnd.android.package-archive", bytes.copyOfRange(from.toInt(), bytes.size))
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) } else ex.close()
    }
}
