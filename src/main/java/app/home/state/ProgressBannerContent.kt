package app.home.state

import androidx.compose.runtime.Composable
import app.home.ui.JustStartedCard
import app.home.ui.JustStartedItemInfo

/**
 * Tarjeta de un programa en curso: la barra avanza con el reloj entre el inicio y el fin
 * del programa y la etiqueta indica hace cuántos minutos empezó.
 */
class ProgressBannerContent(
    /** Hora actual, en segundos. */
    val timeState: k0.k1_2
) {
    @Composable
    operator fun invoke(item: ChannelRef, selected: Boolean, focused: Boolean) {
        val name: String = item.name
        val art: String? = item.artwork
        val title: String = item.title

        val fraction = item.fraction
        val dynamicFraction: Float
        val startedAt = item.startedAt
        val endsAt = item.endsAt
        // If endsAt is not after startedAt, there is no usable span, so the precomputed
        // item.fraction is used.
        if (endsAt > startedAt) {
            // Barra viva: avanza con cada tick del reloj desde el inicio (0%) hasta el fin (100%).
            val now = timeState.g()
            // Example: startedAt 1000, endsAt 4600, g() 2800 gives 0.5. Values before the start
            // clamp to 0 and values after the end clamp to 1.
            dynamicFraction = if (endsAt <= startedAt) 0f else ((now - startedAt).toFloat() / (endsAt - startedAt)).coerceIn(0f, 1f)
        } else {
            dynamicFraction = fraction
        }
        // Minutos transcurridos desde el arranque
        val duration = item.elapsedMinutes

        val label: String
        // Integer division truncates, so 119 gives 1. A zero or negative difference shows "EMPEZÓ
        // AHORA".
        if (startedAt > 0L) {
            val minutes = ((timeState.g() - startedAt) / 60).toInt()
            label = if (minutes <= 0) "EMPEZÓ AHORA" else "EMPEZÓ HACE $minutes MIN"
        } else {
            label = "EMPEZÓ HACE $duration MIN"
        }
        JustStartedCard(
            JustStartedItemInfo(name, art, null, title, dynamicFraction, null, label),
            focused,
            26
        )
    }
}
