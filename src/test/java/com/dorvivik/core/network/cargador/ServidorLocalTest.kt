/*
 * Plays a film from a local line server through Cargadores, which gives a loader for the URL and a
 * loopback URL that serves its bytes. The tests compare what that URL returns with the file read
 * straight from disk, both whole and by Range. They also check the status codes for the requests
 * it refuses. After each test the loader is released and the server is stopped.
 */
package com.dorvivik.core.network.cargador

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import stubs.LineServer
import stubs.StubServers

/** The playback byte server: Cargadores feeds a film from the line server by Range requests and serves it on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServidorLocalTest {
    private val linea = LineServer().start()
    /**
     * The same bytes the server serves, read directly from disk for comparison.
     */
    private val video = File(StubServers.dataDir(), "video.ts").readBytes()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val url = "${linea.baseUrl}/movie/${linea.username}/${linea.password}/1002.mkv"

    private val cargadores = run {
        // Two GB free on the cache's disk: room for the loader's window.
        ShadowStatFs.registerStats(context.cacheDir, 524_288, 524_288, 524_288)
        Cargadores(context, OkHttpClient())
    }
    /**
     * !! fails the test at construction if no loader is given for this URL.
     */
    private val cargador = cargadores.paraReproducir(url, 120_000L)!!

    @After
    fun cerrar() {
        cargadores.soltar(url)
        linea.stop()
    }

    /**
     * Only configures the connection; reading responseCode or the stream is what sends the
     * request.
     */
    private fun pedir(url: String, rango: String? = null, metodo: String = "GET") =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = metodo
            rango?.let { setRequestProperty("Range", it) }
        }

    @Test
    fun servesTheFilmWholeAndByRangeFromTheLineServer() {
        val local = cargadores.urlLocal(cargador, "mp4")
        val entero = pedir(local)
        assertEquals(200, entero.responseCode)
        assertArrayEquals(video, entero.inputStream.readBytes())

        val trozo = pedir(local, "bytes=40000-")
        assertEquals(206, trozo.responseCode)
        // For a 100000-byte file this reads "bytes 40000-99999/100000": from the requested start
        // to the last byte index.
        assertEquals("bytes 40000-${video.size - 1}/${video.size}", trozo.getHeaderField("Content-Range"))
        assertArrayEquals(video.copyOfRange(40000, video.size), trozo.inputStream.readBytes())
    }

    @Test
    fun refusesWhatItDoesNotServe() {
        val local = cargadores.urlLocal(cargador, null)
        assertEquals(405, pedir(local, metodo = "POST").responseCode)
        // The same port and clave, but with a different path segment before them, is refused with
        // 403.
        assertEquals(403, pedir(local.replaceAfterLast(':', "${URL(local).port}/000000000000000000000000/${cargador.clave}")).responseCode)
        // With the last path segment replaced there is no such loader, so the answer is 404.
        assertEquals(404, pedir(local.substringBeforeLast('/') + "/0000").responseCode)
        val fuera = pedir(local, "bytes=${video.size}-")
        assertEquals(416, fuera.responseCode)
        assertEquals("bytes */${video.size}", fuera.getHeaderField("Content-Range"))
    }
}
