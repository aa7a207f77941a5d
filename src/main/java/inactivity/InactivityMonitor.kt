/*
 * Runs an inactivity countdown and publishes its stage through state. restart cancels any running
 * countdown and sets Active. It reads the timeout in minutes, waits until one minute before it,
 * sets Warning, then waits 60 seconds and sets Expired. While stopped is true, restart does
 * nothing.
 */
package inactivity

import android.util.Log
import app.settings2.UserSettings
import app.settings2.UserSettingsRepository
import app.telemetry.Telemetry
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.times
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class InactivityMonitor(
    private val settings: UserSettings
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    val state = MutableStateFlow<InactivityStatus?>(InactivityStatus.Active)

    /** Set while MainActivity is stopped, so its start restarts the countdown. */
    var pausedByStop = false

    var job: Job? = null
    @JvmField
    var stopped = false

    fun restart() {
        if (stopped) return
        // Only one countdown runs at a time, so each restart begins the full timeout again.
        job?.cancel()
        state.value = InactivityStatus.Active
        job = scope.launch {
            // The cast fails unless settings is a UserSettingsRepository. For example, 5 minutes
            // gives 300 s, Warning after 240 s and Expired at 300 s.
            val minutes = (settings as UserSettingsRepository).inactivityTimeoutMinutes.first().toInt()
            val inactivityTimeout = minutes * 60.seconds
            // Warn one minute before the timeout, then expire.
            val warningDelay = (inactivityTimeout - 60.seconds).coerceAtLeast(Duration.ZERO)

            if (warningDelay > Duration.ZERO) {
                delay(warningDelay)
            }

            state.value = InactivityStatus.Warning

            delay(60.seconds)
            // A telemetry failure is swallowed, so expiry still happens.
            runCatching { Telemetry.logAction("cierre_inactividad:$minutes") }

            state.value = InactivityStatus.Expired
            Log.w("ETV_INACTIVITY", "→ Expired (kick)")
        }
    }
}
