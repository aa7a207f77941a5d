/*
 * Runs one of several startup jobs chosen by taskId, casting owner to the type that job needs and
 * reading start as a start instant or a delay. A wrong owner type throws ClassCastException.
 */
package com.dorvivik.app

import android.util.Log
import awaiting.AwaitTimeoutException
import awaiting.AwaitingHandler
import com.dorvivik.feature.epg.LiveTvViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull
import app.layout.ReadyGate
import app.livetv.AspectMode
import app.telemetry.Telemetry
import timing.TimedOwner

// `taskId` selects the job; `start` is its time value (start instant for 0, delay for 2 and 3).
class TimedStartupTask(
    private val taskId: Int,
    private val start: Long,
    private val owner: Any,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(input: Any?) {
        when (taskId) {
            0 -> {
                val app = owner as DorviVikApp
                val tInicio = start
                // The state stays fallo unless the migration returns, and the finally block
                // records it along with the duration, now minus start; for example, a start of
                // 1000 at now 1250 gives 250 ms.
                var estado = "fallo"
                try {
                    app.userDataMigrator.migrateIfNeeded()
                    estado = "ok"
                } catch (e: Throwable) {
                    // Migration failure is non-fatal: log and move on.
                    Log.w("DorviVikApp", "migración del historial: ${e.javaClass.simpleName}")
                } finally {
                    ReadyGate.reset()
                    Telemetry.endPhase(System.currentTimeMillis() - tInicio, null, phase = "migracion_bd",
                        outcome = estado)
                }
            }
            1 -> {
                // Here the time limit comes in as the invocation argument.
                val limite = (input as Number).toLong()
                // A load that outlives limite is cancelled and its null result dropped, so a
                // timeout passes silently.
                withTimeoutOrNull(limite) { (owner as BrandingRepository).load() }
            }
            2 -> {
                delay(start)
                val vm = owner as LiveTvViewModel
                vm._uiState.update { s ->
                    if (s.nav.info == AspectMode.VISIBLE) s.copy(nav = s.nav.copy(info = AspectMode.NADA)) else s
                }
            }
            3 -> {
                val tiempoMaximo = start
                // The two delays add up to start; for example, 500 gives 492 then 8. A start under
                // 8 makes the first delay non-positive, which returns at once, so the wait is 8
                // ms.
                delay(tiempoMaximo - 8)
                delay(8)
                (owner as AwaitingHandler).awaiter?.let { continuacion ->
                    continuacion.resumeWith(Result.failure(AwaitTimeoutException(tiempoMaximo)))
                }
            }
            else -> (owner as TimedOwner).handler.handle(start)
        }
    }
}
