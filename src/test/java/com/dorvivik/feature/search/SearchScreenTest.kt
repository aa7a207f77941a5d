@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package com.dorvivik.feature.search

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.devicekey.SecureStore
import app.devicekey.UpstreamConfigLoader
import app.classification.MarksState
import app.search.SearchScreen
import app.ui4.LocalMarcasConfig
import app.searchhistory.SearchHistoryRepository
import app.settings2.UserSettingsRepository
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.NormalizacionPendiente
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.cache.VodCategoryEntity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The search screen: the on-screen keyboard types, the stored catalogue answers, OK on a film opens its detail. */
@RunWith(RobolectricTestRunner::class)
// A 1080p TV screen (960 x 540 dp), so that the keyboard and the results lie side by side as on the TV.
@Config(application = android.app.Application::class, qualifiers = "w960dp-h540dp-xhdpi")
class SearchScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val db = CatalogCacheDatabaseModule.provideDatabase(context)
    private val dao = CatalogCacheDatabaseModule.provideDao(db)

    @After
    fun cerrar() = db.close()

    @Test
    fun theKeyboardFindsAStoredFilmAndOpensIt() {
        runBlocking {
            dao.insertVodCategories(listOf(VodCategoryEntity("1", "Cine")))
            dao.insertVodBulk(listOf(VodCacheEntity(1, "Dune (2021)", null, null, "1", "mp4", "Ciencia ficción", null, null,
                "Denis Villeneuve", null, null, null, null, null, null, null, added = 1L)))
        }
        val vm = SearchViewModel(UpstreamRepository(OkHttpClient()), UpstreamConfigLoader(SecureStore(context), Gson()), dao,
            NormalizacionPendiente(dao), SearchHistoryRepository(context, Gson()), UserSettingsRepository(context), SavedStateHandle())
        val opened = mutableListOf<Pair<Int, String>>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            // The app's root provides the poster marks (MarcasDelCatalogo's state); none are set here.
            .setContent { CompositionLocalProvider(LocalMarcasConfig provides MarksState()) { SearchScreen({}, { id, type -> opened += id to type }, vm) } }
        "DUNE".forEach { compose.onNode(hasText(it.toString()) and hasClickAction()).performClick() }
        // The model searches on its own dispatcher and posts to the main looper, which Robolectric holds paused.
        for (i in 1..300) {
            if (vm.uiState.value.searched && !vm.uiState.value.loading) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf(1), vm.uiState.value.movies.map { it.id })
        // Down from the scope chips enters the results; OK opens the focused film.
        compose.onNode(hasText("Todo") and hasClickAction()).requestFocus()
        compose.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        compose.onRoot().performKeyInput { pressKey(Key.Enter) }
        assertEquals(listOf(1 to "vod"), opened)
    }
}
