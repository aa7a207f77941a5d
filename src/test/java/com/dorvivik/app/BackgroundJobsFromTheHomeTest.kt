package com.dorvivik.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvivik.core.network.panel.CuentaDePrueba
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The background work that the stored-account start schedules on its way to the home, run by WorkManager's
 * test driver against the stand-ins (a class of its own: the start's once-per-process state is fresh).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class BackgroundJobsFromTheHomeTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context get() = CuentaDePrueba.context

    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    /** Runs the unique work [nombre] now (its delay and constraints met) and returns how it ended. */
    private fun correr(nombre: String): WorkInfo.State {
        val trabajo = WorkManager.getInstance(context)
        val id = trabajo.getWorkInfosForUniqueWork(nombre).get().first { !it.state.isFinished }.id
        WorkManagerTestInitHelper.getTestDriver(context)!!.run { setAllConstraintsMet(id); setInitialDelayMet(id) }
        ArranqueDePrueba.esperar(compose) { trabajo.getWorkInfoById(id).get()!!.state.isFinished }
        return trabajo.getWorkInfoById(id).get()!!.state
    }

    @Test fun fromTheHomeTheBroadcastCheckAndTheTmdbPreloadRunAndStoreWhatTheyFetch() {
        // MainActivity schedules the broadcast check; the home's model, the TMDB preload after the catalogue sync.
        ArranqueDePrueba.hastaElInicio(compose)
        assertEquals(WorkInfo.State.SUCCEEDED, correr("broadcast_check_now"))
        val avisos = EntryPointAccessors.fromApplication(context, BroadcastCheckWorker.WorkerEntryPoint::class.java)
            .broadcastRepository().let { runBlocking { it.observe().first() } }
        assertEquals("bienvenida", avisos.first().id)
        assertEquals(WorkInfo.State.SUCCEEDED, correr("tmdb_preload_after_sync"))
        val catalogo = EntryPointAccessors.fromApplication(context, TmdbPreloadWorker.TmdbPreloadEntryPoint::class.java).cacheDao()
        assertEquals("https://image.tmdb.org/t/p/w1280/logos/faro-del-norte.png", runBlocking { catalogo.getVod(1001) }!!.tmdbLogoUrl)
    }

}
