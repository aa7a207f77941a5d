package com.dorvivik.core.network.cargador

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import stubs.LineServer

/** The playback byte server: a loader fed from the line server by Range requests, served on loopback. */
class ServidorLocalTest {
    private val linea = LineServer().start()
    private val video = File(LineServer.dataDir(), "video.ts").readBytes()
    private lateinit var cargador: Cargador
    private lateinit var servidor: ServidorLocal

    @Before
    fun abrir() {
        val url = "${linea.baseUrl}/movie/${linea.username}/${linea.password}/1001.mp4"
        val ventana = VentanaDelCargador.calcular(4_000L * VentanaDelCargador.MB, 2_000L * VentanaDelCargador.MB, null, null)
        cargador = Cargador(
            clave = "1001",
            remoto = FuenteRemotaHttp(OkHttpClient(), url),
            almacen = AlmacenDeTrozos(Files.createTempDirectory("trozos").toFile(), tamanoTrozo = 16 * 1024),
            ventana = ventana,
            alSuceso = {},
            fiable = false,
            alBajar = {},
        )
        cargador.reproducir(ventana)
        servidor = ServidorLocal { clave -> cargador.takeIf { it.clave == clave } }
    }

    @After
    fun cerrar() {
        servidor.parar()
        cargador.cerrar()
        linea.stop()
    }

    private fun pedir(url: String, rango: String? = null, metodo: String = "GET") =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = metodo
            rango?.let { setRequestProperty("Range", it) }
        }

    @Test
    fun servesTheTitleWholeAndByRangeFromTheLineServer() {
        val url = servidor.url(cargador.clave, "mp4")
        val entero = pedir(url)
        assertEquals(200, entero.responseCode)
        assertArrayEquals(video, entero.inputStream.readBytes())

        val trozo = pedir(url, "bytes=40000-")
        assertEquals(206, trozo.responseCode)
        assertEquals("bytes 40000-${video.size - 1}/${video.size}", trozo.getHeaderField("Content-Range"))
        assertArrayEquals(video.copyOfRange(40000, video.size), trozo.inputStream.readBytes())
    }

    @Test
    fun refusesWhatItDoesNotServe() {
        val url = servidor.url(cargador.clave, null)
        assertEquals(405, pedir(url, metodo = "POST").responseCode)
        assertEquals(403, pedir(url.replaceAfterLast(':', "${servidor.puerto}/000000000000000000000000/${cargador.clave}")).responseCode)
        assertEquals(404, pedir(url.substringBeforeLast('/') + "/0000").responseCode)
        val fuera = pedir(url, "bytes=${video.size}-")
        assertEquals(416, fuera.responseCode)
        assertEquals("bytes */${video.size}", fuera.getHeaderField("Content-Range"))
    }
}
