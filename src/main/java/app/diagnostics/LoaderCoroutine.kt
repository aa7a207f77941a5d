/*
 * Runs one diagnostic in which a measuring worker races three watchers that cancel it when the
 * tunnel drops, playback starts or time runs out. The first reason recorded in the session decides
 * how the cancellation is reported. Each state write first checks that this run's generation is
 * still current.
 */
package app.diagnostics

import diagnostics.InterruptReason
import diagnostics.InterruptedDiagnostic
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

internal class LoaderCoroutine(
    private val session: PlaybackSession,
    private val userInitiated: Boolean,
    private val generation: Int,
) {
    suspend fun run(scope: CoroutineScope) {
        val result: DiagnosticResult? = try {
            supervisorScope { load(this) }
        } catch (e: CancellationException) {
            // No recorded reason means the cancellation came from outside the watchers.
            val reason = session.pendiente ?: InterruptReason.CANCELADO
            if (session.generacion == generation && reason != InterruptReason.CANCELADO) {
                session._estado.value = InterruptedDiagnostic(reason, userInitiated)
            }
            // An outside cancellation is rethrown so the caller's job still ends as cancelled.
            if (reason == InterruptReason.CANCELADO) throw e
            null
        }
        if (result == null || session.generacion != generation) return
        session._estado.value = FinishedDiagnostic(result)
        if (userInitiated) session.primerArranque.markFirstRunDone()
        // A failing sink is swallowed, and the finished state has already been published by then.
        runCatching { session.sumidero(result) }
    }

    private suspend fun load(scope: CoroutineScope): DiagnosticResult {
        val worker = scope.async {
            // Progress is published only while this run is still the newest one.
            session.muestreador.measure(userInitiated) { if (session.generacion == generation) session._estado.value = it }
        }
        val watchers = listOf(
            scope.launch { StateTimeoutCoroutine(session, worker, 0).run() },
            scope.launch { StateTimeoutCoroutine(session, worker, 1).run() },
            scope.launch { StateTimeoutCoroutine(session, worker, 2).run() },
        )
        return try {
            worker.await()
        } finally {
            // Watchers are stopped whether the worker finished or was cancelled, so none outlives
            // this run.
            watchers.forEach { it.cancel() }
        }
    }


}
