package com.dorvivik.core.network

import android.util.Log
import app.backoff.ProviderThrottle
import app.backoff.ThrottleConfig
import java.util.concurrent.CancellationException
import javax.inject.Singleton
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.retry.FlowWaiter
import session.AppSessionTracker
import sync.SyncIntervals
import sync.SyncStatus
import app.telemetry.Telemetry

@Singleton
class BackgroundSyncManager {

    // true mientras se compara el catálogo con el del proveedor.
    private val _comparandoVod = MutableStateFlow(false)

    // Resultado de la última sincronización completa lanzada desde la comparación de fondo.
    private val _alDiaDeFondo = MutableStateFlow(false)
    /**
     * SupervisorJob keeps one failed background job from cancelling the scope for later launches.
     */
    private val ambitoDeFondo = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Recuentos de la comparación en curso; se ponen a cero al empezar cada una.
    private var fichasRefrescadas = 0
    private var fichasMiradas = 0
    private var seriesRecategorizadas = 0
    private var pasadaPel: c8.i_2? = null
    private var pasadaSer: c8.i_2? = null

    // Tarea de la comparación de fondo; mientras siga activa no se lanza otra.
    @Volatile private var deFondo: Job? = null

    /**
     * Apunta en el registro cuántos elementos sirvió el proveedor frente a cuántos
     * se han guardado, y avisa del desajuste si falta alguno o hay invisibles.
     */
    private fun reportarRecuento(que: String, servidos: Int, unicos: Int, guardados: Int, invisibles: Int = 0) {
        // Negative when more were saved than served; that still counts as a mismatch.
        val faltan = servidos - guardados
        if (faltan == 0 && invisibles == 0) {
            Log.w("BackgroundSync", "Recuento $que: proveedor=$servidos → guardados=$guardados ✓")
            return
        }
        // For example, 120 served with 110 unique ids gives 10 duplicates.
        val duplicados = servidos - unicos
        val notaDuplicados =
            if (duplicados > 0) " (de los cuales $duplicados son ids duplicados, no pérdida)" else ""
        val notaInvisibles = if (invisibles > 0) " | INVISIBLES para el cliente=$invisibles" else ""
        Log.w("BackgroundSync",
            "⚠️ DESAJUSTE en $que: proveedor=$servidos | idsUnicos=$unicos | guardados=$guardados" +
                " | faltan=$faltan$notaDuplicados$notaInvisibles")
    }

    /**
     * Lanza, si no hay ya una en marcha, la comparación de fondo: repite pasadas
     * hasta que la sincronización está hecha y entonces sincroniza todo.
     */
    private fun seguirComparandoDeFondo(getCredentials: () -> Any?) {
        if (deFondo?.isActive == true) return
        deFondo = ambitoDeFondo.launch {
            var pasada = 0
            while (!SyncStatus.isSyncDone()) {
                // Pausa entre pasadas según el número de pasada, sin bajar de la que pide el proveedor.
                val indice = pasada++
                val espera = ProviderThrottle.nextDelay(ThrottleConfig.apiThrottle)
                val intervalos = SyncIntervals.intervalsMs
                // Once the pass count exceeds the table, the last interval is reused: with three
                // intervals, pass 5 uses index 2. The larger of that interval and the provider's
                // delay wins.
                delay(max(intervalos[indice.coerceIn(0, intervalos.lastIndex)], espera))
                FlowWaiter.awaitReady()
                AppSessionTracker.refreshSuspend()
                val resultado = runCatching { compararAlIniciar(getCredentials, deFondo = true) }
                // La cancelación se propaga; cualquier otro fallo cuenta como pasada mala.
                val error = resultado.exceptionOrNull()
                // runCatching would otherwise swallow cancellation and the loop would keep
                // running.
                if (error != null && error is CancellationException) throw error
                val bien = resultado.getOrDefault(false)
                Log.w("BackgroundSync",
                    "Comparación de fondo " + pasada + ": " + (if (bien) "bien" else "MAL"))
                // Wrapped so a telemetry failure never ends the loop; the event name is cut to 64
                // characters.
                runCatching { Telemetry.logAction("sync:fondo:${if (bien) "ok" else "fallo"}:$pasada".take(64)) }
            }
            val bien = runCatching { syncAll(getCredentials) }.getOrDefault(false)
            _alDiaDeFondo.value = bien
        }
    }

    internal suspend fun sincronizarEnSuHilo(getCredentials: () -> Any?): Boolean {
        // One timestamp serves the decision, the attempt record and the OK check in the finally
        // block, so they can be compared exactly.
        val ahora = System.currentTimeMillis()
        val decision = decidirSiComparar(ahora)

        if (decision.comparar) {
            Log.w("BackgroundSync", "Comparación del catálogo: ${decision.motivo}")
            runCatching { Telemetry.logAction("sync:comparar:${decision.motivo}".take(64)) }
            // Recorded before the work, under the same ahora that a successful pass stores as its
            // OK time.
            apuntarIntentoAlEmpezar(ahora)
            // Reinicia el recuento de la comparación antes de empezar.
            fichasRefrescadas = 0
            fichasMiradas = 0
            seriesRecategorizadas = 0
            pasadaPel = null; pasadaSer = null

            _comparandoVod.value = true
            try { syncAllDentro(getCredentials, ahora) }
            finally {
                _comparandoVod.value = false
                // Si en esta misma pasada se ha apuntado un OK, no se marca el intento como fallido.
                if (ultimaComparacionOkMs() != ahora) apuntarIntentoFallido(ahora)
            }
            // Reached only if syncAllDentro returns normally; if it throws, the finally block runs
            // and the exception propagates.
            return true
        }

        if (decision.motivo == "ya_al_iniciar") {
            return loDeDespuesSiFalta()
        }
        if (decision.motivo == "de_fondo") {
            return false
        }

        if (decision.motivo == "actualizacion_en_curso") {
            Log.w("BackgroundSync", "Comparación del catálogo aplazada: hay una actualización en curso")
            runCatching { Telemetry.logAction("sync:aplazada:actualizacion".take(64)) }
            return false
        }
        Log.w("BackgroundSync", "Comparación del catálogo omitida: ${decision.motivo}")
        runCatching { Telemetry.logAction(decision.nombreDelEvento) }
        soloLoBarato(getCredentials, ahora)
        return false
    }
}
