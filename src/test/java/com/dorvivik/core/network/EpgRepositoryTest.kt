/*
 * Downloads the guide from a local line server through EpgRepository into a fresh catalog_cache.db
 * and checks the guide that is swapped in. A second test checks that without a login no request is
 * sent and the table stays empty.
 */
package com.dorvivik.core.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.LineServer

/** The guide: the line server's xmltv.php streamed into catalog_cache.db and swapped in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EpgRepositoryTest {
    private val linea = LineServer().start()
    private val db = CatalogCacheDatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext())
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val upstream = UpstreamRepository(okhttp3.OkHttpClient())
    private val epg = EpgRepository(dao, EpgXmltvParser(), upstream)

    @After
    fun cerrar() {
        db.close()
        linea.stop()
    }

    @Test
    fun theGuideIsDownloadedAndReplacesTheOldOne() = runBlocking {
        upstream.login(linea.username, linea.password, linea.baseUrl)
        // The progress callback is ignored.
        epg.fullSync { _, _ -> }
        // Now in seconds, the unit these DAO queries take; four channels still have programmes
        // after it.
        val ahora = System.currentTimeMillis() / 1000
        assertEquals(4, dao.canalesConFuturo(ahora))
        assertTrue(dao.getCurrentProgramme("noticias24.es", ahora)!!.title in setOf("Informativo", "El tiempo", "Debate"))
        // The staging table is empty once its rows have replaced the live guide.
        assertEquals(0, dao.programasFuturosDeLaNueva(0))
        // A guide that reaches far enough ahead is not downloaded again.
        val pedidas = linea.requests.count { it.contains("xmltv.php") }
        // Returns true yet sends no new xmltv.php request, as the counts before and after match.
        assertEquals(true, epg.renovarSiToca())
        assertEquals(pedidas, linea.requests.count { it.contains("xmltv.php") })
    }

    @Test
    fun withoutASessionTheOldGuideStays() = runBlocking {
        // No login was made, so there is no session to build a request from.
        epg.fullSync { _, _ -> }
        assertEquals(0, dao.getEpgCount())
        assertEquals(0, linea.requests.size)
    }
}
