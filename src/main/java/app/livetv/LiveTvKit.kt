package app.livetv

import androidx.compose.foundation.background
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
import app.ui.accentColor
import app.ui4.reasonDialog
import com.dorvivik.core.model.UpstreamLiveStream

/** Where the list screen's columns sit on the 960 dp wide TV screen. */
object LiveTvLayout {
    val categoriesStart: Dp = 48.dp
    val categoriesWidth: Dp = 200.dp
    val channelsStart: Dp = 264.dp
    val channelsWidth: Dp = 340.dp
    /** How far right the dark backdrop behind the lists reaches past its default stops. */
    val gradientShift: Dp = 0.dp
}

/** The live screens' label and caption face. */
val DefaultShape: FontFamily = FontFamily.Monospace

/** The key hints' face. */
val labelFontFamily: FontFamily = FontFamily.Monospace

/** The guide's label face. */
val GuideFontFamily: FontFamily = FontFamily.Monospace

/** The gap between the guide's clock and its category chips. */
val HeaderClockSpacing: Dp = 18.dp

/** The guide's category chips row: room before the first chip and after the last. */
val ChipRowStartPadding: Dp = 2.dp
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
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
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
    AnimatedVisibility(visible && selectedStream != null, Modifier.fillMaxSize(), fadeIn(tween(200)), fadeOut(tween(200))) {
        val stream = selectedStream ?: return@AnimatedVisibility
        val ahora = playbackElapsedMs / 1_000
        val actual = ProgramUtils.findProgramAt(selectedSchedule, ahora)
        val siguiente = ProgramUtils.getUpcomingPrograms(1, ahora, selectedSchedule).firstOrNull()
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomStart) {
            Row(
                Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.78f)).padding(horizontal = 48.dp, vertical = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CoverImage(stream.streamIcon, stream.name.orEmpty(), 56.dp, 8.dp, 9.sp)
                Column(Modifier.width(560.dp)) {
                    LiveIndicator(playbackElapsedMs, Modifier)
                    Text(stream.name.orEmpty(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (actual != null) {
                        Text("${ProgramUtils.timeRange(actual)}  ${actual.titulo}", color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.height(4.dp))
                        ProgressBar(ProgramUtils.progressFraction(actual, ahora), 2.dp, Modifier.fillMaxWidth())
                    }
                    if (siguiente != null) {
                        Spacer(Modifier.height(4.dp))
                        Text("DESPUÉS  ${ProgramUtils.timeRange(siguiente)}  ${siguiente.titulo}", color = Color(0xFF9FB0A7), fontSize = 11.sp, fontFamily = DefaultShape, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}
