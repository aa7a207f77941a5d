/*
 * Builds EstadoDeTmdb with lambdas for storage, panel URL, HTTP and clock, so the test sees every
 * URL requested and the exact state string saved. The clock is fixed at 1000 ms, which makes the
 * saved check time predictable.
 */
package com.dorvivik.core.network.tmdb

import com.dorvivik.core.network.tmdb.ReglasDeLaFuenteDeTmdb.Fuente
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** TMDB's source: a panel without the proxy (logo, backdrop and credits through it: BackgroundJobsFromTheHomeTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TmdbTest {

    @Test
    fun aPanelWithoutTheProxyIsOurServiceForADayAndNothingIsAsked() = runBlocking {
        val pedidas = ArrayList<String>()
        var guardado: String? = null
        val estado = EstadoDeTmdb(
            estadoGuardado = { guardado }, guardarEstado = { guardado = it }, urlDelPanel = { "https://panel/p" },
            nube = { url -> pedidas += url; RespuestaHttp(404, null, null) }, alCambiarEstado = {}, ahoraMs = { 1_000L },
        )
        assertEquals(Fuente.DORVIVIK, estado.actual().fuente)
        // With the source DORVIVIK, pedir returns null. The only request made is the panel's
        // /tmdb/fuente probe, and it gets a 404.
        assertEquals(null, estado.pedir("/movie/1"))
        assertEquals(listOf("https://panel/p/tmdb/fuente"), pedidas)
        // State is saved as three fields split by bars: the source, then the time of the next
        // panel check (1000 plus REVISAR_PANEL_VIEJO_MS), then a flag.
        assertEquals("dorvivik|${1_000L + ReglasDeLaFuenteDeTmdb.REVISAR_PANEL_VIEJO_MS}|true", guardado)
        assertFalse(estado.actual().fuente == Fuente.PANEL)
    }
}
