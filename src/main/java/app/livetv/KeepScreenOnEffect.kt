package app.livetv

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectScope

/** Activa el flag keepScreenOn en la ventana de la Activity y devuelve el resultado del DisposableEffect. */
class KeepScreenOnEffect(
    private val activity: Activity?,
    private val kind: Int,
) : (DisposableEffectScope) -> Any {
    /**
     * Both kinds add the same flag and differ only in which clear action is returned. A null
     * activity adds no flag but still returns one.
     */
    override fun invoke(scope: DisposableEffectScope): Any = when (kind) {
        0 -> {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            ActivityFlagClearAction(activity, 0)
        }
        else -> {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            ActivityFlagClearAction(activity, 1)
        }
    }
}
