package app.livetv

import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.withFrameNanos
import app.telemetry.Telemetry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import java.time.Instant

/**
 * El ticker de hora: emite el instante actual cada minuto mientras la flow es recolectada.
 */
internal suspend fun FlowCollector<Instant>.emitEveryMinute() {
    // The first emission is immediate, and the loop ends only when collection is cancelled.
    while (true) {
        emit(Instant.now())
        delay(60_000)
    }
}

/**
 * Espera un segundo y registra el evento "directo:categoria"; los errores se ignoran.
 */
internal suspend fun reportCategoryOpen() {
    // Cancellation during this second means nothing is reported.
    delay(1_000)
    runCatching { Telemetry.logAction("directo:categoria") }
}

/** Desplaza [pixels] hacia atrás. */
internal fun ScrollScope.scrollBackBy(pixels: Int) {
    scrollBy(-pixels.toFloat())
}

/** Desplaza [pixels] hacia delante. */
internal fun ScrollScope.scrollForwardBy(pixels: Int) {
    scrollBy(pixels.toFloat())
}

/** Espera fotograma tras fotograma mientras el ámbito siga activo. */
internal suspend fun CoroutineScope.awaitFramesWhileActive() {
    while (isActive) {
        // The empty callback only suspends until the next frame, and `isActive` is rechecked each
        // time.
        withFrameNanos { }
    }
}

/** Actualiza el estado con el instante actual cada 30 segundos. */
internal suspend fun ProduceStateScope<Instant>.refreshEveryHalfMinute() {
    while (true) {
        // The first refresh comes after 30 s, so until then the state keeps its initial value.
        delay(30_000)
        value = Instant.now()
    }
}
