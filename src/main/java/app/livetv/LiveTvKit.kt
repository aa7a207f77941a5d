/*
 * Shared building blocks of the live TV screens: column positions, focus outlines, an error dialog
 * over a veil, a loading notice and two overlays drawn over the playing channel. Both overlays
 * take the channel, its programme list and a time in milliseconds. They reduce that time to whole
 * seconds and ask ProgramUtils for the programme on now and the ones after it, so they agree on
 * what is airing. SinopsisCompleta also collects a flow of scroll steps and turns each one into an
 * animated scroll of its description. The outlines, chips, spinner and labels take their colour
 * from the accent helper, so they all follow the same accent.
 */
package app.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.em
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ColorUtils.accent as accentColor
import app.ui4.reasonDialog
import com.dorvivik.core.model.UpstreamLiveStream

/** Where the list screen's columns sit on the 960 dp wide TV screen. */
object LiveTvLayout {
    /**
     * Columns from left to right: the categories run from 48 to 248 dp, then a 16 dp gap, then the
     * channels from 264 to 604 dp.
     */
    val categoriesStart: Dp = 48.dp
    val categoriesWidth: Dp = 200.dp
    val channelsStart: Dp = 264.dp
    val channelsWidth: Dp = 340.dp
    /** How far right the dark backdrop behind the lists reaches past its default stops. */
    val gradientShift: Dp = 0.dp
}

/** The gap between the guide's clock and its category chips. */
val HeaderClockSpacing: Dp = 18.dp

/** The guide's category chips row: room before the first chip and after the last. */
val ChipRowStartPadding: Dp = 2.dp
/**
 * The 48 dp end padding matches the 48 dp side margin the overlays below use.
 */
val ChipRowEndPadding: Dp = 48.dp

/** The focused card's outline, in the accent colour. */
@Composable
fun Modifier.focusedOutline(shape: Shape): Modifier = border(1.5.dp, accentColor(), shape)

/** The focused guide cell: the accent outline with a glow around it. */
@Composable
fun Modifier.focusGlow(shape: Shape): Modifier =
    shadow(10.dp, shape, ambientColor = accentColor(), spotColor = accentColor()).border(1.5.dp, accentColor(), shape)

/**
 * The live screens' error dialog over a veil: [title] is the reason, [message] the headline,
 * [description] the detail; the buttons' texts, with the one at [initialFocus] (the view model's
 * choice, moved by ← →) marked.
 */
@Composable
fun ReasonDialog(
    title: String,
    message: String,
    description: String?,
    buttons: List<Pair<String, ButtonKind>>,
    initialFocus: Int,
) {
    // A full-screen black veil at 60% alpha dims the screen behind, and the dialog is centred on
    // it.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
        // Only the button texts reach reasonDialog, so each pair's ButtonKind is not used here;
        // the texts are copied into an ArrayList.
        reasonDialog(
            title,
            message,
            description,
            ArrayList(buttons.map { it.first }),
            initialFocus,
            Modifier.background(Color(0xFF0D1210), RoundedCornerShape(12.dp)).padding(24.dp),
        )
    }
}

/** The loading notice over the live screen, with its [text]. */
@Composable
fun LoadingState(text: String) {
    // A 28 dp accent spinner, centred on the screen, with the text 12 dp below it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(modifier = Modifier.size(28.dp), color = accentColor(), strokeWidth = 2.dp)
            Spacer(Modifier.height(12.dp))
            Text(text, color = Color.White, fontSize = 13.sp)
        }
    }
}

/**
 * The banner of the channel on screen (OK, or after a zap): the channel, "EN DIRECTO" with the
 * clock, the programme on now with its progress and the next one.
 */
@Composable
fun SinopsisTeclaOk(
    selectedStream: UpstreamLiveStream?,
    selectedSchedule: List<EpgProgram>,
    playbackElapsedMs: Long,
    visible: Boolean,
) {
    // The banner shows only while visible is true and a stream is given, with a 200 ms fade on the
    // way in and on the way out.
    AnimatedVisibility(visible && selectedStream != null, Modifier.fillMaxSize(), fadeIn(tween(200)), fadeOut(tween(200))) {
        // During the fade-out the content can recompose after selectedStream became null, so a
        // null stream returns early instead of drawing.
        val stream = selectedStream ?: return@AnimatedVisibility
        // Milliseconds become whole seconds, the unit given to ProgramUtils here; for example,
        // 90_500 ms gives 90.
        val ahora = playbackElapsedMs / 1_000
        val actual = ProgramUtils.findProgramAt(selectedSchedule, ahora)
        // Only one upcoming programme is asked for, and if there is none the DESPUÉS line is left
        // out.
        val siguiente = ProgramUtils.getUpcomingPrograms(1, ahora, selectedSchedule).firstOrNull()
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomStart) {
            Row(
                Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.78f)).padding(horizontal = 48.dp, vertical = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CoverImage(stream.streamIcon, stream.name.orEmpty(), 56.dp, 8.dp, 9.sp)
                // The text column has a fixed 560 dp width, so long titles end in an ellipsis
                // instead of widening the row.
                Column(Modifier.width(560.dp)) {
                    LiveIndicator(playbackElapsedMs, Modifier)
                    Text(stream.name.orEmpty(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Without a current programme, the time range and the progress bar are
                    // skipped, and only the channel name and the live line remain.
                    if (actual != null) {
                        Text("${ProgramUtils.timeRange(actual)}  ${actual.titulo}", color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.height(4.dp))
                        ProgressBar(ProgramUtils.progressFraction(actual, ahora), 2.dp, Modifier.fillMaxWidth())
                    }
                    if (siguiente != null) {
                        Spacer(Modifier.height(4.dp))
                        Text("DESPUÉS  ${ProgramUtils.timeRange(siguiente)}  ${siguiente.titulo}", color = Color(0xFF9FB0A7), fontSize = 11.sp, fontFamily = FontFamily.Monospace, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

/**
 * The full synopsis of the channel on screen (OK twice): the channel with "EN DIRECTO" and the
 * clock, the programme on now with its time, genres, countdown, progress and its description
 * (▲▼ steps from [desplazar] scroll it), the next four, and the key hints. The readable form of the
 * decompiled ChannelInfoOverlay, as UiUtils.drawStreamList shows it.
 */
@Composable
fun SinopsisCompleta(
    visible: Boolean,
    canReport: Boolean,
    stream: UpstreamLiveStream?,
    programs: List<EpgProgram>,
    nowMillis: Long,
    desplazar: Flow<Int>,
) {
    // The same show rule and fades as the banner apply; the early return on the next line covers
    // the fade-out after the stream became null.
    AnimatedVisibility(visible && stream != null, Modifier.fillMaxSize(), fadeIn(tween(200)), fadeOut(tween(200))) {
        val canal = stream ?: return@AnimatedVisibility
        val ahora = nowMillis / 1_000
        val actual = ProgramUtils.findProgramAt(programs, ahora)
        // Four upcoming programmes are asked for, to fill the A CONTINUACIÓN column.
        val siguientes = ProgramUtils.getUpcomingPrograms(4, ahora, programs)
        // Scroll state keyed to the channel and the current programme.
        val scrollState = key(canal.streamId, actual?.inicio) { rememberScrollState() }
        // One scroll step is 120 dp converted to pixels at the current density; for example, at
        // density 3 that is 360 px.
        val pasoPx = with(LocalDensity.current) { 120.dp.toPx() }
        // The effect restarts when the flow, the scroll state or the step size changes, so after a
        // channel or programme change the steps drive the new scroll state.
        LaunchedEffect(desplazar, scrollState, pasoPx) {
            // Each value is multiplied by the step, so -1 scrolls one step up. animateScrollBy
            // suspends, so the next value is handled only after the previous animation ends.
            desplazar.collect { paso -> scrollState.animateScrollBy(paso * pasoPx) }
        }
        val secundario = Color(0xFF9FB0A7)
        val tenue = Color(0xFF7E8D85)
        // The backdrop goes from 97% alpha at the top to 82% at the bottom, letting more of the
        // picture show through the lower part.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color(0xFF080C09).copy(alpha = 0.97f),
                    0.58f to Color(0xFF080C09).copy(alpha = 0.94f),
                    1f to Color(0xFF080C09).copy(alpha = 0.82f),
                ),
            ),
        ) {
            // Header: logo, channel name and live indicator.
            Row(Modifier.fillMaxWidth().padding(start = 48.dp, top = 32.dp, end = 48.dp), verticalAlignment = Alignment.CenterVertically) {
                CoverImage(canal.streamIcon, canal.name.orEmpty(), 36.dp, 6.dp, 7.sp)
                Spacer(Modifier.width(9.dp))
                Column(Modifier.weight(1f)) {
                    Text(canal.name.orEmpty(), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                    Row(Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(5.dp).background(Color(0xFFFF5A5F), CircleShape))
                        Spacer(Modifier.width(4.dp))
                        Text("EN DIRECTO", color = Color.White, fontSize = 7.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.18.em)
                        Text("·", Modifier.padding(horizontal = 5.dp), color = tenue, fontSize = 7.sp, fontFamily = FontFamily.Monospace)
                        TimeText(nowMillis, Modifier, secundario)
                    }
                }
            }
            // The programme on now.
            Column(Modifier.padding(start = 48.dp, top = 105.dp, bottom = 70.dp).width(510.dp).fillMaxHeight()) {
                Text("AHORA", color = accentColor(), fontSize = 8.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.2.em)
                Spacer(Modifier.height(6.dp))
                // Without a programme, only this fallback title is shown.
                Text(actual?.titulo ?: "Sin información de programación", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold, lineHeight = 32.6.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
                if (actual != null) {
                    Spacer(Modifier.height(11.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        InfoChip(ProgramUtils.timeRange(actual), true)
                        ProgramUtils.categoriesText(actual)?.let { InfoChip(it, false) }
                        // The countdown label is lowercased and then its first character
                        // uppercased, so "ABC DEF" becomes "Abc def". Locale.ROOT makes the result
                        // the same whatever the device language.
                        InfoChip(ProgramUtils.countdownLabel(actual, ahora).lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) }, false)
                    }
                    Spacer(Modifier.height(9.dp))
                    // This progress bar is thicker than the banner's (2.5 dp against 2 dp) and
                    // limited to 310 dp wide.
                    ProgressBar(ProgramUtils.progressFraction(actual, ahora), 2.5.dp, Modifier.width(310.dp))
                    // The description goes through parseCategories, and when that returns null
                    // neither the description nor its spacer is drawn.
                    ProgramUtils.parseCategories(actual.descripcion)?.let { descripcion ->
                        Spacer(Modifier.height(15.dp))
                        // weight(1f, false) lets the text take at most the height left in the
                        // column without forcing it to fill it. verticalScroll with the keyed
                        // state lets the collected steps reach the overflowing part.
                        Text(descripcion, Modifier.weight(1f, false).verticalScroll(scrollState), color = Color(0xFFD6DED9), fontSize = 13.5.sp, lineHeight = 21.6.sp)
                    }
                }
            }
            // The next programmes.
            Column(Modifier.padding(start = 630.dp, top = 120.dp).width(282.dp)) {
                Text("A CONTINUACIÓN", color = accentColor(), fontSize = 8.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.2.em)
                Spacer(Modifier.height(3.dp))
                // The first upcoming programme is highlighted, with its time in the accent and its
                // title in white; the others use the secondary grey.
                siguientes.forEachIndexed { indice, programa ->
                    Row(Modifier.padding(vertical = 6.dp)) {
                        Text(ProgramUtils.formatTimeSystemZone(programa.inicio), color = if (indice == 0) accentColor() else secundario, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                        Spacer(Modifier.width(10.dp))
                        Text(programa.titulo, color = if (indice == 0) Color.White else secundario, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
            // Footer with the key hints.
            Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = 48.dp, end = 48.dp, bottom = 28.dp)) {
                Box(Modifier.fillMaxWidth().height(0.5.dp).background(Color.White.copy(alpha = 0.08f)))
                Row(Modifier.fillMaxWidth().padding(top = 11.dp), verticalAlignment = Alignment.CenterVertically) {
                    // maxValue is above 0 only when the description overflows its box, so the LEER
                    // MÁS hint appears only then. It reads the same scroll state the description
                    // uses.
                    val puedeLeerMas = scrollState.maxValue > 0
                    Text(
                        "OK CERRAR   ·   ▲▼ CAMBIAR DE CANAL" +
                            (if (puedeLeerMas) "   ·   ◀▶ LEER MÁS" else "") +
                            (if (canReport) "   ·   MANTÉN OK NOTIFICAR INCIDENCIA" else ""),
                        color = secundario, fontSize = 8.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.14.em,
                    )
                    // The weighted spacer pushes the closing note to the right end of the footer.
                    Spacer(Modifier.weight(1f))
                    Text("EL CANAL SIGUE EN DIRECTO DETRÁS", color = tenue, fontSize = 7.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.12.em)
                }
            }
        }
    }
}

/** A programme fact in a rounded chip; [destacado] fills it with the accent. */
@Composable
private fun InfoChip(texto: String, destacado: Boolean) {
    val forma = RoundedCornerShape(4.dp)
    // A highlighted chip gets an 18% accent fill with accent text; any other chip gets a 6% white
    // fill with grey text.
    Text(
        texto,
        Modifier.background(if (destacado) accentColor().copy(alpha = 0.18f) else Color.White.copy(alpha = 0.06f), forma).padding(horizontal = 7.dp, vertical = 3.dp),
        color = if (destacado) accentColor() else Color(0xFF9FB0A7),
        fontSize = 9.sp,
        fontFamily = FontFamily.Monospace,
    )
}
