/*
 * Checks the catalogue sync's rules with real Room databases and a line server started afresh for
 * every test, since JUnit builds a new instance of the class for each test method. Each instance
 * wires a BackgroundSyncManager to the same DAOs that the tests then seed and read, so a test
 * fills the databases, runs one sync or classification step and checks what was stored. The guide
 * preload is replaced by an object that records the sites it is asked for. The shared static sync
 * state is reset on construction, and after each test the throttle and the cancel flag that
 * stopping the server can trip are cleared.
 */
package com.dorvivik.core.network

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.classification.CompletionState
import app.classification.SyncManager
import app.backoff.ThrottleConfig
import app.dranebex.DraneBexRequest
import app.dranebex.EpgGuideStore
import app.settings2.UserSettingsRepository
import app.vpn.BooleanControl
import com.dorvivik.core.network.cache.BackgroundCatalogCacher
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.ContinueListEntity
import com.dorvivik.core.network.cache.FichasQueFallan
import com.dorvivik.core.network.cache.LiveStreamEntity
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.cache.VodCacheEntity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubs.LineServer

/** The catalogue sync's rules against the line-server stand-in (the sync itself runs from the start: InitialLoadFromStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackgroundSyncManagerTest {
    /**
     * Started as the instance is built, so every test below, including those that stop it, gets
     * its own running server and request log.
     */
    private val linea = LineServer().start()
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val db = CatalogCacheDatabaseModule.provideDatabase(contexto)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val usuario = UserDataDatabaseModule.provideUserDataDatabase(contexto)
    private val historial = UserDataDatabaseModule.provideWatchHistoryDao(usuario)
    private val lista = UserDataDatabaseModule.provideContinueListDao(usuario)
    private val upstream = UpstreamRepository(OkHttpClient())
    /**
     * Collects every site list the sync hands to the guide preload; the object below reports the
     * whole list as loaded by returning its size.
     */
    private val precargadas = ArrayList<DraneBexRequest>()
    private val clasificacion = ClasificacionDelCatalogo(dao, contexto)
    private val sync = BackgroundSyncManager(
        upstream, dao, EpgRepository(dao, EpgXmltvParser(), upstream), UserSettingsRepository(contexto),
        clasificacion, RecientesDelCatalogo(dao),
        object : EpgGuideStore {
            override suspend fun precargar(sitios: List<DraneBexRequest>): Int { precargadas += sitios; return sitios.size }
        },
        SeriesConNovedades(contexto, upstream, dao, historial, lista), contexto, historial, lista, MemoriaDeCopias(contexto, Gson()),
    )

    /**
     * Kotlin runs this after the field initialisers above, so the static SyncManager state is back
     * to pending and not cancelled before any test body runs, whatever an earlier test left
     * behind.
     */
    init {
        SyncManager.state.value = CompletionState.PENDIENTE
        SyncManager.cancelled = false
    }

    @After
    fun cerrar() {
        db.close()
        usuario.close()
        linea.stop()
        // The stopped line engages the app's static provider throttle and the background comparison's flag: put them back.
        ThrottleConfig.apiThrottle.clearExpired(Long.MAX_VALUE)
        SyncManager.cancelled = false
    }

    @Test
    fun aProviderThatSuddenlyServesFewChannelsDoesNotEmptyTheStoredOnes() = runBlocking {
        // Ids 9001 to 9150 in category "1"; none is among the five the server serves, since the
        // total below is exactly 150 plus 5.
        dao.insertLiveStreams((1..150).map { LiveStreamEntity(9000 + it, "Canal $it", null, "1", null) })
        // The lambda gives the sync the server's credentials and address when it asks for them.
        sync.syncAll { Triple(linea.username, linea.password, linea.baseUrl) }
        // 150 of 150 would leave: more than the prune allows, so the stored channels stay beside the 5 served.
        assertEquals(155, dao.getLiveStreamCount())
    }

    @Test
    fun theDetailsOfACategoryAreFetchedInTheBackground() = runBlocking {
        // The cacher built below uses this session for its detail requests.
        upstream.login(linea.username, linea.password, linea.baseUrl)
        // A film that the list brought without its genre waits for its detail.
        dao.insertVodBulk(listOf(VodCacheEntity(1001, "Sin ficha", null, null, "10", "mp4", null, null, null, null, null, null, null, null, null, null, null)))
        val cacher = BackgroundCatalogCacher(upstream, dao, Gson(), BooleanControl(), clasificacion, FichasQueFallan(contexto))
        // join waits for the background job, so the checks read the finished result.
        cacher.prioritizeCategory("10", "Estrenos").join()
        assertEquals(0, dao.getUncachedVodByCategory("10").size)
        assertTrue(dao.getVod(1001)!!.plot!!.isNotBlank())
    }

    @Test
    fun aStartWithoutTheProviderEntersWithWhatIsSavedOrFails() = runBlocking {
        // A wrong password against a stopped server, so the provider can never be reached here.
        val mala = { Triple(linea.username, "mala", linea.baseUrl) }
        linea.stop()
        // With an empty catalogue there is nothing to fall back on, so the start fails.
        assertEquals(BackgroundSyncManager.InicioDelCatalogo.MAL, sync.compararAlIniciarOEntrarConLoGuardado(mala))
        dao.insertVodBulk(listOf(VodCacheEntity(9999, "Guardada", null, null, "10", "mp4", null, null, null, null, null, null, null, null, null, null, null)))
        // One stored film is enough to enter with what is saved, and the count below shows the
        // failed comparison deleted nothing.
        assertEquals(BackgroundSyncManager.InicioDelCatalogo.CON_LO_GUARDADO, sync.compararAlIniciarOEntrarConLoGuardado(mala))
        assertEquals(1, dao.getVodCount())
    }

    @Test
    fun aFilmChangedAfterAFullPassIsClassifiedByChangesWhenTwoGenresHaveARow() = runBlocking {
        // Ten Drama and ten Comedia films: both genres have a row, so the saved threshold holds two.
        dao.insertVodBulk((1..20).map { VodCacheEntity(7000 + it, "Película $it", null, null, "10", "mp4", if (it <= 10) "Drama" else "Comedia", null, null, null, null, null, null, null, null, null, null) })
        // The first pass over all twenty films records the threshold; the second pass, after one
        // release date changes, is the one whose log line is read.
        clasificacion.alDia("sincronizacion")
        dao.updateVodDetail(7001, null, null, releaseDate = "2001-05-01")
        clasificacion.alDia("sincronizacion")
        // The threshold is unchanged, so the pass stays by changes instead of falling back to a full one (":umbral").
        val ultima = ShadowLog.getLogsForTag("Clasificacion").last().msg
        // The log line doubles as the assertion message, so a failure shows which kind of pass
        // ran.
        assertTrue(ultima, ultima.contains("por cambios"))
    }

    @Test
    fun aFilmTheUserOnlyHidFromTheContinueListIsNotRecordedAsRetired() = runBlocking {
        dao.insertVodBulk(listOf(9998, 9999).map { VodCacheEntity(it, "Retirada $it", null, null, "10", "mp4", null, null, null, null, null, null, null, null, null, null, null) })
        // Both films are in the cache; they differ only in their continue-list state.
        lista.upsert(ContinueListEntity("9998", "vod", "saved"))
        lista.upsert(ContinueListEntity("9999", "vod", "hidden"))
        sync.syncAll { Triple(linea.username, linea.password, linea.baseUrl) }
        // Both leave the provider's list; only the saved one was the client's.
        val memoria = MemoriaDeCopias(contexto, Gson())
        assertNotNull(memoria.retirado("vod", 9998))
        assertNull(memoria.retirado("vod", 9999))
    }
}
