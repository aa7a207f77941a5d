/*
 * Shared Compose building blocks for a dark, focus-driven UI: styled pill buttons, a horizontal
 * option row with keyboard or D-pad focus, dialog cards, dimming overlays, a spinning progress
 * wheel with a countdown, a live clock header, and small text and drawing helpers. Control flows
 * from confirmDialog into dialogCard and then optionList, which builds one optionButton per
 * ActionLine; each optionButton tracks its own focus and hands it to styledLabel, which draws the
 * focus ring. The accent colour comes from colorAcento(), and several blocks reset LocalTextStyle
 * to TextStyle.Default so that inherited typography does not leak into them.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@file:JvmName("UiComponents")

package app.ui4

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ColorUtils.accent as colorAcento
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import app.ui4.AppColorsRed as Tono
import androidx.compose.ui.focus.focusRequester

@JvmField
val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Draws a circle outline inside a square of size dp with white monospace text centred over it;
 * width is the stroke width in pixels, and the circle fills the square because drawCircle defaults
 * to half its smaller side.
 */
@Composable
fun showText(width: Float, texto: String, size: Float = 85f, color: Color = colorAcento())
{
    Box(modifier = Modifier.size(size.dp), contentAlignment = Alignment.Center)
    {
        Canvas(modifier = Modifier.fillMaxSize())
        {
            drawCircle(color = color, style = Stroke(width = width))
        }
        Text(
            text = texto,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace
        )
    }
}

@Composable
fun showSpinnerIf(visible: Boolean, size: Int = 60, modifier: Modifier = Modifier)
{
    // Returning early keeps the overlay, the countdown state and its effect out of the
    // composition, so each time visible turns true again the count restarts from size.
    if (!visible) return
    BloqueoOverlay()
    // size is a number of seconds here: the label counts down once per second, for example 60, 59
    // and so on, and stops at 0 because the loop ends.
    var segundos by remember { mutableStateOf(size) }
    // Keyed on Unit, so the countdown runs once per appearance and is cancelled when this leaves
    // the composition.
    LaunchedEffect(Unit)
    {
        while (segundos > 0)
        {
            delay(1_000)
            segundos--
        }
    }
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default)
    {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center)
        {
            backgroundOverlay()
            sectionTitle(texto = segundos.toString())
        }
    }
}

@Composable
fun optionButton(texto: String, estilo: ButtonStyle, onClick: () -> Unit, modifier: Modifier = Modifier,
                 focusRequester: FocusRequester? = null, height: Float = 31f)
{
    // Set by onFocusChanged below and passed to styledLabel as its enabled flag, which only
    // toggles the focus ring colour.
    var focused by remember { mutableStateOf(false) }
    // The requester must be attached before onFocusChanged and clickable so that optionList can
    // move focus onto this button.
    val conFoco = if (focusRequester != null) modifier.focusRequester(focusRequester) else modifier
    // height goes to styledLabel's width parameter, which styledLabel uses as the outer height of
    // the pill.
    styledLabel(
        texto,
        estilo,
        focused,
        conFoco
            .onFocusChanged { focused = it.isFocused }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() }
            ),
        height
    )
}

@Composable
fun lineHeader(title: String?, modifier: Modifier = Modifier)
{
    // Seeded with the current time so the first frame is not empty before the loop runs.
    var ahora by remember { mutableStateOf(LocalTime.now().format(timeFormatter)) }
    LaunchedEffect(Unit)
    {
        // Ticks each second, but mutableStateOf ignores a write of an equal string, so the header
        // only recomposes when the minute text changes.
        while (true)
        {
            ahora = LocalTime.now().format(timeFormatter)
            delay(1_000)
        }
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = Medidas.margenHorizontal, top = Medidas.margenSuperior, end = Medidas.margenHorizontal),
        verticalAlignment = Alignment.CenterVertically
    )
    {
        TitleText(style = TextStyle(fontSize = 15.sp, letterSpacing = (-0.1).sp))
        if (title != null)
        {
            Spacer(modifier = Modifier.width(11.dp))
            Text(
                text = title,
                color = colorAcento(),
                fontSize = 8.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 2.2.sp
            )
        }
        // The weighted spacer takes all remaining width, which pushes the clock to the right edge.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = ahora,
            color = colorAcento(),
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace
        )
    }
}

@Composable
fun sectionTitle(texto: String, modifier: Modifier = Modifier, weight: Float = 42f)
{
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally)
    {
        // weight is passed on as the wheel's size in dp.
        spinningWheel(weight)
        Spacer(modifier = Modifier.height(11.dp))
        Text(text = texto, color = Colores.leyenda, fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Shows a dimmed full-screen dialog with two buttons: the left one is labelled extra and calls
 * onCancelar, and the right one is labelled cancelText and calls onConfirmar; confirmText is shown
 * as the body text under message.
 */
@Composable
fun confirmDialog(title: String?, message: String, confirmText: String?, cancelText: String, onConfirmar: () -> Unit,
                  onCancelar: () -> Unit, extra: String = "Cancelar", dismissOnBack: Boolean = true,
                  content: (@Composable ColumnScope.() -> Unit)? = null)
{
    // Back stays with the dialog either way, so it never reaches the screen underneath.
    BackHandler { if (dismissOnBack) onCancelar() }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center)
    {
        backgroundOverlay()
        // dismissOnBack picks a red tone and the danger button style, or mint and the principal
        // style, when it is false; the border colour is always Colores.dialogo because an explicit
        // color overrides the tone's default.
        dialogCard(
            tono = if (dismissOnBack) Tono.ROJO else Tono.MENTA,
            etiqueta = title,
            titulo = message,
            mensaje = confirmText,
            color = Colores.dialogo,
            padding = 20f,
            extra = content
        )
        {
            // message is passed as optionList's selected key, so the first button takes focus
            // again whenever the message changes.
            optionList(
                listOf(
                    ActionLine(extra, ButtonStyle.CRISTAL, onCancelar),
                    ActionLine(cancelText, if (dismissOnBack) ButtonStyle.PELIGRO else ButtonStyle.PRINCIPAL, onConfirmar)
                ),
                message
            )
        }
    }
}

/**
 * Lists every option as plain text and bolds the one whose index equals selected; an index outside
 * the list bolds none of them.
 */
@Composable
fun reasonDialog(motivo: String, titulo: String, detalle: String?, opciones: ArrayList<String>, selected: Int, modifier: Modifier = Modifier)
{
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default)
    {
        Column(modifier = modifier)
        {
            Text(titulo)
            Text(motivo)
            if (detalle != null) Text(detalle)
            opciones.forEachIndexed { indice, opcion ->
                Text(text = opcion, fontWeight = if (indice == selected) FontWeight.Bold else null)
            }
        }
    }
}

@Composable
fun captionText(texto: String, color: Color = colorAcento(), modifier: Modifier = Modifier)
{
    Text(
        text = texto,
        modifier = modifier,
        color = color,
        fontSize = 8.5.sp,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 2.sp
    )
}

@Composable
fun optionList(items: List<ActionLine>, selected: Any?, modifier: Modifier = Modifier)
{
    // One requester per item, rebuilt only when the number of items changes, so the focus targets
    // stay stable across recompositions.
    val focusRequesters = remember(items.size) { List(items.size) { FocusRequester() } }
    // Focus starts on the first option
    LaunchedEffect(selected, items.size, 0)
    {
        // getOrNull covers an empty list, where there is nothing to focus.
        focusRequesters.getOrNull(0)?.requestFocus()
    }
    Row(
        modifier = modifier.focusProperties { canFocus = false }.focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    )
    {
        items.forEachIndexed { index, opcion ->
            optionButton(
                texto = opcion.text,
                estilo = opcion.style,
                onClick = opcion.onClick,
                modifier = Modifier.focusProperties {
                    // Cancelling left on the first button and right on the last keeps horizontal
                    // moves from escaping the row at either end.
                    if (index == 0) left = FocusRequester.Cancel
                    if (index == items.lastIndex) right = FocusRequester.Cancel
                },
                focusRequester = focusRequesters[index]
            )
        }
    }
}

@Composable
fun colorBox(color: Color, size: Float)
{
    // size is given in dp, and the rectangle fills the whole square.
    Canvas(modifier = Modifier.size(size.dp))
    {
        drawRect(color = color)
    }
}

// Draws a line whose end points are given on a 24x24 grid scaled to width x height.
fun DrawScope.drawGridLine(color: Color, width: Float, height: Float, strokeWidth: Float,
                           x1: Float, y1: Float, x2: Float, y2: Float)
{
    // Each coordinate is scaled by its axis over 24; for example, on a 48-wide canvas x1 = 6 maps
    // to 48 × 6 / 24 = 12 px.
    drawLine(
        color,
        Offset(width * x1 / 24f, height * y1 / 24f),
        Offset(width * x2 / 24f, height * y2 / 24f),
        strokeWidth
    )
}

@Composable
fun infoMessage(texto: String?, modifier: Modifier = Modifier, bold: Boolean = true)
{
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default)
    {
        // A null text renders as an empty Text, which still takes up one line of height.
        Text(text = texto.orEmpty(), modifier = modifier, fontWeight = if (bold) FontWeight.Bold else null)
    }
}

@Composable
fun styledLabel(texto: String, estilo: ButtonStyle, enabled: Boolean, modifier: Modifier = Modifier, width: Float = 31f)
{
    val shape = CircleShape
    // Only the principal style adds 2 dp of inset between the focus ring and the filled pill.
    val grosorExtra = if (estilo == ButtonStyle.PRINCIPAL) 2f else 0f
    val (fondo, borde, colorTexto) = when (estilo)
    {
        ButtonStyle.PRINCIPAL -> Triple(colorAcento(), Color.Transparent, ThemeColors.background)
        ButtonStyle.CRISTAL -> Triple(Color.White.copy(alpha = 0.06f), Color.White.copy(alpha = 0.16f), Colores.textoSecundario)
        ButtonStyle.PELIGRO -> Triple(ThemeColors.error.copy(alpha = 0.1f), ThemeColors.error.copy(alpha = 0.45f), ThemeColors.error)
    }
    // The ring is always drawn at this width and only its colour depends on enabled, so the button
    // keeps the same size when focus arrives or leaves.
    val bordeFoco = 1.5f
    // Focus ring width plus the extra inset of the principal style
    val margen = grosorExtra + bordeFoco
    Box(
        modifier = modifier
            .border(bordeFoco.dp, if (enabled) colorAcento() else Color.Transparent, shape)
            .padding(margen.dp)
    )
    {
        // clip comes before background and the inner border so that both follow the circle shape.
        Box(
            modifier = Modifier
                .height((width - margen * 2).dp)
                .clip(shape)
                .background(fondo, shape)
                .border(0.75.dp, borde, shape)
                .padding(horizontal = 15.dp),
            contentAlignment = Alignment.Center
        )
        {
            Text(
                text = texto,
                color = colorTexto,
                fontSize = 11.sp,
                fontWeight = when (estilo)
                {
                    ButtonStyle.PRINCIPAL -> FontWeight.Bold
                    ButtonStyle.CRISTAL -> FontWeight.Medium
                    ButtonStyle.PELIGRO -> FontWeight.SemiBold
                },
                maxLines = 1
            )
        }
    }
}

@Composable
fun spinningWheel(size: Float, strokeWidth: Float = 3f)
{
    // The transition lives as long as this composable does, so the wheel keeps spinning until it
    // leaves the composition.
    val transicion = rememberInfiniteTransition(label = "rueda")
    val angulo by transicion.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1100, easing = LinearEasing), RepeatMode.Restart),
        label = "angulo"
    )
    Canvas(modifier = Modifier.size(size.dp).rotate(angulo))
    {
        // A 270-degree arc leaves a quarter gap, which makes the rotation visible; strokeWidth is
        // given in dp and converted to pixels.
        drawArc(
            color = colorAcento(),
            startAngle = 0f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = strokeWidth.dp.toPx(), cap = StrokeCap.Round)
        )
    }
}

@Composable
fun dialogCard(tono: Tono, etiqueta: String?, titulo: String, mensaje: String?, modifier: Modifier = Modifier,
               width: Float = 430f, color: Color = tono.color, alpha: Float = 0.3f, padding: Float = 22f,
               extra: (@Composable ColumnScope.() -> Unit)? = null, content: @Composable () -> Unit)
{
    val shape = RoundedCornerShape(14.dp)
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default)
    {
        // clip runs before background and border so both take the rounded shape, and padding comes
        // last so it insets only the content.
        Column(
            modifier = modifier
                .width(width.dp)
                .clip(shape)
                .background(Color.Black, shape)
                .border(1.dp, color.copy(alpha = alpha), shape)
                .padding(padding.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        )
        {
            // Children are stacked in order with 12 dp between them: label, title, optional
            // message, optional extra block, then content.
            if (etiqueta != null) captionText(etiqueta, color)
            Text(text = titulo, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            if (mensaje != null) Text(text = mensaje, color = Color.White, fontSize = 13.sp)
            if (extra != null) extra()
            content()
        }
    }
}

@Composable
fun defaultTextStyle(content: @Composable () -> Unit)
{
    // Replaces any inherited text style, such as a Material typography default, for everything
    // inside content.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default, content = content)
}

@Composable
fun backgroundOverlay(modifier: Modifier = Modifier, alpha: Float = 0.72f)
{
    // The dimming covers the full size offered by the parent and is drawn behind any children of
    // this Box.
    Box(
        modifier = modifier
            .fillMaxSize()
            .drawBehind { drawRect(color = Color.Black, alpha = alpha) }
    )
}

/** A vertical gap of the given fraction of the height its parent offers. */
@Composable
fun verticalSpacer(size: Float, modifier: Modifier = Modifier) = Spacer(modifier.fillMaxHeight(size))
