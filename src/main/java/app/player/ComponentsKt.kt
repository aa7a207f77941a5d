/*
 * Builds the Jetpack Compose pieces of the player overlay: the seek and progress bars, the
 * focus-aware chips and round buttons, info rows, the seek time bubble, the clock, and the title
 * logo, plus the string helpers they use. Several public entry points (PlayerHeader, FocusedItem,
 * OptionsPanel, InfoPanel, NextEpisodeCard) only wrap their matching *Content composable in
 * PlayerTheme. PlayerTheme lifts the Material minimum interactive size, so these small controls
 * keep their drawn sizes. Focus and selection always arrive as plain booleans, and the accent
 * color is read from ColorUtils.currentColor() on every composition. The seek visuals read fromMs,
 * targetMs, mode, forward and speed from ViewState, and ProgressBar turns those positions into
 * fractions of the total duration.
 */
package app.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.player.ControlIcon as TertiaryLoadBlock
import app.vpn.ChannelSource
import app.ui4.ColorUtils
import coil.compose.AsyncImage
import java.util.Calendar
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import androidx.compose.ui.graphics.Color.Companion.White as ContentColor
import androidx.compose.ui.graphics.Color.Companion.Black as SelectedContentColor
import androidx.compose.ui.graphics.Color.Companion.White as ValueColor
import app.ui4.ThemeColors.muted as LabelColor
import app.ui4.ThemeColors.muted as SecondaryTextColor
import app.ui4.ThemeColors.muted as SectionHeaderColor

/**
 * Componentes visuales del reproductor: barra de progreso, barra de seek,
 * indicador de velocidad, botones de acción, chips de pista/subtítulo.
 */

/** Familia tipográfica de tiempos, etiquetas y encabezados. */
val PlayerFontFamily: FontFamily = FontFamily.Monospace

/** Tamaño máximo del logo del título. */
val LOGO_MAX_HEIGHT: Dp = 120.dp
/**
 * This limit and LOGO_MAX_HEIGHT act only as upper bounds in TitleLogo, where ContentScale.Fit
 * scales the image to fit inside the box without changing its aspect ratio.
 */
val LOGO_MAX_WIDTH: Dp = 392.dp

// ─── Barra de progreso ───────────────────────────────────────────────────────

/** Barra con el tramo entre la posición de origen y la de destino del seek. */
@Composable
fun ProgressBar(viewState: ViewState, totalMs: Long, modifier: Modifier = Modifier) {
    // Clamping the total to at least 1 ms avoids dividing by zero when the duration is unknown or
    // zero. With totalMs 0 and fromMs 5000, the fraction is 5000 and is then clamped to 1f, so the
    // marker sits at the right edge.
    val total = totalMs.coerceAtLeast(1L).toFloat()
    // Both fractions are clamped to 0..1. For example, total 600000 with from 60000 gives 0.1, and
    // target 90000 gives 0.15.
    val fromF = (viewState.fromMs / total).coerceIn(0f, 1f)
    val targetF = (viewState.targetMs / total).coerceIn(0f, 1f)
    // The lower fraction is passed twice, then the upper one, then the raw from and target values,
    // so the track gets both the ordered span and the seek direction. A backward seek from 0.15 to
    // 0.1 produces (0.1, 0.1, 0.15, 0.15, 0.1).
    val segment = SubtitleSegment(min(fromF, targetF), min(fromF, targetF), max(fromF, targetF), fromF, targetF)

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(12.dp)
    ) {
        ProgressTrack(segment, viewState)
    }
}

// ─── Barra de seek rápido (SeekBar) ──────────────────────────────────────────

/**
 * Barra de seek: si hay estado de seek dibuja la barra de progreso completa,
 * si no, sólo la fracción [progress].
 */
@Composable
fun SeekBar(
    progress: Float,
    modifier: Modifier = Modifier,
    viewState: ViewState? = null,
    totalMs: Long = 0L
) {
    // When seek state exists, the full ProgressBar is drawn and progress is ignored; the return
    // skips the simple canvas below.
    if (viewState != null) {
        ProgressBar(viewState, totalMs, modifier)
        return
    }
    // Clamping keeps the filled part between zero and the full width.
    val pgr = progress.coerceIn(0f, 1f)
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(12.dp)
    ) {
        // Both lines run through the vertical center, and their stroke widths are in pixels, not
        // dp. A 1000 px wide bar at progress 0.25 ends its white fill at x = 250.
        val y = size.height / 2f
        drawLine(Color.White.copy(alpha = 0.16f), Offset(0f, y), Offset(size.width, y), strokeWidth = 4f)
        drawLine(Color.White, Offset(0f, y), Offset(size.width * pgr, y), strokeWidth = 4f)
    }
}

// ─── Chip de pista ───────────────────────────────────────────────────────────

@Composable
fun ChipLabel(
    label: String,
    selected: Boolean,
    focused: Boolean
) {
    val shape = RoundedCornerShape(14.dp)
    // The focus ring goes outside the clip, and its 2 dp padding shrinks the filled chip inside
    // the fixed 28 dp height. A focused chip shows a 24 dp pill inside the ring.
    var focusRing: Modifier = Modifier
    val baseModifier = Modifier.height(28.dp)
    if (focused) {
        focusRing = Modifier
            .border(1.5.dp, ColorUtils.currentColor(), shape)
            .padding(2.dp)
    }
    // A selected chip is filled with the accent color; any other chip gets a faint white fill.
    val background = if (selected) ColorUtils.currentColor() else Color.White.copy(alpha = 0.06f)

    // A thin outline is drawn only when the chip is not selected; a selected chip relies on its
    // accent fill alone.
    Box(
        modifier = baseModifier
            .then(focusRing)
            .clip(shape)
            .background(background)
            .border(
                if (selected) 0.dp else 0.75.dp,
                if (selected) Color.Transparent else Color.White.copy(alpha = 0.16f),
                shape
            )
            .padding(horizontal = 11.dp),
        contentAlignment = Alignment.Center
    ) {
        app.ui4.Text(
            text = label,
            color = if (selected) SelectedContentColor else ContentColor,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1
        )
    }
}

// ─── Botón de acción ─────────────────────────────────────────────────────────

@Composable
fun ActionButton(
    viewState: TertiaryLoadBlock,
    focused: Boolean,
    enabled: Boolean = false,
    destructive: Boolean = false
) {
    // A focused button grows to 38 dp, and its 3 dp ring padding on each side leaves a 32 dp
    // circle. The inner button therefore keeps the same size as an unfocused one and only gains
    // the ring.
    val size = if (focused) 38f else 32f
    var outline: Modifier = Modifier
    val baseModifier = Modifier.size(size.dp)
    val focusRing = if (focused) {
        Modifier
            .border(1.5.dp, ColorUtils.currentColor(), CircleShape)
            .padding(3.dp)
    } else {
        Modifier
    }
    // Enabled takes precedence over destructive. A destructive button that is not enabled gets the
    // accent color at 30% alpha, and all other cases get ControlBackground.
    val background = if (enabled) ColorUtils.currentColor()
        else if (destructive) ColorUtils.currentColor().copy(alpha = 0.3f)
        else ControlBackground
    // Only buttons that are not enabled get an outline: the accent color for destructive ones,
    // ControlBorder otherwise.
    if (!enabled) {
        outline = Modifier.border(
            0.75.dp,
            if (destructive) ColorUtils.currentColor() else ControlBorder,
            CircleShape
        )
    }

    Box(
        modifier = baseModifier
            .then(focusRing)
            .clip(CircleShape)
            .background(background)
            .then(outline),
        contentAlignment = Alignment.Center
    ) {
        // The icon is drawn 12 dp square, and its tint switches to the selected content color when
        // the button is enabled.
        StatusIcon(viewState, if (enabled) SelectedContentColor else ContentColor, 12f)
    }
}

// ─── Ícono de estado (StatusIcon) ────────────────────────────────────────────

@Composable
fun StatusIcon(
    viewState: TertiaryLoadBlock,
    tint: Color,
    strokeDp: Float
) {
    // strokeDp sets the side of the square canvas in dp, not a line width. drawStatusIcon paints
    // into that area with the given tint.
    Canvas(modifier = Modifier.size(strokeDp.dp)) {
        drawStatusIcon(viewState, tint)
    }
}

/**
 * Dibuja una línea cuyos extremos se dan como fracciones del ancho y alto indicados.
 */
fun DrawScope.drawSegment(
    color: Color,
    width: Float,
    height: Float,
    strokeWidth: Float,
    startX: Float,
    startY: Float,
    endX: Float,
    endY: Float
) {
    // Each endpoint is a fraction multiplied by the matching dimension. With width 20, height 10,
    // startX 0.5 and startY 0, the line starts at (10, 0).
    drawLine(
        color = color,
        start = Offset(width * startX, height * startY),
        end = Offset(width * endX, height * endY),
        strokeWidth = strokeWidth
    )
}

// ─── Título + subtítulo ──────────────────────────────────────────────────────

/** Fila de etiqueta (columna fija) y valor. */
@Composable
fun TitleSubtitle(title: String, subtitle: String) {
    Row(
        modifier = Modifier.padding(bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The fixed 88 dp label column lines up the values across stacked rows. Labels are cut to
        // one line, and the 2 dp top padding brings the smaller label text down toward the value's
        // first line.
        app.ui4.Text(
            text = title,
            modifier = Modifier
                .width(88.dp)
                .padding(top = 2.dp),
            color = LabelColor,
            fontSize = 10.sp,
            fontFamily = PlayerFontFamily,
            letterSpacing = 0.12.em,
            maxLines = 1
        )
        app.ui4.Text(
            text = subtitle,
            color = ValueColor,
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

// ─── InfoCard ────────────────────────────────────────────────────────────────

@Composable
fun InfoCard(
    label: String,
    text: String?,
    isCheckbox: Boolean,
    focused: Boolean
) {
    val shape = RoundedCornerShape(7.dp)
    // Focus gives a 9% accent tint and a 1.5 dp accent border. Without focus, both are transparent
    // and the border width is 0.
    val bgColor = if (focused) ColorUtils.currentColor().copy(alpha = 0.09f) else Color.Transparent
    val borderColor = if (focused) ColorUtils.currentColor() else Color.Transparent

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 32.dp)
            .background(bgColor, shape)
            .border(if (focused) 1.5.dp else 0.dp, borderColor, shape)
            .padding(horizontal = 9.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Hueco fijo para la marca de selección
        Box(modifier = Modifier.width(11.dp)) {
            // The 11 dp slot is always reserved, so labels line up whether or not the check mark
            // is shown.
            if (isCheckbox) {
                StatusIcon(TertiaryLoadBlock.CHECK, ColorUtils.currentColor(), 11f)
            }
        }
        Column {
            app.ui4.Text(
                text = label,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = if (isCheckbox) FontWeight.SemiBold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The secondary line is skipped only for null; an empty string still adds a text
            // element.
            if (text != null) {
                app.ui4.Text(
                    text = text,
                    color = SecondaryTextColor,
                    fontSize = 10.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}

// ─── Tiempos de reproducción ─────────────────────────────────────────────────

/**
 * Muestra el tiempo de destino y el diferencial de seek (o la velocidad en modo rápido).
 */
@Composable
fun PlaybackTimes(viewState: ViewState, modifier: Modifier = Modifier) {
    val target = viewState.targetMs
    // A negative target counts as zero, and milliseconds are truncated to whole seconds. For
    // example, 3725000 ms gives 3725 s, shown as 1:02:05, while 65000 ms gives 1:05.
    val totalSec = target.coerceAtLeast(0L) / 1000L
    val hh = totalSec / 3600L
    val mm = (totalSec % 3600L) / 60L
    val ss = totalSec % 60L
    val timeStr = if (hh > 0L) "%d:%02d:%02d".format(hh, mm, ss) else "%d:%02d".format(mm, ss)

    val deltaTxt: String

    // In fast mode, the bubble shows the direction arrows and the speed multiplier instead of a
    // time difference.
    if (viewState.mode == SeekMode.RAPIDO) {
        val dirArrow = if (viewState.forward) "▶▶" else "◀◀"
        deltaTxt = "$dirArrow ×${viewState.speed} · OK PARA VER DESDE AQUÍ"
    } else {
        // The difference is measured from the seek origin and uses a typographic minus sign.
        // Target 150000 with from 60000 gives "+1 min 30 s", a difference of -120000 gives "−2
        // min", and 45000 gives "+45 s". A difference of -500 ms truncates to 0 s and shows as "−0
        // s", while a difference of zero shows "+0 s".
        val delta = target - viewState.fromMs
        val sign = if (delta < 0L) "−" else "+"
        val seconds = abs(delta) / 1000L
        deltaTxt = when {
            seconds < 60L -> "$sign$seconds s"
            (seconds % 60L) == 0L -> "$sign${seconds / 60L} min"
            else -> "$sign${seconds / 60L} min ${seconds % 60L} s"
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .background(PanelBackground.copy(alpha = 0.92f), RoundedCornerShape(7.dp))
                .border(0.75.dp, ColorUtils.currentColor().copy(alpha = 0.5f), RoundedCornerShape(7.dp))
                .padding(horizontal = 10.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            app.ui4.Text(
                text = timeStr,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = PlayerFontFamily
            )
            Spacer(modifier = Modifier.height(1.dp))
            app.ui4.Text(
                text = deltaTxt,
                color = ColorUtils.currentColor(),
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = PlayerFontFamily
            )
        }
        // Pico que apunta hacia la barra
        Canvas(
            modifier = Modifier
                .width(10.dp)
                .height(5.dp)
        ) {
            // The triangle runs from the top corners down to the bottom center, forming a downward
            // tip under the bubble.
            val path = Path().apply {
                moveTo(0f, 0f)
                lineTo(size.width, 0f)
                lineTo(size.width / 2f, size.height)
                close()
            }
            drawPath(path, PanelBackground)
        }
    }
}

// ─── Reloj ───────────────────────────────────────────────────────────────────

@Composable
fun ClockLabel(modifier: Modifier = Modifier) {
    // The remembered state shows the current time on the first frame, before the loop has run
    // once.
    val timeState = remember { mutableStateOf(currentClockTime()) }

    // The keyed-on-Unit effect starts once and is cancelled when the label leaves composition.
    // Refreshing every 2 s means a minute change appears at most about 2 s late.
    LaunchedEffect(Unit) {
        while (true) {
            kotlinx.coroutines.delay(2000L)
            timeState.value = currentClockTime()
        }
    }

    app.ui4.Text(
        text = timeState.value,
        modifier = modifier,
        color = ColorUtils.currentColor(),
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = PlayerFontFamily
    )
}

// ─── Chips con ícono y de pista ──────────────────────────────────────────────

@Composable
fun ActionChip(icon: TertiaryLoadBlock, label: String, selected: Boolean) {
    // Selection swaps both the fill and the content color, which the icon and the label share.
    val shape = RoundedCornerShape(16.dp)
    val background = if (selected) ColorUtils.currentColor() else ControlBackground
    val contentColor = if (selected) SelectedContentColor else ContentColor

    Row(
        modifier = Modifier
            .height(32.dp)
            .clip(shape)
            .background(background)
            .border(
                if (selected) 0.dp else 0.75.dp,
                if (selected) Color.Transparent else ControlBorder,
                shape
            )
            .padding(horizontal = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        StatusIcon(icon, contentColor, 12f)
        app.ui4.Text(
            text = label,
            color = contentColor,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
        )
    }
}

@Composable
fun TrackChip(label: String, selected: Boolean, focused: Boolean) {
    val shape = RoundedCornerShape(13.dp)
    // Unlike ChipLabel, the focus ring adds no padding: it is drawn on the same bounds as the 0.75
    // dp outline, so focus does not change the chip's size.
    var focusRing: Modifier = Modifier
    val baseModifier = Modifier.height(26.dp)
    if (focused) {
        focusRing = Modifier.border(1.5.dp, ColorUtils.currentColor(), shape)
    }
    val background = if (selected) ColorUtils.currentColor().copy(alpha = 0.16f) else Color.Transparent
    val borderColor = if (selected) ColorUtils.currentColor().copy(alpha = 0.5f) else ControlBorder

    Box(
        modifier = baseModifier
            .then(focusRing)
            .clip(shape)
            .background(background)
            .border(0.75.dp, borderColor, shape)
            .padding(horizontal = 11.dp),
        contentAlignment = Alignment.Center
    ) {
        // The text uses fixed literal colors rather than the accent color.
        app.ui4.Text(
            text = label,
            color = Color(if (selected) 0xFFE4FFF0 else 0xFFAEB8B2),
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal
        )
    }
}

// ─── Indicador de carga ──────────────────────────────────────────────────────

@Composable
fun BoxScope.LoadingIndicator() {
    // As a BoxScope extension, the indicator centers itself in the enclosing Box. The transparent
    // track leaves only the moving arc visible.
    CircularProgressIndicator(
        modifier = Modifier
            .align(Alignment.Center)
            .size(26.dp),
        color = ColorUtils.currentColor().copy(alpha = 0.85f),
        strokeWidth = 2.dp,
        trackColor = Color.Transparent,
        strokeCap = StrokeCap.Butt
    )
}

// ─── Tema del reproductor ────────────────────────────────────────────────────

/** Envuelve el contenido sin tamaño mínimo de interacción. */
@Composable
fun PlayerTheme(content: @Composable () -> Unit) {
    // Providing Dp.Unspecified removes the minimum interactive size for everything inside, so 26
    // to 38 dp controls are not padded out to a larger touch target.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
        content()
    }
}

// ─── Encabezado de sección ───────────────────────────────────────────────────

@Composable
fun SectionHeader(text: String) {
    app.ui4.Text(
        text = text,
        modifier = Modifier.padding(start = 9.dp, end = 9.dp, bottom = 5.dp),
        color = SectionHeaderColor,
        fontSize = 10.sp,
        fontFamily = PlayerFontFamily,
        letterSpacing = 0.2.em
    )
}

// ─── Logo / título ───────────────────────────────────────────────────────────

/** Muestra el logo del contenido; si no hay o falla la carga, el título en texto. */
@Composable
fun TitleLogo(ui: PlayerUiState) {
    // The failure flag is keyed by the URL, so a new logo URL resets it and a load is tried again.
    val logoUrl = ui.logoUrl
    val logoFailed = remember(logoUrl) { mutableStateOf(false) }
    val title = cleanTitle(ui)
    // A blank URL, or an error reported through onError, shows the text title instead. Setting the
    // flag causes the recomposition that makes this switch.
    if (!logoUrl.isBlank() && !logoFailed.value) {
        AsyncImage(
            model = logoUrl,
            contentDescription = title,
            modifier = Modifier
                .heightIn(max = LOGO_MAX_HEIGHT)
                .widthIn(max = LOGO_MAX_WIDTH),
            onError = { logoFailed.value = true },
            alignment = Alignment.CenterStart,
            contentScale = ContentScale.Fit
        )
    } else {
        app.ui4.Text(
            text = title,
            color = Color.White,
            fontSize = 30.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 32.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

// ─── Helpers ─────────────────────────────────────────────────────────────────

fun currentClockTime(): String {
    // Calendar.getInstance uses the default time zone, and the hour field is the 24-hour one.
    val cal = Calendar.getInstance()
    return "%02d:%02d".format(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
}

fun formatDuration(totalMs: Long): String {
    // Zero or negative input returns "0:00". Seconds are truncated, so 59999 gives 0:59 and
    // 3600000 gives 1:00:00.
    if (totalMs <= 0L) return "0:00"
    val totalSec = totalMs / 1_000L
    val hh = totalSec / 3_600L
    val mm = (totalSec % 3_600L) / 60L
    val ss = totalSec % 60L
    return if (hh > 0L) "%d:%02d:%02d".format(hh, mm, ss)
    else "%d:%02d".format(mm, ss)
}

/**
 * Limpia el título: en series usa el nombre de la serie (o lo anterior a " - ")
 * y quita el sufijo " (YYYY)" final.
 */
fun cleanTitle(ui: PlayerUiState): String {
    var name = ui.title

    // The comparison is exact and case-sensitive, so only the value "series" triggers the series
    // naming.
    if (ui.contentType.equals("series")) {
        val seriesName = ui.serieTitulo
        // substringBefore returns the whole title when there is no " - ". With a blank series
        // name, "Show - S1E2" becomes "Show".
        name = if (seriesName.isBlank()) name.substringBefore(" - ") else seriesName
    }

    // The pattern removes only a four-digit group in parentheses at the very end, together with
    // the whitespace around it. "Name (1234)" becomes "Name", while "Name (1234) HD" is left
    // unchanged.
    val clipName = Pattern.compile("\\s*\\(\\d{4}\\)\\s*$").matcher(name).replaceAll("")
    return clipName.trim()
}
