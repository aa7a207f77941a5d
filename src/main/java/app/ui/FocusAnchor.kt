package app.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/** Un punto al que las pantallas devuelven el foco; pedirlo sin nada atado no hace nada. */
class FocusAnchor {
    val requester = FocusRequester()

    /** Pide el foco para el elemento atado; false si aún no hay ninguno. */
    fun requestFocus(): Boolean = runCatching { requester.requestFocus() }.isSuccess
}

/** Ata [anchor] a este elemento. */
fun Modifier.focusAnchor(anchor: FocusAnchor): Modifier = focusRequester(anchor.requester)
