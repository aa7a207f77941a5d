package app.ui4

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit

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

/** El acento en uso, como lo lee la pantalla de carga del reproductor. */
val AccentColor: Color
    get() = ColorUtils.accent()

/** styledLabel, as the player's load notice names its report chip. */
@Composable
fun ChipLabel(label: String, estilo: ButtonStyle, enabled: Boolean) = styledLabel(label, estilo, enabled)

/** The kit's Text, as the player's time card names it. */
@Composable
fun TransportEditText(text: String, color: Color, fontSize: TextUnit, fontFamily: FontFamily?) =
    Text(text, color = color, fontSize = fontSize, fontFamily = fontFamily)

/** Texto sin tramos de estilo, para AnnotatedText. */
object AnnotatedUtils {
    fun of(text: String): AnnotatedString = AnnotatedString(text)
}

/** captionText, as the player's banner names its title. */
@Composable
fun BannerTitle(text: String) = captionText(text)
