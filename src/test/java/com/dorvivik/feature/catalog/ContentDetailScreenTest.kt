package com.dorvivik.feature.catalog

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.catalog.ContentDetailScreen
import app.backoff.ThrottleConfig
import app.devicekey.SecureStore
import app.devicekey.UpstreamConfigLoader
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.cache.VodCacheEntity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The detail screen of a stored film: its plot and cast show, «Reproducir» opens the player at 0. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentDetailScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)
    private val userDb = UserDataDatabaseModule.provideUserDataDatabase(context)

    // The refused connections put the provider's brake on, which is process-wide: release it for the next tests.
    @After
    fun cerrar() { db.close(); userDb.close(); ThrottleConfig.apiThrottle.clearExpired(Long.MAX_VALUE) }

    @Test
    fun aStoredFilmShowsItsPlotAndPlaysFromTheStart() {
        runBlocking {
            dao.insertVodBulk(listOf(VodCacheEntity(5, "Dune (2021)", null, null, "1", "mkv", "Drama", "Arrakis, planeta desierto",
                "Timothée Chalamet", "Denis Villeneuve", "2021-09-15", null, 9300, "8.1", null, null, null, detailCached = true)))
        }
        val history = UserDataDatabaseModule.provideWatchHistoryDao(userDb)
        val continueList = UserDataDatabaseModule.provideContinueListDao(userDb)
        val upstream = UpstreamRepository(OkHttpClient()).apply { ensureSession(UpstreamCredentials("u", "p", "http://localhost:9")) }
        val vm = ContentDetailViewModel(upstream, UpstreamConfigLoader(SecureStore(context), Gson()), dao, Gson(), history,
            continueList, SeriesConNovedades(context, upstream, dao, history, continueList))
        val played = mutableListOf<List<Any?>>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            ContentDetailScreen(5, "vod", { id, type, season, episode, from -> played += listOf(id, type, season, episode, from) }, {}, vm)
        }
        // The view model loads on its own dispatcher and posts to the main looper, which Robolectric holds paused.
        for (i in 1..300) {
            if (vm.uiState.value.cargado) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        compose.onNodeWithText("Arrakis, planeta desierto").assertExists()
        compose.onNodeWithText("Denis Villeneuve").assertExists()
        compose.onNodeWithText("Reproducir").performClick()
        assertEquals(listOf(listOf(5, "vod", null, null, 0L)), played)
    }
}
