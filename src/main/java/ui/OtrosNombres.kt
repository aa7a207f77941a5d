package ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import app.ui4.ColorUtils
import app.ui4.MaintenanceGate
import app.ui4.PendingResultGate
import app.ui4.pendingResultGate
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.mantenimiento.SeccionDelServicio
import com.dorvivik.core.network.panel.avisos.TipoDeAviso

// Other names under which the catalogue screen calls pieces of the kit (app.ui4); each hands on to the piece it names.

/** El acento en uso (ColorUtils.accent). */
fun accentColor(): Color = ColorUtils.accent()

/** The kit's Text (app.ui4.Text). */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle? = null,
) = app.ui4.Text(text, modifier, color, fontSize, fontWeight, fontFamily, letterSpacing, textAlign, lineHeight, overflow,
    maxLines = maxLines, onTextLayout = onTextLayout, style = style)

/** The kit's Text, as the catalogue's tabs name their labels. */
@Composable
fun LabelText(text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, fontWeight: FontWeight? = null) =
    app.ui4.Text(text, color = color, fontSize = fontSize, fontWeight = fontWeight)

/** MaintenanceGate: true while [seccion] is under maintenance, and its notice is drawn instead. */
@Composable
fun ParentalGate(seccion: SeccionDelServicio, onVolver: () -> Unit): Boolean = MaintenanceGate(seccion, onVolver)

/** pendingResultGate, as the catalogue names it. */
@Composable
fun Modifier.withFocusBorder(gate: PendingResultGate): Modifier = pendingResultGate(gate)

@Composable
fun puedeEnviarAviso(tipo: TipoDeAviso, canal: String? = null): Boolean = app.ui4.puedeEnviarAviso(tipo, canal)

@Composable
fun crearAccionAviso(): (ObjetivoDeAviso) -> Unit = app.ui4.crearAccionAviso()
