/*
 * Wraps volverAlTeclado in a lambda so callbacks can send focus back to the keyboard.
 */
package app.search

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester

internal fun volverAlTecladoAction(teclas: List<FocusRequester>, foco: MutableIntState): () -> Unit =
    { volverAlTeclado(teclas, foco) }
