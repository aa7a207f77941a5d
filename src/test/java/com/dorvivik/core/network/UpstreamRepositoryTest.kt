package com.dorvivik.core.network

import android.app.Application
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.LineServer

/** The IPTV line: login and the catalogue reads through UpstreamRepository, against the line-server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpstreamRepositoryTest {
    private val linea = LineServer().start()
    private val cliente = OkHttpClient()
    private val repo = UpstreamRepository(cliente)

    @After
    fun parar() = linea.stop()

    @Test
    fun logsInAndReadsTheCatalogue() = runBlocking {
        assertTrue(repo.login(linea.username, linea.password, linea.baseUrl).isSuccess)
        assertEquals(listOf("Noticias", "Deportes", "Infantil"), repo.getLiveCategories().map { it.categoryName })
        assertEquals(listOf(101, 102), repo.getLiveStreams("1").map { it.streamId })
        assertEquals(3, repo.abrirPeliculas().use { it.siguientes(10) }.size)
        assertEquals("mkv", repo.getVodInfo(1002).movieData?.containerExtension)
        val serie = repo.getSeriesInfo(5001)
        assertEquals(listOf("1", "2"), serie.episodes!!.keys.toList())
        // Titles come base64-encoded and are read decoded.
        assertTrue(repo.getShortEpg(101).epgListings!!.first().title in setOf("Informativo", "El tiempo", "Debate"))
        // A title the provider no longer has comes back raw, as the provider says it.
        assertEquals(200 to "[]", repo.fichaEnBruto(false, 9999))
        val url = repo.getVodStreamUrl(1001, "mp4")
        assertEquals(206, cliente.newCall(Request.Builder().url(url).header("Range", "bytes=0-9").build()).execute().use { it.code })
    }

    @Test
    fun aRefusedLoginKeepsTheSessionItHad() = runBlocking {
        assertFalse(repo.proveedorResponde())
        assertTrue(repo.login(linea.username, "mala", linea.baseUrl).isFailure)
        assertFalse(repo.hasSession)
        assertTrue(runCatching { repo.getLiveCategories() }.exceptionOrNull() is IllegalStateException)
        repo.login(linea.username, linea.password, linea.baseUrl)
        assertTrue(repo.login(linea.username, "mala", linea.baseUrl).isFailure)
        assertEquals(linea.password, repo.currentCredentials?.password)
        assertTrue(repo.proveedorResponde())
    }
}
