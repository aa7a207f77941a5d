package account.status

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.channels.Channel
import app.retry.CheckOutcome

/** Comprobador de actualizaciones disponible en la composición. */
val checkStateSaver = staticCompositionLocalOf<AccountChecker> { error("AccountChecker no disponible") }

/** Lo que se dice en pantalla del resultado de la última comprobación. */
fun statusText(e: EstadoDeLaComprobacion): String? {
    if (e.comprobando) return "Comprobando…"
    // Returns null before any check has completed.
    val t = e.horaMs ?: return null
    // Formats the time in the device's time zone as hours and minutes, for example 14:05.
    val hora = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(t))
    return when (e.ultimo) {
        CheckOutcome.SIGUE -> "Comprobado a las $hora."
        CheckOutcome.NO_SE_HA_PODIDO -> "No se ha podido comprobar a las $hora."
        else -> null
    }
}

@Composable
fun rememberUpdateStatus(
    que: CheckKind,
): Pair<EstadoDeLaComprobacion, () -> Unit> {
    val checker = checkStateSaver.current
    var state by remember { mutableStateOf(EstadoDeLaComprobacion()) }
    // Peticiones de comprobación; las que llegan mientras se comprueba se funden en una.
    val requests = remember { Channel<Unit>(Channel.CONFLATED) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(que, checker) {
        // Checks run only while the screen is at least STARTED. A request sent while stopped stays
        // queued, at most one, and runs on return.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (true) {
                requests.receive()
                // Set before suspending so statusText shows "Comprobando…" during the check.
                state = state.copy(comprobando = true)
                val outcome = checker.checkByKind(que)
                state = state.copy(comprobando = false, ultimo = outcome, horaMs = System.currentTimeMillis())
            }
        }
    }
    // With a conflated channel, trySend never suspends and replaces any pending request.
    val run: () -> Unit = { requests.trySend(Unit) }
    return state to run
}
