/*
 * Holds the state shared by diagnostic runs: the tester, the flows the watchers observe, the
 * result sink and volatile fields read across coroutines. Runs publish to one mutable state flow,
 * which is exposed read-only as estado. Each run compares generacion with its own number before
 * writing.
 */
package app.diagnostics

import diagnostics.IdleDiagnostic
import diagnostics.InterruptReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class PlaybackSession(
    val muestreador: NetworkSpeedTester,
    val scope: CoroutineScope,
    val hayTunel: () -> Boolean,
    val sumidero: suspend (DiagnosticResult) -> Unit,
    ejeTunel: StateFlow<Boolean>,
    reproduccion: StateFlow<Boolean>,
    val primerArranque: FirstRunFlag,
) {
    val tunelFlow: Flow<Boolean> = ejeTunel
    val reproduciendoFlow: Flow<Boolean> = reproduccion
    @Volatile var trabajo: Job? = null
    /**
     * A run writes state only while this value still equals the generation it was started with.
     */
    @Volatile var generacion: Int = 0
    @Volatile var finished: Boolean = false
    @Volatile var pendiente: InterruptReason? = null
    @Volatile var automatico: Boolean = false

    val _estado: MutableStateFlow<DiagnosticState> = MutableStateFlow(IdleDiagnostic)
    val estado: StateFlow<DiagnosticState> = _estado.asStateFlow()

    /**
     * The first reason wins, so watchers that fire later do not overwrite it.
     */
    fun anotarMotivo(m: InterruptReason) {
        if (pendiente == null) pendiente = m
    }

    /** Runs one diagnostic of this [generacion]: measures, watchers, result to [sumidero]. */
    suspend fun medir(generacion: Int, automatico: Boolean) =
        LoaderCoroutine(this, automatico, generacion).run(scope)
}
