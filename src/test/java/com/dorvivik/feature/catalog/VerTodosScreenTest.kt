@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package com.dorvivik.feature.catalog

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.robolectric.Robolectric
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.input.key.Key
import androidx.test.core.app.ApplicationProvider
import app.catalog.CatalogIndexRepository
import app.catalog.VerTodosScreen
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.cache.VodCacheEntity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The «Ver todos» screen on the stored catalogue: the focused film in the header, OK opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VerTodosScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val userDb = UserDataDatabaseModule.provideUserDataDatabase(context)

    @After
    fun cerrar() { db.close(); userDb.close() }

    @Test
    fun theGridShowsTheFocusedFilmAndOkOpensIt() {
        runBlocking {
            dao.insertVodBulk((1..3).map { id ->
                VodCacheEntity(id, "Película $id", null, null, "1", "mp4", "Drama", "Sinopsis $id", null, null, "2020-01-01", null,
                    null, null, null, null, null, added = id * 1000L, seccion = "GENEROS", generosClas = "|Drama|")
            })
        }
        val vm = VerTodosViewModel(CatalogIndexRepository(dao, RecientesDelCatalogo(dao),
            UserDataDatabaseModule.provideWatchHistoryDao(userDb), MemoriaDeCopias(context, Gson()), context))
        val opened = mutableListOf<Pair<String, String>>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { VerTodosScreen("movies", "TODO", "g:Drama", "Drama", { tipo, id -> opened += tipo to id }, vm) }
        compose.waitUntil(5_000) { vm.cabecera.value.ficha != null }
        compose.onNodeWithText("Sinopsis 3").assertExists()
        compose.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
        compose.waitUntil(5_000) { vm.cabecera.value.ficha?.id == 2 }
        compose.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        assertEquals(listOf("vod" to "2"), opened)
    }
}
