/*
 * Holds several small Compose bodies behind one Function3 and picks one by the kind fixed at
 * construction. Each branch casts value to its own type, so the caller must pass the type that
 * matches the kind. Kind 0 draws a poster from a pair of strings. Kind 1 draws a title backdrop
 * that falls back to artwork. Kind 2 draws a tinted overlay and kind 3 two fixed labels inside a
 * box scope. Kind 4 draws a bulleted list of beta notes, kind 5 a cropped image from a URL, and
 * any other kind a fading highlight gradient.
 */
package app.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.account.ui.BetaNotes
import app.account.ui.ClockLabel
import app.account.ui.StatusLabel
import app.home.state.HomeTitleItem
import app.ui4.ColorPalette
import app.ui4.ColorUtils
import app.ui4.Text
import app.ui4.highlightColor
import coil.compose.AsyncImage

class ScreenContent(private val kind: Int) : Function3<Any?, Composer?, Int, Unit> {
    override fun invoke(value: Any?, composer: Composer?, changed: Int) {
        // A value of the wrong type fails the cast. Kinds 0, 1 and 5 accept null, while kinds 3
        // and 4 need a non-null scope.
        when (kind) {
            0 -> {
                // A null pair gives null for both poster strings. The width is always 150.
                val pair = value as Pair<String?, String?>?
                DetailScreenParts.renderPosterCard(pair?.first, pair?.second, width = 150)
            }

            1 -> {
                val title = value as HomeTitleItem?
                var cycling by remember(title?.background) { mutableStateOf(false) }
                Box(modifier = Modifier.fillMaxSize()) {
                    when {
                        title == null -> Unit
                        // The backdrop is shown while its URL is non-blank and has not failed.
                        // onError sets cycling, and the next composition falls through to the
                        // artwork branch.
                        title.background.isNullOrBlank().not() && !cycling -> {
                            AsyncImage(
                                model = title.background,
                                contentDescription = null,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .fillMaxWidth()
                                    .aspectRatio(16f / 9f),
                                onError = { cycling = true },
                                alignment = Alignment.TopEnd,
                                contentScale = ContentScale.Crop)
                        }

                        // The artwork fills the height at 2:3 and is anchored top-right. With no
                        // usable image at all, and also for a null title, the box stays empty.
                        !title.artwork.isNullOrBlank() -> {
                            AsyncImage(
                                model = title.artwork,
                                contentDescription = null,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .fillMaxHeight()
                                    .aspectRatio(2f / 3f, matchHeightConstraintsFirst = true),
                                contentScale = ContentScale.Crop)
                        }
                    }
                }
            }

            // Covers the whole area with the primary color at 22% opacity. value is ignored.
            2 -> Box(modifier = Modifier
                .fillMaxSize()
                .background(ColorPalette.Primary.copy(alpha = .22f), RectangleShape))

            3 -> {
                // value must be the enclosing BoxScope. It is needed only to center the status
                // text.
                val backdropScope = value as BoxScope
                ClockLabel("VINCULAR DISPOSITIVO", null)
                StatusLabel(
                    text = "PREPARANDO EL CÓDIGO",
                    messageModifier = with(backdropScope) { Modifier.align(Alignment.Center) }
                )
            }

            4 -> {
                val value = value as ColumnScope
                Spacer(Modifier.height(12.dp))
                // Each note string gets one row: a 5 dp dot in the current color, pushed 6 dp down
                // to line up with the first text line, then a 9 dp gap and the note text.
                BetaNotes.betaNotes.forEach {
                    Row(modifier = Modifier.padding(bottom = 6.dp)) {
                        Box(
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .size(5.dp)
                                .clip(CircleShape)
                                .background(ColorUtils.currentColor(), RectangleShape)
                        )
                        Spacer(Modifier.width(9.dp))
                        Text(
                            text = it,
                            color = ColorPalette.Secondary,
                            fontSize = 11.5.sp,
                            lineHeight = 16.5.sp
                        )
                    }
                }
            }

            5 -> {
                val url = value as String?
                if (!url.isNullOrBlank()) {
                    AsyncImage(
                        model = url,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        alignment = Alignment.TopEnd,
                        contentScale = ContentScale.Crop)
                }
            }

            // Degradado vertical del color de resalte que pierde opacidad hacia abajo.
            else -> Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0f to highlightColor,
                            0.3f to highlightColor,
                            0.4f to highlightColor.copy(alpha = 0.88f),
                            0.6f to highlightColor.copy(alpha = 0.55f),
                            1f to highlightColor.copy(alpha = 0.4f))))
        }
    }
}
