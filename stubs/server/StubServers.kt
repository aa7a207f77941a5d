// The one entry point that starts every stand-in of stubs/server on loopback: main() for the README's command
// (each on its fixed port, printed with the settings that point the app at it), start() for tests (each on a
// free port, in-process). A new stand-in is one more line in the list below. HTTPS stand-ins share tls(), built
// from stubs/server/stubs.p12, a self-signed certificate for localhost and 127.0.0.1 made with keytool, which
// runs and tests trust through -Djavax.net.ssl.trustStore=stubs/server/stubs.p12
// (-Djavax.net.ssl.trustStorePassword=stubspass).
package stubs

import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServers {

    /** A stand-in that is running: its base URL, the server object (for tests) and how to stop it. */
    class Running(val name: String, val url: String, val server: Any, val stop: () -> Unit)

    /** Every stand-in: its name, its port for the README's command, and how to start it on a port (0: any free port). */
    val all: List<Triple<String, Int, (Int) -> Running>> = listOf(
        Triple("central", 8443) { p -> CentralServer().start(p).let { Running("central", it.baseUrl, it, it::stop) } },
        Triple("panel", 8444) { p -> PanelServer().start(p).let { Running("panel", it.baseUrl, it, it::stop) } },
        Triple("line", 8080) { p -> LineServer().start(p).let { Running("line", it.baseUrl, it, it::stop) } },
        Triple("openmeteo", 8085) { p -> OpenMeteoServer().start(p).let { Running("openmeteo", it.baseUrl, it, it::stop) } },
        Triple("logs", 8086) { p -> LogIngestServer().start(p).let { Running("logs", it.baseUrl, it, it::stop) } },
        Triple("update", 8445) { p -> UpdateServer(tls = tls()).start(p).let { Running("update", it.baseUrl, it, it::stop) } },
    )

    /** Starts every stand-in, on free ports unless [fixedPorts]; the map goes by name. */
    fun start(fixedPorts: Boolean = false): Map<String, Running> =
        all.associate { (name, port, starter) -> name to starter(if (fixedPorts) port else 0) }

    fun stop(running: Map<String, Running>) = running.values.forEach { it.stop() }

    /** The stand-ins' data folder: stubs/data, or the system property stubs.data. */
    fun dataDir() = File(System.getProperty("stubs.data") ?: "stubs/data")

    private var contexto: SSLContext? = null

    /** The TLS context of the HTTPS stand-ins, with the certificate of stubs/server/stubs.p12. */
    @Synchronized
    fun tls(): SSLContext = contexto ?: run {
        val clave = "stubspass".toCharArray()
        val almacen = KeyStore.getInstance("PKCS12").apply {
            File(System.getProperty("stubs.keystore") ?: "stubs/server/stubs.p12").inputStream().use { load(it, clave) }
        }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(almacen, clave) }
        SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }.also { contexto = it }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val running = start(fixedPorts = true)
        running.values.forEach { println("${it.name}: ${it.url}") }
        println("central.host=${(running["central"]?.server as? CentralServer)?.host}")
        running["openmeteo"]?.let { println("openmeteo.forecast.url=${it.url} openmeteo.geocoding.url=${it.url}") }
        running["logs"]?.let { println("logs.url=${it.url}") }
        println("Ctrl-C stops them.")
        Thread.currentThread().join()
    }
}
