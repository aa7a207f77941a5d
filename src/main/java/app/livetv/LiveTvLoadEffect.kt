/*
 * Launches two effects keyed on Unit, so each runs once when the composable enters composition.
 * One hands the recovery helper a task built from the view model; the other collects recovery
 * events until composition ends.
 */
package app.livetv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import app.retry.ScreenRecovery
import com.dorvivik.app.BackgroundTaskLambda
import com.dorvivik.feature.epg.LiveTvViewModel

@Composable
private fun LiveTvLoadEffect(recovery: ScreenRecovery, vm: LiveTvViewModel) {
    LaunchedEffect(Unit) {
        recovery.runTask(BackgroundTaskLambda(vm, null, 3))
    }
    // Reenvía los eventos de la recuperación al ViewModel
    LaunchedEffect(Unit) {
        recovery.events.collect(LiveTvStateEmitter(vm, 5))
    }
}
