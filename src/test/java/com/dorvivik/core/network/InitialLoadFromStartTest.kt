package com.dorvivik.core.network

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The catalogue sync of the initial load, from the start: catalog_cache.db filled from the line stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class InitialLoadFromStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    @Test fun theInitialLoadFillsTheCatalogueFromTheLine() {
        // The home is reached once the initial load has compared the catalogue with the line.
        ArranqueDePrueba.hastaElInicio(compose)
        val dao = (((CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent).catalogCacheDao as javax.inject.Provider<*>).get() as CatalogCacheDao
        // Categories, then streams (3, 2, 1 and 5, 3, 1), and the guide: writes that may still be ending as the home
        // first draws, so the database's state is waited for.
        val cifras = { runBlocking { listOf(dao.getLiveCategoryCount(), dao.getVodCategoryCount(), dao.getSeriesCategoryCount(),
            dao.getLiveStreamCount(), dao.getVodCount(), dao.getSeriesCount(), minOf(dao.getEpgCount(), 1)) } }
        ArranqueDePrueba.esperar(compose, 30) { cifras() == listOf(3, 2, 1, 5, 3, 1, 1) }
    }
}
