/*
 * Builds ContentDetailViewModel over the catalogue cache and user-data databases, with an
 * UpstreamRepository session to a port where nothing answers, so the detail must come from the
 * cache. The test seeds a cached series and a completed history row, then calls loadDetail. It
 * polls uiState, idling the main looper, until a resume point appears. Both databases are closed
 * and the throttle is released after each test.
 */
package com.dorvivik.feature.catalog

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.backoff.ThrottleConfig
import app.devicekey.SecureStore
import app.devicekey.UpstreamConfigLoader
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The detail of a series as the app stores it: after an episode watched to the end, the next one is proposed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentDetailViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Each test instance opens its own databases through the module providers, and cerrar closes
     * them.
     */
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val userDb = UserDataDatabaseModule.provideUserDataDatabase(context)
    private val history = UserDataDatabaseModule.provideWatchHistoryDao(userDb)
    private val continueList = UserDataDatabaseModule.provideContinueListDao(userDb)
    // No provider answers on this port of this machine, so a title not in the cache fails to load.
    private val upstream = UpstreamRepository(OkHttpClient()).apply {
        ensureSession(UpstreamCredentials("u", "p", "http://localhost:9"))
    }

    // The refused connections put the provider's brake on, which is process-wide: release it for the next tests.
    @After
    fun cerrar() { db.close(); userDb.close(); ThrottleConfig.apiThrottle.clearExpired(Long.MAX_VALUE) }

    /**
     * SeriesConNovedades gets the same upstream, dao and both user-data DAOs as the view model, so
     * they all read the same seeded rows.
     */
    private fun viewModel() = ContentDetailViewModel(
        upstream, UpstreamConfigLoader(SecureStore(context), Gson()), dao, Gson(), history, continueList,
        SeriesConNovedades(context, upstream, dao, history, continueList),
    )

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), idling the main looper each time so posted
     * work runs before the condition is checked. It throws if the condition never holds.
     */
    private fun esperar(hasta: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (hasta()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun aSeriesProposesTheEpisodeAfterTheLastOneWatched() {
        // Season 1 holds two episodes, ids 101 and 102, and each title carries a prefix before the
        // episode's own name.
        val episodes = """{"1":[{"id":"101","episode_num":1,"title":"Serie - S01E01 - Uno"},{"id":"102","episode_num":2,"title":"Serie - S01E02 - Dos"}]}"""
        runBlocking {
            // Series 8 is stored with detailCached set and its episodes JSON, so loadDetail can
            // finish without the provider that never answers.
            dao.insertSeriesBulk(listOf(SeriesCacheEntity(8, "Serie", null, "Drama", null, null, null, "2020-01-01", null, null, null, "1",
                """[{"season_number":1}]""", episodes, detailCached = true)))
            // Episode 101 was watched for 50000 of 50000 ms and marked completed, so the proposal
            // moves on to the next episode.
            history.upsert(WatchHistoryEntity(8, "series", 101, 1, 1, "Uno", 50_000, 50_000, completed = true))
        }
        val vm = viewModel()
        vm.loadDetail(8, "series")
        esperar { vm.uiState.value.hasResumePoint }
        val state = vm.uiState.value
        assertEquals(listOf(1), state.seasonNumbers)
        assertEquals(setOf(101), state.watchedEpisodeIds)
        // Index 1 is the season's second episode, and its title shows as Dos without the prefix.
        assertEquals(1 to "Dos", state.resumeEpisodeIndex to state.resumeEpisodeTitle)
    }
}
