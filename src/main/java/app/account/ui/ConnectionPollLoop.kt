package app.account.ui

import androidx.compose.runtime.MutableState
import app.ui4.PendingResultGate
import kotlinx.coroutines.delay

// Hasta 15 intentos, uno cada 40 ms. Según el estado se intenta con una u otra
// puerta; en cuanto una devuelve true, se pone a false [dialogNonDismissable] y se para.
// No hace nada mientras carga o con una retirada pendiente de confirmar.
suspend fun ConnectionPollLoop(
    uiState: MutableState<DevicesUiState>,
    errorGate: PendingResultGate,
    isActiveRef: PendingResultGate,
    isCancelled: PendingResultGate,
    dialogNonDismissable: MutableState<Boolean>
) {
    // The start check reads the state once. Each attempt rereads it, so the gate choice follows
    // later changes.
    val ui = uiState.value
    if (ui.loading || ui.confirmRevoke != null) return
    var i = 0
    while (i < 15) {
        val ui2 = uiState.value
        val done = when {
            ui2.error != null -> errorGate.invoke()
            // && binds tighter than ||. isCancelled is consulted only from the 13th attempt (i ≥
            // 12), after about 480 ms of waits.
            dialogNonDismissable.value -> isActiveRef.invoke() || i >= 12 && isCancelled.invoke()
            else -> isCancelled.invoke()
        }
        if (done) {
            dialogNonDismissable.value = false
            break
        }
        delay(40L)
        i++
    }
}
