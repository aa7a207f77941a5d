/*
 * Cleanup for a screen-tracking effect that detaches the destination listener. If a screen name
 * was recorded in the shared Ref, it sends a "screen" telemetry event with the time since
 * startTime.
 */
package app.navigation

import android.os.SystemClock
import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController
import app.telemetry.Telemetry
import kotlin.jvm.internal.Ref

private class ScreenTrackingDisposable(
    private val navController: NavController,
    private val listener: NavController.OnDestinationChangedListener,
    private val screenName: Ref.ObjectRef<String?>,
    private val startTime: Ref.LongRef,
) : DisposableEffectResult {
    override fun dispose() {
        navController.removeOnDestinationChangedListener(listener)
        val name = screenName.element
        if (name != null) {
            // elapsedRealtime is monotonic, so startTime must come from the same clock for this
            // difference to be meaningful.
            val durationMt = SystemClock.elapsedRealtime() - startTime.element
            Telemetry.sendEvent("screen", "name" to name, "ms" to durationMt)
        }
    }
}
