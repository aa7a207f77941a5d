package com.dorvivik.core.network.panel.devices

/**
 * Cuenta regresiva del código recién generado, sin volver a consultar el panel.
 *
 * [snapshot] recibe la caducidad del código y los milisegundos transcurridos desde que llegó.
 */
object PairingCountdown {

    data class Snapshot(
        val remainingSeconds: Int,
        val expired: Boolean,
        val label: String
    )

    fun snapshot(ttlSeconds: Int, elapsedMs: Long): Snapshot {
        /**
         * Truncates: TTL 90 with 1500 ms elapsed leaves 89.
         */
        val remaining = (ttlSeconds - elapsedMs / 1000L)
            .toInt()
            .coerceAtLeast(0)
        /**
         * Expired exactly when remaining reaches 0.
         */
        return Snapshot(remaining, remaining <= 0, format(remaining))
    }

    fun format(seconds: Int): String {
        // Negative input shows as 0:00.
        val safe = if (seconds < 0) 0 else seconds
        val minutes = safe / 60
        val secs = safe % 60
        // Example: 475 seconds gives "7:55".
        return "%d:%02d".format(minutes, secs)
    }
}
