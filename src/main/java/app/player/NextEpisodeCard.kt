/*
 * Draws the "next episode" card in the bottom-end corner of a full-size box: a thumbnail, a season
 * and episode label, the title and two chips, with a fixed hint line below. It keeps no state of
 * its own, so every change on screen comes from recomposing with new arguments. countdownSeconds
 * only appears in the first chip's text. playEnabled is passed straight to the first chip and
 * negated for the second, so exactly one of the two chips gets true as its third argument.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.ui4.ColorUtils.accent as AccentColor
import app.ui4.Medidas.margenSuperior as SafeAreaBottom
import app.ui4.Medidas.margenHorizontal as SafeAreaEnd
import coil.compose.AsyncImage
import app.player.PlayerFontFamily as LabelFontFamily
import app.ui4.ThemeColors.muted as MutedTextColor

@Composable
fun NextEpisodeCard(
    episode: NextEpisodeInfo,
    countdownSeconds: Int,
    playEnabled: Boolean
) {
    // The box fills its parent so that aligning to BottomEnd places the card at the corner of the
    // whole available area. The SafeAreaEnd and SafeAreaBottom paddings then keep it away from the
    // edges.
    Box(modifier = Modifier.fillMaxSize()) {
        // Card anchored to the bottom-end corner, with the hint line below it
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = SafeAreaEnd, bottom = SafeAreaBottom),
            horizontalAlignment = Alignment.End
        ) {
            // Background and border share the same 11dp shape, so the border follows the rounded
            // corners. Padding comes after both, so it insets only the content: 14dp on each side
            // leaves 382dp of the fixed 410dp width for the thumbnail, the gap and the text.
            Row(
                modifier = Modifier
                    .width(410.dp)
                    .background(Color(0xFF0A0F0C).copy(alpha = 0.94f), RoundedCornerShape(11.dp))
                    .border(0.75.dp, AccentColor().copy(alpha = 0.28f), RoundedCornerShape(11.dp))
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The gradient is painted under the image slot and stays visible whenever no image
                // is drawn on top of it. Clipping here also rounds the corners of the cropped
                // image.
                Box(
                    modifier = Modifier
                        .size(128.dp, 72.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Brush.linearGradient(listOf(Color(0xFF2A3632), Color(0xFF151C19))))
                ) {
                    // A blank or whitespace-only URL skips the image request entirely and leaves
                    // only the gradient.
                    if (episode.thumbnailUrl.isNotBlank()) {
                        // Crop fills the whole 128x72 slot while keeping the image's aspect ratio,
                        // trimming whatever overflows. The null description marks the image as
                        // decorative.
                        AsyncImage(
                            model = episode.thumbnailUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                // Weight gives the text column whatever width is left after the thumbnail and the
                // gap: 382 - 128 - 12 = 242dp.
                Column(modifier = Modifier.weight(1f)) {
                    // For season 2, episode 5 this reads "SIGUIENTE · T2 · E5".
                    Text(
                        text = "SIGUIENTE · T${episode.seasonNumber} · E${episode.episodeNumber}",
                        color = AccentColor(),
                        fontSize = 10.sp,
                        fontFamily = LabelFontFamily,
                        letterSpacing = 0.2.em
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // The title is kept to one ellipsized line so that a long title cannot push
                    // the chip row down.
                    Text(
                        text = episode.title,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The countdown text is rebuilt on every recomposition; with
                        // countdownSeconds = 7 it reads "▶ Ver ahora · 7".
                        ChipLabel("▶ Ver ahora · $countdownSeconds", true, playEnabled)
                        ChipLabel("Ver los créditos", false, !playEnabled)
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // This hint is constant text and does not follow countdownSeconds.
            Text(
                text = "SALE AL EMPEZAR LOS CRÉDITOS · SE PONE SOLO A LOS 15 S",
                color = MutedTextColor,
                fontSize = 10.sp,
                fontFamily = LabelFontFamily,
                letterSpacing = 0.1.em
            )
        }
    }
}
