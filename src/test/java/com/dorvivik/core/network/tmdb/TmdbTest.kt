package com.dorvivik.core.network.tmdb

import app.devicekey.SecureStore
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.tmdb.ReglasDeLaFuenteDeTmdb.Fuente
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** TMDB through the panel's proxy: a film's logo, backdrop and credits land in the catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TmdbTest {

    @Test
    fun aFilmGetsItsLogoBackdropAndCreditsFromThePanel() = runBlocking {
        CuentaDePrueba.activada()
        CuentaDePrueba.tunelArriba()
        val context = CuentaDePrueba.context
        val db = CatalogCacheDatabaseModule.provideDatabase(context)
        val dao = CatalogCacheDatabaseModule.provideDao(db)
        dao.insertVodBulk(listOf(VodCacheEntity(1001, "El faro del norte (2021)", null, null, "10", "mp4", "Drama", null, null, null,
            "2021-03-12", null, 6120, null, null, null, null)))
        val fuente = FuenteDeTmdb(context, SecureStore(context), BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), Gson()))

        val (logo, fondo) = LogoYFondoDeTmdb(dao, TmdbService(fuente)).dePelicula(1001, "El faro del norte (2021)")
        assertEquals("https://image.tmdb.org/t/p/w1280/logos/faro-del-norte.png", logo)
        assertEquals("https://image.tmdb.org/t/p/w1280/fondos/faro-del-norte.jpg", fondo)
        val fila = dao.getVod(1001)!!
        assertEquals(listOf("910001", "Ana Ruiz, Pablo Gil", "Marta León"), listOf(fila.tmdbId, fila.tmdbCast, fila.tmdbDirector))
        db.close()
    }

    @Test
    fun aPanelWithoutTheProxyIsOurServiceForADayAndNothingIsAsked() = runBlocking {
        val pedidas = ArrayList<String>()
        var guardado: String? = null
        val estado = EstadoDeTmdb(
            estadoGuardado = { guardado }, guardarEstado = { guardado = it }, urlDelPanel = { "https://panel/p" },
            nube = { url -> pedidas += url; RespuestaHttp(404, null, null) }, alCambiarEstado = {}, ahoraMs = { 1_000L },
        )
        assertEquals(Fuente.DORVIVIK, estado.actual().fuente)
        assertEquals(null, estado.pedir("/movie/1"))
        assertEquals(listOf("https://panel/p/tmdb/fuente"), pedidas)
        assertEquals("dorvivik|${1_000L + ReglasDeLaFuenteDeTmdb.REVISAR_PANEL_VIEJO_MS}|true", guardado)
        assertFalse(estado.actual().fuente == Fuente.PANEL)
    }
}
