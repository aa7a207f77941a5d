/*
 * Runs an action while a running flag is raised, and formats a retry time as a Spanish message.
 * The flag lives in the companion, so both instances share it. The finally block clears it even
 * when the action throws.
 */
package app.retry

import com.dorvivik.app.ActivityActionRunner
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class RetryGuard private constructor() {
    companion object {
        @Volatile
        var running: Boolean = false
            private set

        val primary: RetryGuard = RetryGuard()
        val secondary: RetryGuard = RetryGuard()

        fun formatRetryTime(ms: Long): String {
            val zone = ZoneId.systemDefault()
            // Shows only hours and minutes in the system time zone, so the same ms reads
            // differently across zones.
            val time = DateTimeFormatter.ofPattern("HH:mm")
                .withZone(zone)
                .format(Instant.ofEpochMilli(ms))
            return "Se comprueba de nuevo a las $time."
        }
    }

    suspend fun runGuarded(block: ActivityActionRunner) {
        running = true
        try {
            block.execute()
        } finally {
            running = false
        }
    }
}
