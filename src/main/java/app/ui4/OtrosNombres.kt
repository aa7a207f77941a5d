package app.ui4

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

// Other names under which the screens read pieces of this kit where an import alias can't stand for them
// (a fully qualified name, a value read as a property, another parameter name); plain renames are import aliases.

/** ColorUtils.themeState, the brand in use, as the branding update names it. */
val COLOR: MutableState<Brand?>
    get() = ColorUtils.themeState

/** styledLabel, as the player's load notice names its report chip. */
@Composable
fun ChipLabel(label: String, estilo: ButtonStyle, enabled: Boolean) = styledLabel(label, estilo, enabled)

/** Texto sin tramos de estilo, para AnnotatedText. */
object AnnotatedUtils {
    fun of(text: String): AnnotatedString = AnnotatedString(text)
}
