package com.dorvivik.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.boot.AppContextHolder
import app.devicekey.SecureStore
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.tmdb.FuenteDeTmdb
import com.dorvivik.core.network.tmdb.RepasoDeLogosTmdb
import com.dorvivik.core.network.tmdb.TmdbService
import com.google.gson.Gson
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An application whose graph holds the TMDB preload's bindings only, as the worker reads them. */
class TmdbPreloadTestApp : Application(), GeneratedComponentManager<Any> {
    lateinit var grafo: TmdbPreloadWorker.TmdbPreloadEntryPoint
    override fun generatedComponent(): Any = grafo
}

/** The TMDB preload: one TmdbPreloadWorker cycle against the panel's TMDB proxy stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TmdbPreloadTestApp::class)
class TmdbPreloadWorkerTest {
    @After fun restaurar() {
        AppContextHolder.context = null
        CuentaDePrueba.restaurar()
    }

    @Test fun aCycleFillsAFilmFromTmdbAndChainsTheNextCycleWhileItFoundWork() = runBlocking {
        CuentaDePrueba.activada()
        CuentaDePrueba.tunelArriba()
        val app = ApplicationProvider.getApplicationContext<TmdbPreloadTestApp>()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val db = CatalogCacheDatabaseModule.provideDatabase(app)
        val dao = CatalogCacheDatabaseModule.provideDao(db)
        dao.insertVodBulk(listOf(VodCacheEntity(1001, "El faro del norte (2021)", null, null, "10", "mp4", "Drama", null, null, null,
            "2021-03-12", null, 6120, null, null, null, null)))
        val tmdb = TmdbService(FuenteDeTmdb(app, SecureStore(app), BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), Gson())))
        app.grafo = object : TmdbPreloadWorker.TmdbPreloadEntryPoint, GeneratedComponent {
            override fun tmdbService() = tmdb
            override fun cacheDao() = dao
            override fun repasoDeLogos() = RepasoDeLogosTmdb(app, dao, tmdb)
        }
        AppContextHolder.context = app

        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<TmdbPreloadWorker>(app).build().doWork())
        assertEquals("https://image.tmdb.org/t/p/w1280/logos/faro-del-norte.png", dao.getVod(1001)!!.tmdbLogoUrl)
        // The cycle found work, so the next one waits on the same unique work.
        val siguiente = WorkManager.getInstance(app).getWorkInfosForUniqueWork(ProgramadorChillarTv.NOMBRE).get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), siguiente.map { it.state })
        db.close()
    }
}
