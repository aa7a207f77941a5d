package app.diagnostics

import androidx.room.k1_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class PlaybackSession(
    val owner: TertiaryLoadBlock,
    val scope: CoroutineScope,
    val context: k1_2,
    puerta: StateFlow<GateState?>,
    reproduciendo: StateFlow<Boolean?>,
    val primer: FirstRunFlag,
    val action: suspend (DiagnosticResult) -> Unit,
) {
    val gateFlow: Flow<GateState?> = puerta
    val playingFlow: Flow<Boolean?> = reproduciendo
    @Volatile var cachedTask: Job? = null
    /**
     * LoaderCoroutine compares this value to discard results from older runs.
     */
    @Volatile var generation: Int = 0
    @Volatile var finished: Boolean = false
    @Volatile var endReason: EndReason? = null

    val stateChannel: MutableStateFlow<GateState?> = MutableStateFlow(GateState.INITIAL)
    val stateFlow: StateFlow<GateState?> = stateChannel.asStateFlow()

    /**
     * The first reason wins, and later calls leave it unchanged. This lets the first watcher to
     * finish decide the outcome.
     */
    fun recordEndReason(m: EndReason) {
        if (endReason == null) endReason = m
    }
}
