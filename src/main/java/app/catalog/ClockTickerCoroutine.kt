package app.catalog

/**
 * Corrutina que actualiza `valueState`; el `kind` selecciona el cuerpo.
 */
class ClockTickerCoroutine(
    val valueState: androidx.compose.runtime.MutableState<Any?>,
    val kind: Int
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * Kinds 0 to 4 and 7 loop forever and stop only when this coroutine is cancelled, which each
     * delay call observes.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        when (kind) {
            0 -> {
                // Hora actual, refrescada justo después de cada cambio de minuto.
                while (true) {
                    val now = java.time.LocalTime.now()
                    valueState.value = now
                    // Waits until 50ms past the next minute boundary, so the next LocalTime.now()
                    // falls in the new minute. At 41,300ms into a minute: 60,000 - 41,300 + 50 =
                    // 18,750ms.
                    val nextMinute = 60000L - (System.currentTimeMillis() % 60000L) + 50L
                    kotlinx.coroutines.delay(nextMinute)
                }
            }
            1 -> {
                // Emite SystemClock.elapsedRealtime cada 500ms.
                while (true) {
                    valueState.value = android.os.SystemClock.elapsedRealtime()
                    kotlinx.coroutines.delay(500L)
                }
            }
            2 -> {
                // Refresca el valor cada 15s.
                while (true) {
                    valueState.value = app.player.currentClockTime()
                    kotlinx.coroutines.delay(15_000L)
                }
            }
            // The state must already hold a Boolean, or the cast throws. The first delay keeps the
            // starting value visible for one full period.
            3 -> {
                // Alterna el valor encendido/apagado cada 550ms.
                kotlinx.coroutines.delay(550L)
                while (true) {
                    valueState.value = !(valueState.value as Boolean)
                    kotlinx.coroutines.delay(550L)
                }
            }
            // The value is set only after the first wait, so the state keeps its starting value
            // until the next minute boundary.
            4 -> {
                // Hora formateada, actualizada tras cada cambio de minuto.
                while (true) {
                    val now = System.currentTimeMillis()
                    val delay = (60_000 - now % 60_000) + 50
                    kotlinx.coroutines.delay(delay)
                    valueState.value = java.time.LocalTime.now().format(app.account.ui.TIME_FORMATTER)
                }
            }
            // Returns at once when the state is null. A value that is not a NewsItem makes the
            // cast throw.
            5 -> {
                // Se limpia tras 7s.
                if ((valueState.value as app.classification.NewsItem?) == null) return
                kotlinx.coroutines.delay(7_000L)
                valueState.value = null
            }
            6 -> {
                // Cuenta atrás 60..0 cada 1s.
                valueState.value = 60
                // Runs 60 ticks, about 60 seconds, and stops at 0.
                while ((valueState.value as Number).toInt() > 0) {
                    kotlinx.coroutines.delay(1000L)
                    valueState.value = (valueState.value as Number).toInt() - 1
                }
            }
            7 -> {
                // Hora formateada, actualizada tras cada cambio de minuto.
                while (true) {
                    val now = System.currentTimeMillis()
                    val delay = (60_000 - now % 60_000) + 50
                    kotlinx.coroutines.delay(delay)
                    valueState.value = java.time.LocalTime.now().format(app.ui4.TIME_FORMATTER)
                }
            }
            else -> {
                // Se desactiva tras 1500ms.
                if ((valueState.value as Boolean) == false) return
                // Only reached while the state is true. A null or non-Boolean value makes the cast
                // above throw.
                kotlinx.coroutines.delay(1500L)
                valueState.value = false
            }
        }
    }
}
