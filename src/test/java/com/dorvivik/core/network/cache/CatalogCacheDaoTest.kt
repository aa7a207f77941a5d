/*
 * Opens catalog_cache.db through the app's own module and checks two DAO write paths. The first is
 * the film replace, which derives title keys and years and feeds the change diary through
 * triggers. The second is the guide swap, in which a staging table replaces the live one.
 */
package com.dorvivik.core.network.cache

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** catalog_cache.db as the app opens it: the catalogue, its diary and the guide swap. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CatalogCacheDaoTest {
    private val db = CatalogCacheDatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext())
    private val dao = CatalogCacheDatabaseModule.provideDao(db)

    @After
    fun cerrar() = db.close()

    /**
     * Every test film sits in category "10" with genre Drama and an added time of 1000; only the
     * id and the name vary.
     */
    private fun pelicula(id: Int, nombre: String) = VodCacheEntity(
        id, nombre, null, null, "10", "mp4", "Drama", null, null, null, null, null, null, null, null, null, null, added = 1_000L,
    )

    @Test
    fun replacingFilmsKeysThemAndWritesTheDiary() = runBlocking {
        // The seed rows go through conClave() before the plain bulk insert.
        dao.insertVodBulk(listOf(pelicula(1, "Uno (2001)"), pelicula(2, "Dos")).map { it.conClave() })
        // The diary's last mark before the replace, used as the lower bound of the count below.
        val inicio = dao.ultimoDelDiario()
        dao.sustituirVod(
            borrar = listOf(2),
            cambiadas = listOf(VodListado(1, "11", "mkv", "Uno renombrada (2003)", null, 2_000L, "Drama")),
            nuevas = listOf(pelicula(3, "Tres (1999)")),
        )
        assertEquals(listOf(1, 3), dao.getAllVodIds().sorted())
        assertNull(dao.getVod(2))
        val uno = dao.getVod(1)!!
        // The changed row takes the new category, and its year is read from "(2003)" in the new
        // name.
        assertEquals("11" to 2003, uno.categoryId to uno.anioNombre)
        // The key is the name lowercased, with the bracketed year dropped.
        assertEquals("uno renombrada", uno.claveTitulo)
        // The new film was inserted without conClave() here, yet it still gets the year 1999 from
        // its name.
        assertEquals(1999, dao.getVod(3)!!.anioNombre)
        // The triggers note the removal, the change and the new film, once per id.
        assertEquals(3, dao.cuantosCambiaronEntre(DiarioDelCatalogo.PELICULAS, inicio, dao.ultimoDelDiario()))
    }

    @Test
    fun aNewGuideReplacesTheCurrentOne() = runBlocking {
        // An old programme ending at 100, long before the time 1000 used below.
        dao.insertEpgBulk(listOf(EpgProgrammeEntity(channelId = "a", title = "Viejo", description = null, category = null, startTimestamp = 0, endTimestamp = 100)))
        dao.insertEpgNuevaBulk(listOf(
            EpgProgrammeNuevaEntity(channelId = "a", title = "Ahora", description = null, category = null, startTimestamp = 900, endTimestamp = 1100),
            EpgProgrammeNuevaEntity(channelId = "a", title = "Luego", description = null, category = null, startTimestamp = 1100, endTimestamp = 1200),
        ))
        // Channel "a" is the only staged channel and it has programmes beyond 1000, so the count
        // is 1.
        assertEquals(1, dao.canalesConFuturoDeLaNueva(1000))
        dao.sustituirLaGuia()
        assertEquals("Ahora", dao.getCurrentProgramme("a", 1000)!!.title)
        assertEquals("Luego", dao.getNextProgramme("a", 1000)!!.title)
        // The window 1000 to 1150 overlaps both programmes; channel "b" has none and adds nothing.
        assertEquals(listOf("Ahora", "Luego"), dao.getProgramasEntre(listOf("a", "b"), 1000, 1150).map { it.title })
        // Two rows means the old programme is gone; the guide's last end is Luego's 1200.
        assertEquals(2 to 1200L, dao.getEpgCount() to dao.ultimoFinDeLaGuia())
        assertEquals(0, dao.programasFuturosDeLaNueva(0))
    }
}
