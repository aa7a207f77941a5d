/*
 * Runs EpgSyncer's syncFlow against a local LineServer, with a real cache database,
 * UpstreamRepository and SecureStore, and reads the result from the telemetry queue. Each test
 * instance builds its own fields. The init block points Telemetry.sink at the queue and raises the
 * foreground flag. cerrar resets both shared globals and closes the database and the server.
 */
package com.dorvivik.app

import androidx.test.core.app.ApplicationProvider
import app.devicekey.SecureStore
import app.devicekey.UpstreamConfigLoader
import app.retry.FlowWaiter
import app.telemetry.EventQueue
import app.telemetry.Telemetry
import com.dorvivik.core.network.EpgRepository
import com.dorvivik.core.network.EpgXmltvParser
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.LineServer

/** The guide's background sync (EpgSyncer.syncFlow) against the line-server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EpgSyncerTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * start() returns the running server, whose port and credentials the stored config points to.
     */
    private val linea = LineServer().start()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val upstream = UpstreamRepository(OkHttpClient())
    private val store = SecureStore(context)
    private val queue = EventQueue(context, Gson())
    /**
     * The syncer shares dao and upstream with the repository, so the test can inspect what the
     * sync left in them.
     */
    private val syncer = EpgSyncer(EpgRepository(dao, EpgXmltvParser(), upstream), dao, UpstreamConfigLoader(store, Gson()), upstream)

    init {
        Telemetry.sink = queue
        // The sync runs only while the app is in the foreground.
        FlowWaiter.stateFlag.value = true
    }

    @After fun cerrar() {
        // Telemetry.sink and FlowWaiter.stateFlag are global, so they are reset after each test.
        Telemetry.sink = null
        FlowWaiter.stateFlag.value = false
        db.close()
        linea.stop()
    }

    /**
     * The newest of the first 50 stored events whose name starts with guia:estado:; throws
     * NoSuchElementException if there is none.
     */
    private fun estadoDeLaGuia() = queue.readStored(50).map { it.fields["name"] }.filterIsInstance<String>().last { it.startsWith("guia:estado:") }

    @Test fun theFirstLoadSignsInWithTheStoredLineDownloadsTheGuideAndSendsItsAgeAndCoverage() = runBlocking {
        store.putString(
            "service_config",
            """{"clientId":"c","upstreamScheme":"http","upstreamHost":"127.0.0.1","upstreamPort":${linea.port},"upstreamUsername":"${linea.username}","upstreamPassword":"${linea.password}"}""",
        )
        syncer.syncFlow.load()
        assertEquals(linea.username, upstream.currentCredentials?.username)
        // Guide rows ending after the current epoch second.
        assertTrue(dao.countFutureEpg(System.currentTimeMillis() / 1000) > 0)
        // Just downloaded: 0 hours old; the coverage counts the guide's channels with a programme on now.
        val conGuia = dao.canalesConGuia()
        val conAhora = dao.canalesConProgramaAhora(System.currentTimeMillis() / 1000)
        // Integer division: 4 channels airing now out of 5 gives "cobertura=80%:4/5".
        assertEquals("guia:estado:edad=0h:cobertura=${conAhora * 100 / conGuia}%:$conAhora/$conGuia", estadoDeLaGuia())
    }

    @Test fun withNoStoredLineTheSessionStaysEmptyAndTheGuideReadsAsNeverDownloaded() = runBlocking {
        syncer.syncFlow.load()
        assertNull(upstream.currentCredentials)
        // With no line there is no download: the age reads -1h and the coverage 0/0.
        assertEquals("guia:estado:edad=-1h:cobertura=0%:0/0", estadoDeLaGuia())
    }
}
