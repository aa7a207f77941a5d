package com.dorvivik.app

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.google.gson.JsonParser
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The background work that the stored-account start schedules on its way to the home, run by WorkManager's
 * test driver against the stand-ins (a class of its own: the start's once-per-process state is fresh).
 */
class BackgroundJobsFromTheHomeTest : DesdeElInicio() {
    private val context get() = CuentaDePrueba.context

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
        val actividad = ArranqueDePrueba.hastaElInicio(compose)
        // A maintenance window the panel announces after the start comes with the broadcasts.
        val inicio = java.time.Instant.now().plusSeconds(3_600)
        CuentaDePrueba.panel.ponerMantenimientos(JsonParser.parseString(
            """[{"id":"m1","alcance":"todo","inicio":"$inicio","fin":"${inicio.plusSeconds(3_600)}","mensaje":"Obras","bloqueaAvisos":false}]""").asJsonArray)
        assertEquals(WorkInfo.State.SUCCEEDED, correr("broadcast_check_now"))
        val avisos = EntryPointAccessors.fromApplication(context, BroadcastCheckWorker.WorkerEntryPoint::class.java)
            .broadcastRepository().let { runBlocking { it.observe().first() } }
        assertEquals("bienvenida", avisos.first().id)
        val grafo = (actividad.application as HiltApplication).generatedComponent() as HiltAppComponent
        assertEquals(listOf("m1"), (grafo.mantenimientosRepository.get() as MantenimientosRepository).lista.value.map { it.id })
        assertEquals(WorkInfo.State.SUCCEEDED, correr("tmdb_preload_after_sync"))
        val catalogo = EntryPointAccessors.fromApplication(context, TmdbPreloadWorker.TmdbPreloadEntryPoint::class.java).cacheDao()
        val fila = runBlocking { catalogo.getVod(1001) }!!
        assertEquals("https://image.tmdb.org/t/p/w1280/logos/faro-del-norte.png", fila.tmdbLogoUrl)
        assertEquals(listOf("910001", "Ana Ruiz, Pablo Gil", "Marta León"), listOf(fila.tmdbId, fila.tmdbCast, fila.tmdbDirector))
    }

}
