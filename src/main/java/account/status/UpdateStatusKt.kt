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
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.random.Random
import app.retry.RetryBackoff
import app.telemetry.Telemetry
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
        // The count and the first wait's flag outlive stops, so a stop and start doesn't wait again.
        var intentos = 0
        var primera = true
        // The wait before the check after [paso] backoff steps: a minute for an expired session.
        fun esperaTras(paso: Int) = if (que == CheckKind.CADUCADO) 60_000L else RetryBackoff.jitteredDelay(paso, Random.nextDouble())
        // The screen checks by itself, at backoff steps; a request cuts the wait. Checks run only while
        // the screen is at least STARTED.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            if (primera) {
                primera = false
                val espera = esperaTras(intentos)
                state = state.copy(proximaMs = System.currentTimeMillis() + espera)
                withTimeoutOrNull(espera) { requests.receive() }
            }
            while (true) {
                // Set before suspending so statusText shows "Comprobando…" during the check.
                state = state.copy(comprobando = true)
                val outcome = checker.checkByKind(que)
                intentos++
                val resultado = when (outcome) {
                    CheckOutcome.SE_HA_ARREGLADO -> "ok"
                    CheckOutcome.NO_SE_HA_PODIDO -> "sin_comprobar"
                    else -> "sigue"
                }
                runCatching { Telemetry.logAction("recuperacion:" + que.pantalla.id + ":" + intentos + ":" + resultado) }
                val ahora = System.currentTimeMillis()
                if (outcome == CheckOutcome.SE_HA_ARREGLADO) {
                    state = EstadoDeLaComprobacion(ultimo = outcome, horaMs = ahora)
                    break
                }
                val espera = esperaTras(intentos - 1)
                state = EstadoDeLaComprobacion(false, outcome, ahora, ahora + espera)
                withTimeoutOrNull(espera) { requests.receive() }
            }
        }
    }
    // With a conflated channel, trySend never suspends and replaces any pending request.
    val run: () -> Unit = { requests.trySend(Unit) }
    return state to run
}
