/*
 * Builds the Compose pieces of the catalog detail screens: progress tracks with watched and
 * remaining labels, pill action buttons, tags and wrapping tag rows, small canvas-drawn glyphs,
 * episode cards and a title logo that falls back to text. The two screen entry points read a
 * ContentDetailUiState, work out resume values, create FocusRequesters and scroll or list state,
 * and pass all of it positionally to DetailContent or SeriesDetailContent. Their LaunchedEffects
 * move focus only once the state reports cargado as true. Each focusable piece keeps its own
 * focused flag, updated from onFocusChanged, and swaps a transparent 1.5dp border for focusRing,
 * so gaining focus never changes its size.
 */
package app.catalog

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.ui4.Text as ChipText
import app.ui4.ThemeColors.highlight as HighlightColor
import app.ui4.Text
import app.catalog.TextFormatter.formatDuration as episodeDurationLabel
import app.catalog.TextFormatter.formatEpisodeTitle as cleanEpisodeTitle
import app.catalog.WrapRowMeasurePolicy as TagFlowMeasurePolicy
import app.ui4.ColorUtils.lerpColor as blendAccent
import app.ui4.ColorUtils.accent as currentAccent
import app.ui4.Colors.accent as ColorAccent
import app.ui4.ColorUtils.accent as tagTextColor
import coil.compose.AsyncImage
import com.dorvivik.core.model.UpstreamEpisode
import java.util.Locale
import kotlin.math.ceil
import kotlinx.coroutines.launch

/** Font family shared by the small uppercase labels of the detail screens. */
val labelFontFamily: FontFamily = FontFamily.Monospace

/** Thin rounded progress track; the filled part is clamped to 0..1. */
@Composable
fun drawProgressBar(progress: Float, modifier: Modifier) {
    // One shape drives the clip and both backgrounds, so the filled part keeps the same rounded
    // ends as the track.
    val shape = RoundedCornerShape(1.5.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(Color.White.copy(alpha = 0.12f), shape),
    ) {
        // The fill width is a fraction of the track after clamping: 0.5 fills half, 1.4 fills all
        // of it, and -0.2 draws nothing.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .background(ColorAccent, shape),
        )
    }
}

/** "VISTO h:mm:ss" / "QUEDAN n MIN" labels above a progress bar. */
@Composable
fun drawWatchedProgress(
    watchedMs: Long,
    totalMs: Long,
) {
    // Fixed 310dp width; the labels row and the 3dp bar below both stretch to it.
    Column(Modifier.width(310.dp)) {
        Row(Modifier.fillMaxWidth(1f)) {
            // Negative positions clamp to 0, and integer division drops the leftover milliseconds,
            // so 3_725_999 ms becomes 3725 s.
            val watchedSec = (watchedMs / 1000L).coerceAtLeast(0L)
            val hours = watchedSec / 3600
            // The % and / operators bind left to right, so this is (watchedSec % 3600) / 60: 3725
            // s gives 125 % 60... no, 3725 % 3600 = 125, then 125 / 60 = 2 minutes.
            val minutes = watchedSec % 3600 / 60
            val seconds = watchedSec % 60
            // Hours appear only when non-zero: 3725 s gives "1:02:05", while 125 s gives "2:05".
            // Minutes are not zero-padded in the short form.
            val watchedLabel = if (hours > 0L) {
                "%d:%02d:%02d".format(hours, minutes, seconds)
            } else {
                "%d:%02d".format(minutes, seconds)
            }
            // The weight makes this label take the free width, which pushes the remaining-time
            // label to the right end of the row.
            Text(
                text = "VISTO $watchedLabel",
                modifier = Modifier.weight(1f),
                color = ColorWatched,
                fontSize = 8.5.sp,
                fontFamily = labelFontFamily,
                letterSpacing = 0.12.em,
            )
            // If watched exceeds total, the remainder clamps to 0 and the label shows "QUEDAN 0
            // MIN".
            val remainingMs = (totalMs - watchedMs).coerceAtLeast(0L)
            // Rounds up to whole minutes: 61_000 ms gives 2 and 59_000 ms gives 1. Only exactly 0
            // ms gives 0.
            val remainingMinutes = ceil(remainingMs / 60_000.0).toInt()
            Text(
                text = "QUEDAN $remainingMinutes MIN",
                color = ColorAccent,
                fontSize = 8.5.sp,
                fontFamily = labelFontFamily,
                letterSpacing = 0.12.em,
            )
        }
        Spacer(Modifier.height(5.dp))
        // A zero or negative total yields an empty bar instead of dividing by zero. For example,
        // 30 of 60 minutes gives 0.5.
        val progress = if (totalMs > 0L) {
            (watchedMs.toFloat() / totalMs).coerceIn(0f, 1f)
        } else 0f
        drawProgressBar(
            progress,
            Modifier.fillMaxWidth(1f).height(3.dp),
        )
    }
}

/** Pill button with an icon and an optional label; icon-only when [text] is null. */
@Composable
fun drawActionButton(
    text: String?,
    kind: ContentRef,
    icon: @Composable (Color) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This focus flag is local to the button. It is written by onFocusChanged and read for the
    // ring, the TERCIARIO text color and the SECUNDARIO background alpha.
    val focused = remember { mutableStateOf(false) }
    val shape = CircleShape
    // Only TERCIARIO changes its content color with focus. The other two kinds keep a fixed color,
    // and the same color goes to both the icon lambda and the label.
    val contentColor = when (kind) {
        ContentRef.PRINCIPAL -> ColorOnAccent
        ContentRef.SECUNDARIO -> ColorTextPrimary
        ContentRef.TERCIARIO -> if (focused.value) ColorTextPrimary else ColorTextSecondary
    }
    // onFocusChanged sits outside clickable, so it sees the focus of the clickable target. The
    // unfocused transparent 1.5dp border matches the ring's width, and the 3dp padding then leaves
    // a gap between the ring and the pill.
    Box(
        modifier = modifier
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .then(
                if (focused.value) focusRing(shape) else Modifier.border(1.5.dp, Color.Transparent, shape),
            )
            .padding(3.dp),
    ) {
        // PRINCIPAL gets a solid accent fill. SECUNDARIO gets a translucent white fill (0.06, or
        // 0.12 when focused) with a hairline border. TERCIARIO gets no background at all, so only
        // its text color shows focus.
        val background = when (kind) {
            ContentRef.PRINCIPAL -> Modifier.background(currentAccent(), shape)
            ContentRef.SECUNDARIO -> Modifier
                .background(Color.White.copy(alpha = if (focused.value) 0.12f else 0.06f), shape)
                .border(0.75.dp, Color.White.copy(alpha = 0.16f), shape)
            ContentRef.TERCIARIO -> Modifier
        }
        // With no label the row becomes a 38 by 38 square, which CircleShape clips to a circle.
        // Horizontal padding is 0 in that case, 21dp for PRINCIPAL and 16dp for the others.
        Row(
            modifier = Modifier
                .height(38.dp)
                .then(if (text == null) Modifier.width(38.dp) else Modifier)
                .clip(shape)
                .then(background)
                .padding(
                    horizontal = if (text == null) 0.dp else if (kind == ContentRef.PRINCIPAL) 21.dp else 16.dp,
                ),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (text == null) {
                // With no label, the icon is centered in the whole square rather than placed at
                // the row's start.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    icon(contentColor)
                }
            } else {
                icon(contentColor)
                Text(
                    text = text,
                    color = contentColor,
                    fontSize = if (kind == ContentRef.PRINCIPAL) 13.sp else 12.5.sp,
                    fontWeight = if (kind == ContentRef.PRINCIPAL) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

/** Small rounded tag; the highlighted variant uses the highlight color. */
@Composable
fun drawHighlightText(text: String, focused: Boolean) {
    val shape = RoundedCornerShape(4.dp)
    // The focused flag only selects the highlight palette. drawEpisodeSection passes true for its
    // leading title tag, so the flag does not follow actual input focus.
    val color = if (focused) HighlightColor else tagTextColor()
    val background = if (focused) HighlightColor.copy(alpha = 0.12f) else currentAccent().copy(alpha = 0.07f)
    val borderColor = if (focused) HighlightColor.copy(alpha = 0.35f) else currentAccent().copy(alpha = 0.22f)
    Text(
        text = text,
        modifier = Modifier
            .background(background, shape)
            .border(0.5.dp, borderColor, shape)
            .padding(horizontal = 7.dp, vertical = 3.5.dp),
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = labelFontFamily,
        maxLines = 1,
    )
}

/** Spaced caption in the accent color. */
@Composable
fun drawCaption(text: String) {
    // Wide 0.28em letter spacing and 9sp monospace text, tinted with the current accent on each
    // composition.
    Text(
        text = text,
        color = currentAccent(),
        fontSize = 9.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = labelFontFamily,
        letterSpacing = 0.28.em,
    )
}

/** Movie detail screen: sets up focus, scroll and back handling around the detail content. */
@Composable
fun drawPlayerScreen(
    estado: ContentDetailUiState,
    onReproducir: (Boolean) -> Unit,
    onVerDespues: () -> Unit,
    onVolver: () -> Unit,
    onAccionExtra: (() -> Unit)?,
) {
    // Both values are in milliseconds and feed the resume check below.
    val posicionMs = estado.vodPositionMs
    val duracionMs = estado.vodDurationMs
    // Resume is offered only for a started, unfinished playback.
    val showResume = !estado.vodCompleted && posicionMs > 0L && duracionMs > 0L && posicionMs < duracionMs
    // playFocus is the initial target and the one restored on back. secondaryFocus is the target
    // once the content reports it has scrolled.
    val playFocus = remember { FocusRequester() }
    val secondaryFocus = remember { FocusRequester() }
    // scrolled and overlayVisible are owned here and passed into DetailContent, which can write
    // them. Setting scrolled to true triggers the focus effect below, and the back handler below
    // resets it.
    val scrolled = remember { mutableStateOf(false) }
    val overlayVisible = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    // Converted with the current density, so at density 2.0 this is 144 px.
    val heroHeightPx = with(LocalDensity.current) { 72.dp.toPx() }
    // Keyed on cargado, so it runs again each time that value changes. Focus is requested only for
    // a true value. playFocus must already be attached to a focusable inside DetailContent by
    // then, or requestFocus throws.
    LaunchedEffect(estado.cargado) {
        if (estado.cargado == true) {
            playFocus.requestFocus()
        }
    }
    // Runs on each change of the flag, but only the switch to true moves focus.
    LaunchedEffect(scrolled.value) {
        if (scrolled.value) {
            secondaryFocus.requestFocus()
        }
    }
    // Enabled only while scrolled, so otherwise back events go to outer handlers. Clearing the
    // flag first disables this handler again. The scroll is launched in the coroutine scope
    // because animateScrollTo suspends, and focus returns to the play target without waiting for
    // the animation.
    BackHandler(enabled = scrolled.value) {
        scrolled.value = false
        scope.launch { scrollState.animateScrollTo(0) }
        playFocus.requestFocus()
    }
    // Everything composed inside sees TextStyle.Default as LocalTextStyle instead of the inherited
    // Material3 style.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        // Arguments are positional, so their order must match DetailContent's parameter list
        // exactly.
        DetailContent(
            estado,
            scrollState,
            showResume,
            secondaryFocus,
            scope,
            heroHeightPx,
            onAccionExtra,
            scrolled,
            playFocus,
            overlayVisible,
            onReproducir,
            onVerDespues,
            onVolver,
        )
    }
}

/** Series detail screen: resolves the season and episode to resume and hosts the episode browser. */
@Composable
fun drawEpisodeListScreen(
    estado: ContentDetailUiState,
    onReproducirEpisodio: (UpstreamEpisode, Int, Boolean) -> Unit,
    onVerDespues: () -> Unit,
    onVolver: () -> Unit,
    onAccionExtra: (() -> Unit)?,
) {
    val seasons = estado.seasonNumbers
    val hasResume = estado.hasResumePoint
    val playFocus = remember { FocusRequester() }
    val episodeFocus = remember { FocusRequester() }
    // Remembered without a key, so this initial value (the first season, or 1 when the list is
    // empty) holds until the effect below overwrites it.
    val selectedSeason = remember { mutableIntStateOf(seasons.firstOrNull() ?: 1) }
    val listState = rememberLazyListState()
    // Falls back to the first season when there is no resume point or the stored season is not
    // listed. For example, seasons [1, 2, 3] with resumeSeason 5 resolve to 1.
    var resumeSeason = estado.resumeSeason
    if (!hasResume || !seasons.contains(resumeSeason)) {
        resumeSeason = seasons.firstOrNull() ?: 1
    }
    // Episodes are looked up by the season number as a string key, and a missing key gives an
    // empty list.
    val episodes = estado.episodes[resumeSeason.toString()] ?: emptyList()
    // The index is clamped to the list: with 10 episodes, a stored 12 becomes 9. An empty list
    // gives the range 0..0, so the index is 0 and getOrNull below returns null.
    val resumeIndex = (if (hasResume) estado.resumeEpisodeIndex else 0)
        .coerceIn(0, (episodes.size - 1).coerceAtLeast(0))
    val resumeEpisode = episodes.getOrNull(resumeIndex)
    // Keyed on seasons and hasResume only, so a season the user picks survives other
    // recompositions. It is reset to resumeSeason only when those inputs change.
    LaunchedEffect(seasons, hasResume) {
        selectedSeason.intValue = resumeSeason
    }
    // The list jumps without animation to the resume episode, and only while the resume season is
    // the one shown. Switching back to that season repeats the jump.
    LaunchedEffect(selectedSeason.intValue, seasons, resumeIndex) {
        if (selectedSeason.intValue == resumeSeason) {
            listState.scrollToItem(resumeIndex)
        }
    }
    // Focus goes to the episode list when there is an episode to resume, otherwise to the play
    // target. Both requesters must be attached inside SeriesDetailContent before this runs.
    LaunchedEffect(estado.cargado) {
        if (estado.cargado == true) {
            if (resumeEpisode != null) episodeFocus.requestFocus() else playFocus.requestFocus()
        }
    }
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        // Positional arguments; their order must match SeriesDetailContent's parameter list.
        SeriesDetailContent(
            estado,
            listState,
            onReproducirEpisodio,
            resumeEpisode,
            onAccionExtra,
            resumeSeason,
            resumeIndex,
            playFocus,
            onVerDespues,
            onVolver,
            episodeFocus,
            selectedSeason,
        )
    }
}

/** Label / value row of the detail metadata. */
@Composable
fun drawTitleWithSubtitle(
    title: String,
    subtitle: String,
) {
    Row(modifier = Modifier.padding(bottom = 4.dp)) {
        // The fixed 75dp label column lines up values across rows. The 2dp top padding offsets the
        // 8sp label against the 10.5sp value.
        Text(
            text = title,
            modifier = Modifier.width(75.dp).padding(top = 2.dp),
            color = ColorLabel,
            fontSize = 8.sp,
            fontFamily = labelFontFamily,
            letterSpacing = 0.18.em,
        )
        // Long values stop at two lines, ending in an ellipsis.
        Text(
            text = subtitle,
            color = ColorBody,
            fontSize = 10.5.sp,
            lineHeight = 14.7.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/** Wrapping row of tags; the optional [title] tag is drawn highlighted first. */
@Composable
fun drawEpisodeSection(
    title: String?,
    tags: List<String>,
) {
    // The 6dp gap is rounded to whole pixels before it is given to the measure policy.
    val spacingPx = with(LocalDensity.current) { 6.dp.roundToPx() }
    // Keyed on the pixel spacing, so the policy object is rebuilt only when density changes the
    // rounded value.
    val measurePolicy = remember(spacingPx) { TagFlowMeasurePolicy(spacingPx) }
    Layout(
        content = {
            if (title != null) {
                // The title is emitted first and passed true, so it is measured first and drawn in
                // the highlight palette. Every tag after it uses the accent palette.
                drawHighlightText(title, true)
            }
            for (tag in tags) {
                drawHighlightText(tag, false)
            }
        },
        modifier = Modifier,
        measurePolicy = measurePolicy,
    )
}

/**
 * A 13 by 12dp ribbon outline with a V notch cut into the bottom edge, rising to 70% of the
 * height. It is filled when active and stroked at 1.2dp otherwise.
 */
@Composable
fun drawDurationBadge(color: Color, active: Boolean) {
    Canvas(Modifier.size(13.dp, 12.dp)) {
        val path = Path().apply {
            moveTo(size.width * 0.2f, 0f)
            lineTo(size.width * 0.8f, 0f)
            lineTo(size.width * 0.8f, size.height)
            lineTo(size.width / 2f, size.height * 0.7f)
            lineTo(size.width * 0.2f, size.height)
            close()
        }
        if (active) {
            drawPath(path, color)
        } else {
            drawPath(path, color, style = Stroke(width = 1.2.dp.toPx()))
        }
    }
}

/**
 * A plus sign made of two 1.5dp lines crossing at the center of a 12dp square.
 */
@Composable
fun drawElapsedLarge(color: Color) {
    Canvas(Modifier.size(12.dp)) {
        val stroke = 1.5.dp.toPx()
        drawLine(color, Offset(size.width / 2f, 0f), Offset(size.width / 2f, size.height), stroke)
        drawLine(color, Offset(0f, size.height / 2f), Offset(size.width, size.height / 2f), stroke)
    }
}

/**
 * A filled triangle pointing right, from the left edge to the middle of the right edge.
 */
@Composable
fun drawElapsedMedium(color: Color) {
    Canvas(Modifier.size(11.dp, 12.dp)) {
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, size.height / 2f)
            lineTo(0f, size.height)
            close()
        }
        drawPath(path, color)
    }
}

/**
 * An open check-mark polyline, stroked at 1.2dp and never closed, so it is not filled.
 */
@Composable
fun drawElapsedSmall(color: Color) {
    Canvas(Modifier.size(7.dp, 6.dp)) {
        val path = Path().apply {
            moveTo(0f, size.height * 0.55f)
            lineTo(size.width * 0.38f, size.height)
            lineTo(size.width, 0f)
        }
        drawPath(path, color, style = Stroke(width = 1.2.dp.toPx()))
    }
}

/**
 * A left-pointing chevron whose tip sits at mid-height on the left edge, stroked at 1.5dp.
 */
@Composable
fun drawElapsedTiny(color: Color) {
    Canvas(Modifier.size(7.dp, 12.dp)) {
        val path = Path().apply {
            moveTo(size.width, 0f)
            lineTo(0f, size.height / 2f)
            lineTo(size.width, size.height)
        }
        drawPath(path, color, style = Stroke(width = 1.5.dp.toPx()))
    }
}

/** Focusable pill tag; the selected one is tinted with the accent color. */
@Composable
fun drawSelectableTag(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Uses the same focus pattern as the action buttons: a local flag, and a transparent border
    // that is swapped for the ring. Here the gap before the pill is 2dp.
    val focused = remember { mutableStateOf(false) }
    val shape = CircleShape
    Box(
        modifier = Modifier
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .then(
                if (focused.value) focusRing(shape) else Modifier.border(1.5.dp, Color.Transparent, shape),
            )
            .padding(2.dp),
    ) {
        // Selected text mixes a fixed pale color through blendAccent with factor 0.75. Unselected
        // text uses the secondary text color.
        val textColor = if (selected) blendAccent(Color(0xFFDFFFEC), 0.75f) else ColorTextSecondary
        val background = if (selected) currentAccent().copy(alpha = 0.16f) else Color.Transparent
        val borderColor = if (selected) currentAccent().copy(alpha = 0.45f) else Color.White.copy(alpha = 0.14f)
        // ChipText takes these arguments by position: text, modifier, color, size and weight.
        ChipText(
            text,
            Modifier
                .heightIn(min = 26.dp)
                .background(background, shape)
                .border(0.75.dp, borderColor, shape)
                .padding(horizontal = 13.dp, vertical = 6.dp),
            textColor,
            10.5.sp,
            if (selected) FontWeight.SemiBold else FontWeight.Medium,
        )
    }
}

/** Episode card: thumbnail with watched / new / progress overlays, title and duration caption. */
@Composable
fun drawEpisodeCard(
    episode: UpstreamEpisode,
    index: Int,
    watched: Boolean,
    progress: Float?,
    remaining: Int?,
    imageUrl: String,
    onClick: () -> Unit,
    isNew: Boolean,
) {
    val focused = remember { mutableStateOf(false) }
    // Falls back to the 1-based position when there is no episode number, so index 0 shows 1.
    val number = episode.episodeNum ?: (index + 1)
    // Uses the episode title, then the info name, and finally a generated "Episodio n" label.
    val title = episode.title
        ?: episode.info?.name
        ?: "Episodio $number"
    val displayTitle = cleanEpisodeTitle(title)
    // Requiring both values to be non-null here is what lets the progress!! below go ahead.
    // Watched episodes never count as in progress.
    val inProgress = !watched && remaining != null && progress != null
    val shape = RoundedCornerShape(6.dp)
    Column(
        modifier = Modifier
            .width(180.dp)
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick),
    ) {
        val frameShape = RoundedCornerShape(8.dp)
        // The focus ring goes on an outer frame with 8dp corners, 2dp outside the 6dp-cornered
        // thumbnail: 176 + 2 × 2 = 180dp, matching the column width.
        Box(
            modifier = (if (focused.value) focusRing(frameShape) else Modifier.border(1.5.dp, Color.Transparent, frameShape))
                .padding(2.dp),
        ) {
            Box(
                modifier = Modifier
                    .width(176.dp)
                    .height(99.dp)
                    .clip(shape)
                    .background(Color(0xFF1B2421), RectangleShape)
                    .then(
                        if (inProgress && !focused.value) {
                            Modifier.border(1.dp, ColorAccent.copy(alpha = 0.55f), shape)
                        } else {
                            Modifier
                        },
                    ),
            ) {
                // Episode still first, the series image otherwise.
                val image = episode.info?.movieImage?.takeIf { !it.isBlank() } ?: imageUrl
                // With no usable image, no AsyncImage is composed and the dark fill shows through.
                if (!image.isBlank()) {
                    AsyncImage(
                        model = image,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // The watched badge sits top-end with the small check glyph. The NUEVO badge uses
                // the same corner but requires not watched, so the two never overlap.
                if (watched) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(6.dp)
                            .height(15.dp)
                            .background(ColorScrim.copy(alpha = 0.78f), CircleShape)
                            .padding(horizontal = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        drawElapsedSmall(currentAccent())
                        Text(
                            text = "VISTO",
                            color = currentAccent(),
                            fontSize = 7.sp,
                            fontFamily = labelFontFamily,
                        )
                    }
                }
                if (isNew && !watched) {
                    LabelBadge(
                        text = "NUEVO",
                        modifier = Modifier.align(Alignment.TopEnd).padding(6.dp),
                    )
                }
                if (inProgress) {
                    // A thin bar along the bottom edge of the thumbnail, clamped by
                    // drawProgressBar.
                    drawProgressBar(
                        progress!!,
                        Modifier.align(Alignment.BottomStart).fillMaxWidth(1f).height(3.dp),
                    )
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        // Checks run in order: focus wins, then watched, then in progress. inProgress already
        // excludes watched, so those two branches never compete.
        val titleColor = when {
            focused.value -> Color.White
            watched -> ColorWatched
            inProgress -> Color.White
            else -> ColorEpisodeTitle
        }
        Text(
            text = "$number \u00b7 $displayTitle",
            modifier = Modifier.padding(horizontal = 2.dp),
            color = titleColor,
            fontSize = 11.sp,
            fontWeight = if (!inProgress && !focused.value) FontWeight.Medium else FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(Modifier.height(2.dp))
        // The duration text is empty when info or duration is missing. The result may be null, and
        // then no caption is drawn unless the episode is in progress.
        var caption = episodeDurationLabel(episode.info?.duration ?: "", episode.info?.durationSecs)
        // In-progress cards always show the remaining minutes instead of the duration, so they
        // always get a caption.
        if (inProgress) {
            caption = "Quedan $remaining min"
        }
        if (caption != null) {
            Text(
                text = caption,
                modifier = Modifier.padding(horizontal = 2.dp),
                color = if (inProgress) ColorAccent else if (watched) ColorWatchedCaption else ColorDuration,
                fontSize = 8.sp,
                fontFamily = labelFontFamily,
            )
        }
    }
}

/** Title logo image; falls back to the uppercase title when there is no image or it fails to load. */
@Composable
fun drawTitleLogo(title: String, imageUrl: String, fontSize: TextUnit, maxHeight: Dp) {
    // Keyed on the URL, so a new address clears a previous failure and loads again.
    val failed = remember(imageUrl) { mutableStateOf(false) }
    // A blank URL or a failed load shows the title in uppercase with Locale.ROOT, so the case
    // mapping does not depend on the device language.
    if (imageUrl.isBlank() || failed.value) {
        Text(
            text = title.uppercase(Locale.ROOT),
            color = Color.White,
            fontSize = fontSize,
            fontWeight = FontWeight.Black,
            letterSpacing = (-0.015).em,
            lineHeight = fontSize * 0.95f,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
        )
    } else {
        // onError sets the flag, and the next composition takes the text branch. The image is
        // capped at 420dp wide and maxHeight tall, fitted without cropping and aligned to the
        // start.
        AsyncImage(
            model = imageUrl,
            contentDescription = title,
            modifier = Modifier.widthIn(max = 420.dp).heightIn(max = maxHeight),
            onError = { failed.value = true },
            alignment = Alignment.CenterStart,
            contentScale = ContentScale.Fit,
        )
    }
}

/** Accent border drawn around the focused element. */
fun focusRing(shape: Shape): Modifier =
    Modifier.border(1.5.dp, currentAccent(), shape)
