/*
 * Once on entering composition, turns off the light appearance of both system bars, so their icons
 * draw light. If the context is not an Activity, the effect returns and nothing changes.
 */
package app.livetv

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat

@Composable
private fun StatusBarStyleEffect() {
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        val activity = context as? Activity ?: return@LaunchedEffect
        val window = activity.window
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // Iconos claros en las barras de estado y de navegación
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false
    }
}
