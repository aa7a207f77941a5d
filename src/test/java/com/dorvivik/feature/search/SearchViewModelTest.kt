/*
 * Tests SearchViewModel's filtering over catalogue rows inserted straight into the cache database.
 * The rules checked are: adult categories are left out, scopes limit the field matched, short text
 * does not search, punctuated titles match whole, and a failed read clears on retry. seed adds
 * four films in categories "1" and "9" plus one live channel. Each test builds a fresh view model
 * and polls uiState until searched is true and loading is false. The database is closed after each
 * test.
 */
package com.dorvivik.feature.search

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.devicekey.SecureStore
import app.devicekey.UpstreamConfigLoader
import app.retry.FlowWaiter
import app.search.SearchScope
import app.searchhistory.SearchHistoryRepository
import app.settings2.UserSettingsRepository
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.LiveCategoryEntity
import com.dorvivik.core.network.cache.LiveStreamEntity
import com.dorvivik.core.network.cache.NormalizacionPendiente
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.cache.VodCategoryEntity
import com.google.gson.Gson
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The search's rules on the catalogue that the app stores in catalog_cache.db (the job itself: app.search.SearchFromStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val history = SearchHistoryRepository(context, Gson())

    @After
    fun cerrar() = db.close()

    /**
     * added is set to the id, so a higher id always counts as added later.
     */
    private fun film(id: Int, name: String, category: String, cast: String? = null, director: String? = null, genre: String? = null) =
        VodCacheEntity(id, name, null, null, category, "mp4", genre, null, cast, director, null, null, null, null, null, null, null, added = id.toLong())

    /**
     * A fresh SavedStateHandle means no earlier query or scope is restored into the new view
     * model.
     */
    private fun viewModel() = SearchViewModel(
        UpstreamRepository(OkHttpClient()), UpstreamConfigLoader(SecureStore(context), Gson()), dao,
        NormalizacionPendiente(dao), history, UserSettingsRepository(context), SavedStateHandle(),
    )

    /**
     * Up to 200 rounds of looper draining with 10 ms sleeps, about two seconds before the
     * AssertionError.
     */
    private fun esperar(hasta: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (hasta()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun seed() = runBlocking {
        // Film 3 sits in the category named XXX Adultos, which the first test expects to be left
        // out.
        dao.insertVodCategories(listOf(VodCategoryEntity("1", "Cine"), VodCategoryEntity("9", "XXX Adultos")))
        dao.insertVodBulk(listOf(
            film(1, "Dune (2021)", "1", cast = "Timothée Chalamet", director = "Denis Villeneuve", genre = "Ciencia ficción"),
            film(2, "Dune (1984)", "1", director = "David Lynch"),
            film(3, "Dune prohibida", "9"),
            film(4, "Arrival", "1", director = "Denis Villeneuve"),
        ))
        dao.insertLiveCategories(listOf(LiveCategoryEntity("5", "Noticias")))
        // A live channel whose name contains dune, so the same query also reaches channels.
        dao.insertLiveStreams(listOf(LiveStreamEntity(7, "Dune TV", null, "5", null)))
    }

    @Test
    fun adultCategoriesAreLeftOutOfTheResults() {
        seed()
        val vm = viewModel()
        // The adult categories are read when the model starts, before anyone types.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        "dune".forEach { vm.appendChar(it) }
        // Four appendChar calls build "dune" one character at a time.
        esperar { vm.uiState.value.searched && !vm.uiState.value.loading }
        val state = vm.uiState.value
        // Films 1 and 2 match, film 3 is dropped for its adult category, and Arrival does not
        // contain dune.
        assertEquals(setOf(1, 2), state.movies.map { it.id }.toSet())
        assertEquals(listOf(7), state.liveChannels.map { it.id })
    }

    @Test
    fun scopesFilterByFieldAndShortTextDoesNotSearch() {
        seed()
        val vm = viewModel()
        // "du" has only two characters, so after idling searched must still be false.
        vm.updateQuery("du")
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        assertTrue(!vm.uiState.value.searched)
        // The directors scope makes "villeneuve" match films 1 and 4 by director. The live channel
        // has no director, so none appear.
        vm.setScope(SearchScope.DIRECTORS)
        vm.updateQuery("villeneuve")
        esperar { vm.uiState.value.searched && !vm.uiState.value.loading }
        assertEquals(setOf(1, 4), vm.uiState.value.movies.map { it.id }.toSet())
        assertTrue(vm.uiState.value.liveChannels.isEmpty())
    }

    @Test
    fun aTitleEndingInPunctuationIsFoundByItsWholeName() {
        seed()
        // Film 5 is added after seed, so it joins the same Cine category.
        runBlocking { dao.insertVodBulk(listOf(film(5, "S.W.A.T.", "1"))) }
        val vm = viewModel()
        // The dots must stay in the query for the whole name S.W.A.T. to match film 5 alone.
        vm.updateQuery("s.w.a.t.")
        esperar { vm.uiState.value.searched && !vm.uiState.value.loading }
        assertEquals(listOf(5), vm.uiState.value.movies.map { it.id })
    }

    @Test
    fun aFailedReadThatRecoversOnRetryClearsTheFailure() {
        seed()
        // Shared state, set for this test only; the finally block restores it even if an assertion
        // fails.
        FlowWaiter.stateFlag.value = true
        try {
            // With vod_cache renamed, the first film read fails and fallo is expected to be set.
            db.openHelper.writableDatabase.execSQL("ALTER TABLE vod_cache RENAME TO vod_cache_fuera")
            val vm = viewModel()
            vm.updateQuery("dune")
            esperar { vm.uiState.value.searched && !vm.uiState.value.loading }
            assertTrue(vm.uiState.value.fallo)
            // The films' table is back before the retry's backoff ends.
            db.openHelper.writableDatabase.execSQL("ALTER TABLE vod_cache_fuera RENAME TO vod_cache")
            // One minute of virtual time lets the retry's backoff run out after the table is back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            esperar { !vm.uiState.value.fallo }
            // The recovered search yields the same films 1 and 2 as a normal dune search.
            assertEquals(setOf(1, 2), vm.uiState.value.movies.map { it.id }.toSet())
        } finally {
            FlowWaiter.stateFlag.value = false
        }
    }
}
