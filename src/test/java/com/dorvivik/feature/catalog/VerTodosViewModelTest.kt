/*
 * Seeds twelve films into one Drama row, builds CatalogIndexRepository over the catalogue cache,
 * and drives VerTodosViewModel through iniciar, ordenar and mover. Results are read from ui,
 * cabecera and enfocado. esperar idles the main looper while it polls, so loading can finish
 * before the asserts.
 */
package com.dorvivik.feature.catalog

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.catalog.CatalogFilter
import app.catalog.CatalogIndexRepository
import catalog.NavigationKey
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.cache.VodCacheEntity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** «Ver todos» of one catalogue row, on the index built from catalog_cache.db. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VerTodosViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val userDb = UserDataDatabaseModule.provideUserDataDatabase(context)

    @After
    fun cerrar() { db.close(); userDb.close() }

    private fun esperar(hasta: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (hasta()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun theGridListsTheRowInTheChosenOrderAndMovesInNineColumnSteps() {
        runBlocking {
            // Titles run backwards to the ids: id 1 gets 'a'+11, which is 'l', and id 12 gets 'a'.
            // added grows with id (id × 1000), so newest-first and alphabetical orders both put 12
            // first.
            dao.insertVodBulk((1..12).map { id ->
                VodCacheEntity(id, "Título ${'a' + (12 - id)}", null, null, "1", "mp4", "Drama", null, null, null, null, null, null,
                    (id % 5).toString(), null, "https://img/$id.jpg", null, added = id * 1000L, seccion = "GENEROS", generosClas = "|Drama|")
            })
        }
        val indice = CatalogIndexRepository(dao, RecientesDelCatalogo(dao), UserDataDatabaseModule.provideWatchHistoryDao(userDb),
            MemoriaDeCopias(context, Gson()), context)
        val vm = VerTodosViewModel(indice)
        vm.iniciar("movies", "TODO", "g:Drama", "Drama")
        esperar { !vm.ui.value.loading && vm.enfocado() != null }
        // Newest first, and the focused card is in the header.
        assertEquals((12 downTo 1).toList(), vm.ui.value.ids)
        assertEquals(12, vm.cabecera.value.ficha?.id)
        vm.ordenar(CatalogFilter.ALFABETICO)
        // Alphabetical order matches newest-first because the title letters were seeded in reverse
        // of the ids.
        assertEquals((12 downTo 1).toList(), vm.ui.value.ids)
        vm.ordenar(CatalogFilter.RECIENTES)
        // From index 0 there is no row above, so moving up returns false.
        assertFalse(vm.mover(NavigationKey.ARRIBA))
        // Two steps right reach index 2, and one step down adds nine columns: 2 + 9 = 11, the last
        // of the twelve.
        vm.mover(NavigationKey.DERECHA)
        vm.mover(NavigationKey.DERECHA)
        vm.mover(NavigationKey.ABAJO)
        assertEquals(11, vm.ui.value.index)
        // Another step down from 11 would pass the end, so the index stays at 11.
        vm.mover(NavigationKey.ABAJO)
        assertEquals(11, vm.ui.value.index)
        esperar { vm.enfocado() != null }
        // In newest-first order, index 11 holds id 1, so that is the focused card once it has
        // loaded.
        assertEquals(1, vm.enfocado()?.id)
    }
}
