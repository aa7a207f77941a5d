package ui

import androidx.compose.runtime.ProvidableCompositionLocal
import app.ui4.DefaultTextStyle
import app.ui4.RendererBinding

/**
 * Where a flow of screens runs: the main flow and the connection flow each give their own (MainActivity's
 * _uiState and _secondaryState): the restart that its account-state screens offer and its reason handler.
 */
typealias Entorno = RendererBinding

object EntornoUi {
    /** The flow's environment, which the activity gives to the screens under it (the kit's DefaultTextStyle.defaultStyle). */
    val LocalEntorno: ProvidableCompositionLocal<Entorno> = DefaultTextStyle.defaultStyle
}
