/*
 * Draws a film's detail screen: backdrop and poster behind a 450dp scrollable column with label,
 * title, rating and details, plot, credits, optional watch progress and a row of action buttons.
 * continuarViendo switches labels, shows progress and decides what the primary button plays. The
 * plot and the button row share the focused and showScrollHint flags: focused expands the plot,
 * and the collapsed plot's layout decides whether the read-more hint appears. focusRequester
 * targets the plot and buttonFocusRequester the primary button.
 */
package app.catalog

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.ui4.Medidas
import app.catalog.KeyEventHandler as PlotKeyHandler
import app.catalog.ContentRef as ActionButtonStyle
import app.catalog.drawActionButton as renderChoiceSheet
import app.catalog.drawCaption as drawKindLabel
import app.catalog.TextFormatter.formatDuration
import app.catalog.TextFormatter.formatRating
import app.ui4.Text
import kotlinx.coroutines.CoroutineScope

/**
 * When onNotify is null, the report button is left out and the button count drops by one.
 */
@Composable
fun DetailContent(
    item: ContentDetailUiState,
    listState: ScrollState,
    continuarViendo: Boolean,
    focusRequester: FocusRequester,
    scope: CoroutineScope,
    scrollOffset: Float,
    onNotify: (() -> Unit)?,
    focused: MutableState<Boolean>,
    buttonFocusRequester: FocusRequester,
    showScrollHint: MutableState<Boolean>,
    onPlay: (Boolean) -> Unit,
    onLater: () -> Unit,
    onBack: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The TMDB backdrop wins unless it is blank, then backdropUrl is used, and an empty string
        // is passed if that is null.
        val rawBackdUrl = item.tmdbBackdropUrl.ifBlank { item.backdropUrl ?: "" }

        renderPosterCard(
            backdropUrl = rawBackdUrl,
            posterUrl = item.posterUrl,
        )

        // The text column is pinned to the start edge at a fixed 450dp width and centered
        // vertically within the margins.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(
                    start = Medidas.margenHorizontal,
                    top = Medidas.margenSuperior,
                    bottom = Medidas.margenSuperior
                )
                .width(450.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // listState scrolls this column and is also handed to the plot's key handler.
            Column(modifier = Modifier.verticalScroll(listState)) {
                drawKindLabel(if (continuarViendo) "PELÍCULA · CONTINUAR VIENDO" else "PELÍCULA")
                Spacer(modifier = Modifier.height(9.dp))
                drawTitleLogo(item.title, item.logoUrl, 52.sp, 96.dp)
                Spacer(modifier = Modifier.height(15.dp))
                val sinopsisText = formatRating(item.rating)
                // For year "2019" and genres [a, b, c, d] the list is 2019, a, b, c, then a
                // duration if one is found. A vodDurationMs of 5400500 gives 5400 seconds, because
                // integer division drops the milliseconds.
                val details = buildList {
                    if (item.year.isNotBlank()) add(item.year)
                    addAll(item.genres.take(3))
                    // Without a duration of its own, the VOD length is used instead.
                    val duration = formatDuration(item.duration, item.durationSecs)
                        ?: formatDuration("", (item.vodDurationMs / 1000).toInt())
                    if (duration != null) add(duration)
                }
                drawEpisodeSection(sinopsisText, details)

                // focusRequester is attached only inside this block, so with a blank plot nothing
                // here carries it.
                if (item.plot.isNotBlank()) {
                    Spacer(modifier = Modifier.height(15.dp))
                    // The plot can take focus only while focused.value is true, and then it shows
                    // all its lines. While collapsed, each layout writes whether the four lines
                    // overflowed into showScrollHint. An expanded layout leaves the last value.
                    // Its remember has no keys, so it keeps the flags it captured first.
                    Text(
                        text = item.plot,
                        modifier = Modifier
                            .focusRequester(focusRequester)
                            .onKeyEvent(
                                remember(scope, listState, scrollOffset) {
                                    // The handler is rebuilt only when scope, listState or
                                    // scrollOffset change. focused and buttonFocusRequester are
                                    // not keys, so it keeps the instances it was built with.
                                    PlotKeyHandler(scope, listState, focused, scrollOffset, buttonFocusRequester)
                                }
                            )
                            .focusable(enabled = focused.value),
                        color = PlotTextColor,
                        fontSize = 13.5.sp,
                        lineHeight = 20.9.sp,
                        overflow = TextOverflow.Ellipsis,
                        // Collapsed to 4 lines until the plot is focused.
                        maxLines = if (focused.value) Int.MAX_VALUE else 4,
                        onTextLayout = remember {
                            { result: TextLayoutResult ->
                                if (!focused.value) showScrollHint.value = result.hasVisualOverflow
                            }
                        }
                    )
                    // The hint needs both an overflowing collapsed layout and an unfocused plot.
                    if (showScrollHint.value && !focused.value) {
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = "▼ BAJA PARA LEER MÁS",
                            color = ScrollHintColor,
                            fontSize = 8.5.sp,
                            fontFamily = labelFontFamily,
                            letterSpacing = 0.14.em
                        )
                    }
                }

                // TMDB credits win over the item's own ones unless blank.
                val reparto = item.tmdbCast.ifBlank { item.cast }
                val director = item.tmdbDirector.ifBlank { item.director }
                // The spacer and heading block appear only if cast or director is non-blank.
                if (reparto.isNotBlank() || director.isNotBlank()) {
                    Spacer(modifier = Modifier.height(13.dp))
                    if (reparto.isNotBlank()) drawTitleWithSubtitle("REPARTO", reparto)
                    if (director.isNotBlank()) drawTitleWithSubtitle("DIRECCIÓN", director)
                }

                if (continuarViendo) {
                    Spacer(modifier = Modifier.height(20.dp))
                    // Progress is drawn only in continue mode, from the stored position and
                    // duration in milliseconds.
                    drawWatchedProgress(item.vodPositionMs, item.vodDurationMs)
                }

                // Continue mode uses a tighter gap because the progress section sits above.
                Spacer(modifier = Modifier.height(if (continuarViendo) 15.dp else 23.dp))

                // With four or more buttons the secondary ones show only their icon.
                val compact = (if (continuarViendo) 1 else 0) + 2 + (if (onNotify != null) 1 else 0) >= 4

                // ButtonRowKeyHandler is remembered without keys and gets the same showScrollHint
                // and focused flags as the plot.
                Row(
                    modifier = Modifier
                        .wrapContentWidth()
                        .onKeyEvent(remember { ButtonRowKeyHandler(showScrollHint, focused) }),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // buttonFocusRequester is attached to this button. It calls
                    // onPlay(continuarViendo), so in continue mode it resumes, while the restart
                    // button passes false.
                    renderChoiceSheet(
                        if (continuarViendo) "Continuar" else "Reproducir",
                        ActionButtonStyle.PRINCIPAL,
                        { drawElapsedMedium(it) },
                        { onPlay(continuarViendo) },
                        Modifier.focusRequester(buttonFocusRequester)
                    )
                    // compact is true only when continuarViendo is set and onNotify is non-null: 1
                    // + 2 + 1 = 4. If either is missing the sum is 3 or less.
                    if (continuarViendo) {
                        renderChoiceSheet(
                            if (!compact) "Desde el principio" else null,
                            ActionButtonStyle.SECUNDARIO,
                            { RestartIcon() },
                            { onPlay(false) }
                        )
                        // In continue mode the watch-later button is passed a null label whatever
                        // compact is.
                        renderChoiceSheet(null, ActionButtonStyle.SECUNDARIO, { WatchLaterIcon(item, it) }, onLater)
                    } else {
                        // compact needs continuarViendo, so whenever this branch runs its label is
                        // "Ver después".
                        renderChoiceSheet(
                            if (!compact) "Ver después" else null,
                            ActionButtonStyle.SECUNDARIO,
                            { WatchLaterIcon(item, it) },
                            onLater
                        )
                    }
                    // The report label is shortened in continue mode, where the row holds more
                    // buttons.
                    if (onNotify != null) {
                        renderChoiceSheet(
                            if (continuarViendo) "Notificar" else "Notificar incidencia",
                            ActionButtonStyle.SECUNDARIO,
                            { ReportIcon() },
                            onNotify
                        )
                    }
                    // Volver is always last, with the tertiary style.
                    renderChoiceSheet("Volver", ActionButtonStyle.TERCIARIO, { drawElapsedTiny(it) }, onBack)
                }
            }
        }
    }
}
