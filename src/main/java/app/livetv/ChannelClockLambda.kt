package app.livetv

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

/** Mantiene [segundos] en la hora actual (segundos desde epoch), al día a cada minuto. */
class ChannelClockLambda(private val segundos: MutableLongState) {
    suspend operator fun invoke() {
        while (true) {
            segundos.longValue = System.currentTimeMillis() / 1000
            delay(60_000 - System.currentTimeMillis() % 60_000)
        }
    }
}
