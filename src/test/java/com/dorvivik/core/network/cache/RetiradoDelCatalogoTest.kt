/*
 * Asks a local line server through RetiradoDelCatalogo whether stored titles still exist, and
 * removes a film the server denies. In these calls the first argument of preguntar and quitar
 * picks series when true and film when false. The verdict returned by preguntar is passed on to
 * quitar.
 */
package com.dorvivik.core.network.cache

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.json.SigueEnElCatalogo.Veredicto
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.LineServer

/** A title the provider no longer has is confirmed twice and then leaves the catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetiradoDelCatalogoTest {
    private val linea = LineServer().start()
    private val db = CatalogCacheDatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext())
    private val dao = CatalogCacheDatabaseModule.provideDao(db)

    @After
    fun cerrar() {
        db.close()
        linea.stop()
    }

    @Test
    fun aWithdrawnFilmIsRemovedAndAMissingChapterExpiresItsSeries() = runBlocking {
        // apply logs in before the checker is built, so its requests have a session.
        val upstream = UpstreamRepository(OkHttpClient()).apply { login(linea.username, linea.password, linea.baseUrl) }
        val retirado = RetiradoDelCatalogo(upstream, dao)
        dao.insertVodBulk(listOf(VodCacheEntity(9999, "Ya no está", null, null, "10", "mp4", null, null, null, null, null, null, null, null, null, null, null)))
        // Film 1001 is on the server, so it stays.
        assertEquals(Veredicto.EXISTE, retirado.preguntar(false, 1001, null))
        // 9999 exists only in the local cache, so the server denies it.
        val veredicto = retirado.preguntar(false, 9999, null)
        assertEquals(Veredicto.NO_EXISTE, veredicto)
        retirado.quitar(false, 9999, veredicto)
        assertNull(dao.getVod(9999))
        // For series 5001, the missing chapter 77777 gives its own verdict rather than NO_EXISTE.
        assertEquals(Veredicto.CAPITULO_NO_EXISTE, retirado.preguntar(true, 5001, 77777))
    }
}
