package ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/** El elemento que recibe el foco al mostrarse una pantalla. */
class InitialFocus {
    val requester = FocusRequester()

    /** Pide el foco; no hace nada si el elemento aún no está colocado. */
    fun request() {
        runCatching { requester.requestFocus() }
    }
}

/** Marca este elemento como el que recibe [focus] al mostrarse. */
fun Modifier.focusOnStart(focus: InitialFocus): Modifier = focusRequester(focus.requester)
