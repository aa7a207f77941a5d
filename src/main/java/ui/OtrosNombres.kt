package ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
import app.ui.focusAnchor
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

/** El acento en uso, como lo leen las piezas del inicio. */
val AccentColor: Color
    get() = ColorUtils.accent()

/** Texto de las etiquetas de las fichas del inicio, y el de la nota. */
val ChipTextColor: Color = app.ui4.Colores.leyenda
val RatingColor: Color = Accent.AMBAR.color

typealias TextRole = app.ui4.TextRole

typealias FocusAnchor = app.ui.FocusAnchor

/** focusAnchor, as the home pieces name it. */
fun Modifier.bindFocus(anchor: FocusAnchor): Modifier = focusAnchor(anchor)

/** TitleText: the brand's logo or the app's name. */
@Composable
fun AppLogo(style: TextStyle) = app.ui4.TitleText(style = style)

/** showWeather, as the home header names it. */
@Composable
fun WeatherChip(snapshot: com.dorvivik.core.network.weather.WeatherSnapshot?) = app.ui4.showWeather(snapshot)

/** The kit's AppText. */
@Composable
fun AppText(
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
    style: TextStyle? = null,
    role: TextRole? = null,
) = app.ui4.AppText(text, modifier, color, fontSize, fontWeight, fontFamily, letterSpacing, textAlign, lineHeight, overflow,
    maxLines = maxLines, style = style, role = role)

/** El nombre de la app (AppBranding), como lo nombran las pantallas de actualización. */
fun appName(): String = AppBranding.appName()

/** puedeEnviarAviso, as the update screens name it. */
@Composable
fun rememberAvisoActivo(tipo: TipoDeAviso, canal: String? = null): Boolean = app.ui4.puedeEnviarAviso(tipo, canal)

@Composable
fun hayAviso(tipo: TipoDeAviso, canal: String? = null): Boolean = app.ui4.puedeEnviarAviso(tipo, canal)

/** El acento en uso. */
val colorDeAcento: Color
    get() = ColorUtils.accent()

/** El repositorio de avisos de la composición (LocalRepositorioAvisos). */
val LocalAvisos = app.ui4.LocalRepositorioAvisos

/** El fondo de pantalla del kit (Paleta.fondo) bajo [content]. */
@Composable
fun FondoDePantalla(content: @Composable androidx.compose.foundation.layout.BoxScope.() -> Unit) =
    androidx.compose.foundation.layout.Box(
        androidx.compose.ui.Modifier.fillMaxSize().background(app.ui4.Paleta.fondo),
        content = content,
    )

/**
 * Las acciones del recordatorio de renovación y, debajo, que la renovación también se pide desde Mi
 * cuenta (app/ui2/RenewalNotice, kind 0).
 */
@Composable
fun NoticeActions(actions: List<app.ui4.ActionLine>, testTag: String) =
    androidx.compose.foundation.layout.Column {
        app.ui4.optionList(actions, testTag)
        androidx.compose.foundation.layout.Spacer(Modifier.height(10.dp))
        app.ui4.Text("También puedes pedir la renovación desde Mi cuenta.", color = app.ui4.Colors.darkGray, fontSize = 9.5.sp)
    }

/** MarkedPoster, as the home cards name it: the poster's image (or its name) with its marks. */
@Composable
fun PosterArt(imagen: String?, nombre: String, tipo: String, numero: Int, modifier: Modifier) =
    app.ui4.MarkedPoster(imagen, nombre, tipo, numero, modifier)

