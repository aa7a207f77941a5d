package app.ui4

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Other names under which the screens call pieces of this kit; each hands on to the piece it names.

/** El acento en uso (ColorUtils.accent). */
fun accentColor(): Color = ColorUtils.accent()

fun brandColor(): Color = ColorUtils.accent()

fun contentColor(): Color = ColorUtils.accent()

/** pendingResultGate, as VerTodos names it. */
@Composable
fun Modifier.focusGate(gate: PendingResultGate): Modifier = pendingResultGate(gate)

/** agregarDigito, as the catalogue's PIN handler names it. */
fun appendDigit(digito: Char, digitos: MutableState<String>, onPin: (String) -> Unit) = agregarDigito(digito, digitos, onPin)

/** ColorUtils.themeState, the brand in use, as the branding update names it. */
val COLOR: MutableState<Brand?>
    get() = ColorUtils.themeState
