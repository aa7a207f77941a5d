package ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Where a flow of screens runs: the main flow and the connection flow each give their own. */
class Entorno

object EntornoUi {
    /** The flow's environment, which the activity gives to the screens under it. */
    val LocalEntorno: ProvidableCompositionLocal<Entorno?> = staticCompositionLocalOf { null }
}
