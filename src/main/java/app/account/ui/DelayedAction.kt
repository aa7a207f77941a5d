package app.account.ui

import kotlinx.coroutines.delay

/**
 * Espera 3 s (variante 0) o 6 s (cualquier otra) y después llama a [reintentar].
 */
internal suspend fun DelayedAction(variant: Int, reintentar: () -> Unit) {
    // If the coroutine is cancelled during the wait, reintentar is never called.
    delay(if (variant == 0) 3000L else 6000L)
    reintentar()
}
