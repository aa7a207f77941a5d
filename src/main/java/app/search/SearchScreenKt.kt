/*
 * Renders the TV search screen: a read-only query box fed by an on-screen keyboard, scope chips
 * below it, and then either status text with search history or stacked horizontal result rows; a
 * full-screen "see all" grid replaces all of this while a row is opened. SearchScreen collects the
 * view model's flows and owns the navigation state: selected row, per-row indices, see-all row and
 * index, and return query. It passes that state down as plain values and callbacks. ResultRow and
 * SeeAllGrid handle D-pad keys themselves and report index changes upward, so focus moves only
 * through FocusRequesters created once in SearchScreen. openResult records the row and query
 * before navigating, so the first time results show after returning, focus can go back to that
 * row. resultsFor, totalFor and hasMoreFor map "vod" and "series" to their fields and treat any
 * other key as live channels.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.search

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel as viewModel
import app.ui4.ThemeColors as AppColors
import app.ui4.Text as AppText
import app.ui4.Text as ChipText
import app.ui4.MarkedPoster as PosterImage
import app.ui4.Colors.accent as accentColor
import app.ui4.crearAccionAviso as rememberNoticeAction
import app.ui4.puedeEnviarAviso as rememberNoticeActive
import app.ui4.Medidas.margenHorizontal as screenPadding
import androidx.compose.ui.focus.focusRequester as tvFocus
import app.ui4.Keyboard
import app.ui4.KeyboardKey
import app.ui4.confirmDialog
import app.ui4.sectionTitle
import app.home.state.reportError
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import ui.rememberEnviarIncidencia
import java.util.Locale
import app.telemetry.Telemetry
import coil.compose.AsyncImage
import com.dorvivik.core.network.cache.DetalleDeBusqueda
import com.dorvivik.core.network.cache.ResultadoBusqueda
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.feature.search.SearchViewModel
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.grid.itemsIndexed as gridItemsIndexed

/** Conserva el índice seleccionado de cada fila al recrear la pantalla. */
val SelectedIndicesSaver: Saver<SelectedIndices, Any> = Saver(
    save = { indices -> HashMap(indices.byRow) },
    restore = { saved ->
        @Suppress("UNCHECKED_CAST")
        SelectedIndices(saved as Map<String, Int>)
    },
)

/** Alto de cada fila de resultados; también es el paso del desplazamiento vertical. */
val RowHeight = 201.dp

/**
 * Pill button that starts the clear-history flow; in SearchScreen onClear only opens a
 * confirmation dialog. focusProperties routes Up to upRequester, which SearchScreen sets to the
 * chips box, instead of leaving it to geometric focus search.
 */
@Composable
fun ClearHistoryButton(
    onClear: () -> Unit,
    focusRequester: FocusRequester,
    upRequester: FocusRequester,
) {
    // Mirrors the focus state reported by onFocusChanged and drives every color below; it starts
    // false, so the first frame draws the unfocused look.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // The focus requester, focus properties and focus listener are placed before clickable so they
    // bind to the focus target that clickable adds after them; padding comes last so it only
    // insets the label.
    Box(
        modifier = Modifier
            .height(20.dp)
            .clip(shape)
            .background(if (focused) AppColors.error else AppColors.error.copy(alpha = 0.1f), shape)
            .border(0.75.dp, AppColors.error.copy(alpha = if (focused) 1f else 0.5f), shape)
            .tvFocus(focusRequester)
            .focusProperties { up = upRequester }
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClear() }
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // When focused the colors invert: the text takes the background color over a solid error
        // fill, and otherwise it is error-colored over a 10% tint.
        AppText(
            "Borrar todo el historial".uppercase(),
            color = if (focused) AppColors.background else AppColors.error,
            fontSize = 7.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 0.8.sp,
        )
    }
}

/**
 * Header shown in the info area in place of ResultInfo while a row's see-all tile is selected.
 * count arrives already formatted; SearchScreen passes totalFor(...).toString(), so it shows a
 * plain number even when the row has more results.
 */
@Composable
fun SeeAllInfo(row: String, count: String, query: String) {
    Column(Modifier.width(350.dp)) {
        // The query is trimmed and then uppercased with the default locale, so " matrix " is shown
        // as «MATRIX».
        val upperQuery = query.trim().uppercase()
        AppText(
            "VER TODOS \u00b7 \u00ab$upperQuery\u00bb",
            color = accentColor,
            fontSize = 7.5.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.6.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(Modifier.height(8.dp))
        // Row keys map to titles: "vod" gives Películas, "series" gives Series, and any other key
        // gives Canales, matching the live fallback used elsewhere.
        AppText(
            when (row) {
                "vod" -> "Pel\u00edculas"
                "series" -> "Series"
                else -> "Canales"
            },
            color = Color.White,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        AppText("$count resultados", color = Color(0xFFC9D2CD), fontSize = 11.sp)
        Spacer(Modifier.height(12.dp))
        // Static hint only; the OK key itself is handled by ResultRow's key handler, which calls
        // onSeeAll.
        AppText(
            "OK VER TODOS",
            color = Color(0xFF7E8D85),
            fontSize = 7.5.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.4.sp,
        )
    }
}

/** Caja de texto de la búsqueda (solo lectura) con lupa y cursor. */
@Composable
fun SearchBox(text: String) {
    // Draws the current query as display-only text; typing happens through the Keyboard callbacks
    // in SearchScreen, which update the view model's query.
    val shape = RoundedCornerShape(8.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.04f), shape)
            .border(0.75.dp, accentColor.copy(alpha = 0.4f), shape)
            .padding(horizontal = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Magnifier icon: the circle's radius is 35% of the smaller side and its center sits at
        // 42% of each side; the handle runs from 68% to the bottom-right corner. At 13dp that is a
        // radius of about 4.6dp centered at about 5.5dp.
        Canvas(Modifier.size(13.dp)) {
            val stroke = 1.5.dp.toPx()
            drawCircle(
                color = accentColor,
                radius = size.minDimension * 0.35f,
                center = Offset(size.width * 0.42f, size.height * 0.42f),
                style = Stroke(stroke),
            )
            drawLine(accentColor, Offset(size.width * 0.68f, size.height * 0.68f), Offset(size.width, size.height), stroke)
        }
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text all the remaining width, so long queries end in an ellipsis
        // and the cursor bar sits at the right edge of the box rather than directly after the last
        // character.
        AppText(
            text,
            Modifier.weight(1f),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            letterSpacing = 0.6.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Cursor de escritura.
        Box(
            Modifier
                .padding(start = 1.dp)
                .width(1.5.dp)
                .height(17.dp)
                .background(accentColor, RectangleShape)
        )
    }
}

/**
 * See-all tile sized 75×112dp like ResultCard, so it lines up as the last item of a LazyRow.
 */
@Composable
fun SeeAllTile(label: String, highlighted: Boolean, focused: Boolean) {
    val shape = RoundedCornerShape(6.dp)
    Column(Modifier.width(75.dp)) {
        Box(
            modifier = Modifier
                .width(75.dp)
                .height(112.dp)
                .drawWithContent {
                    // The content is drawn first and the ring on top of it; because
                    // drawWithContent comes before clip in the chain, the 2dp ring is not clipped
                    // and half of its stroke falls outside the tile's bounds.
                    drawContent()
                    if (focused) {
                        drawRoundRect(
                            color = accentColor,
                            cornerRadius = CornerRadius(6.dp.toPx()),
                            style = Stroke(2.dp.toPx()),
                        )
                    }
                }
                .clip(shape)
                .background(accentColor.copy(alpha = 0.05f), shape),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Canvas(Modifier.size(15.dp)) {
                    // Four-square grid icon: each cell is 40% of the width and the gap takes the
                    // rest. At 15dp the cells are 6dp wide with a 3dp gap, placed at 0 and 9dp on
                    // each axis.
                    val cell = size.width * 0.4f
                    val gap = size.width - cell * 2
                    for (x in 0..1) {
                        for (y in 0..1) {
                            drawRect(accentColor, topLeft = Offset(x * (cell + gap), y * (cell + gap)), size = Size(cell, cell))
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                AppText("Ver todos", color = Color(0xFFE4FFF0), fontSize = 9.5.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(3.dp))
                // The label comes from ResultRow as the total or "más de N" and is uppercased
                // here.
                AppText(
                    label.uppercase(),
                    color = accentColor.copy(alpha = 0.8f),
                    fontSize = 7.sp,
                    fontFamily = FontFamily.Monospace,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** Una fila horizontal de resultados con su contador y, si procede, la tarjeta «Ver todos». */
@Composable
fun ResultRow(
    row: String,
    title: String,
    items: List<ResultadoBusqueda>,
    total: Int,
    hasMore: Boolean,
    selectedIndex: Int,
    focusRequester: FocusRequester,
    onIndexChange: (Int) -> Unit,
    onFocused: () -> Unit,
    onBack: () -> Unit,
    onOpen: (ResultadoBusqueda) -> Unit,
    onMove: (Boolean) -> Unit,
    onSeeAll: () -> Unit,
) {
    // Tracks focus of the single focusable Box wrapping the whole row; individual cards never take
    // focus and only learn of it through focused && index == selectedIndex.
    var focused by remember { mutableStateOf(false) }
    val size = items.size
    // hasSeeAll decides whether the extra tile is composed; SearchRows.hasSeeAll also decides the
    // tile count in slots and the Enter handling below.
    val hasSeeAll = SearchRows.hasSeeAll(size, total, hasMore)
    // Huecos navegables: los resultados más la tarjeta «Ver todos».
    val slots = (if (SearchRows.hasSeeAll(size, total, hasMore)) 1 else 0) + size
    // Starting the list at the selected index shows a restored selection on the first frame
    // without an animation; later changes are animated by the effect below.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    // Keyed on selectedIndex, so each new index cancels the running scroll and animates to the new
    // item; it also runs once on entry for the initial index.
    LaunchedEffect(selectedIndex) {
        listState.animateScrollToItem(selectedIndex)
    }
    // With hasMore, total 500 becomes "MÁS DE 500"; without it, 37 stays "37". Uppercasing uses
    // SearchRows.locale.
    val totalText = (if (hasMore) "m\u00e1s de $total" else total.toString()).uppercase(SearchRows.locale)
    // The grand total is shown only when the row holds fewer items than total, or when hasMore is
    // set.
    val showsTotal = total > size || hasMore
    val counter = if (showsTotal && selectedIndex >= size) {
        CounterText("TODOS", "\u00b7 $totalText EN TOTAL")
    } else {
        val current = (selectedIndex.coerceIn(0, (size - 1).coerceAtLeast(0)) + 1).toString()
        if (showsTotal) {
            CounterText(current, "/ $size \u00b7 $totalText EN TOTAL")
        } else {
            CounterText(current, "/ $size")
        }
    }
    Column {
        Row(verticalAlignment = Alignment.Bottom) {
            AppText(title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(7.dp))
            // The accent-colored current part is drawn only when CounterText carries one, and the
            // muted rest follows it after a 4dp gap.
            val current = counter.current
            if (current != null) {
                AppText(
                    current,
                    color = accentColor,
                    fontSize = 7.5.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp,
                )
                Spacer(Modifier.width(4.dp))
            }
            AppText(
                counter.rest,
                color = Color(0xFF7E8D85),
                fontSize = 7.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.sp,
            )
        }
        Spacer(Modifier.height(9.dp))
        // All row navigation is handled here in a preview handler on the focus target, before the
        // LazyRow content sees the keys. Only KeyDown is handled and key-up events return false.
        // Each direction returns true even at an edge, so default focus search never moves focus
        // out of the row sideways.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    when (event.key) {
                        Key.DirectionLeft -> {
                            // Left stops at 0 and Right stops at slots - 1, which is the tile when
                            // there is one; at either end the key is still consumed and the index
                            // does not change.
                            if (selectedIndex > 0) onIndexChange(selectedIndex - 1)
                            true
                        }
                        Key.DirectionRight -> {
                            if (selectedIndex < slots - 1) onIndexChange(selectedIndex + 1)
                            true
                        }
                        Key.DirectionUp -> {
                            // Up and Down are passed to SearchScreen's onMove, which picks the
                            // neighbouring row or leaves for the chips.
                            onMove(true)
                            true
                        }
                        Key.DirectionDown -> {
                            onMove(false)
                            true
                        }
                        // On an index past the cards, Enter opens see-all only when a tile exists;
                        // otherwise getOrNull opens the selected result or does nothing when the
                        // index is out of range.
                        Key.DirectionCenter, Key.Enter -> {
                            if (selectedIndex >= size && SearchRows.hasSeeAll(size, total, hasMore)) {
                                onSeeAll()
                            } else {
                                items.getOrNull(selectedIndex)?.let(onOpen)
                            }
                            true
                        }
                        Key.Back -> {
                            // Back is passed to onBack; in SearchScreen that is handleBack, which
                            // either resets to the first row or sends focus to the chips.
                            onBack()
                            true
                        }
                        else -> false
                    }
                }
                .focusProperties {
                    // Canceling left and right keeps focus inside the row even for events the key
                    // handler does not consume.
                    left = FocusRequester.Cancel
                    right = FocusRequester.Cancel
                }
                .tvFocus(focusRequester)
                .onFocusChanged {
                    focused = it.isFocused
                    // onFocused lets SearchScreen record this row as selected, mark that results
                    // are active and enable its BackHandler.
                    if (it.isFocused) onFocused()
                }
                .focusable(),
        ) {
            // The -4dp offset cancels the 4dp horizontal content padding, so the first card lines
            // up with the title while the padding leaves room for a card scaled up when focused.
            LazyRow(
                modifier = Modifier
                    .offset(x = (-4).dp)
                    .fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(11.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // highlight marks the selection even when the row is not focused (caption
                // styling); the focus ring and scale need focused as well.
                itemsIndexed(items) { index, item ->
                    ResultCard(row, item, index == selectedIndex, focused && index == selectedIndex)
                }
                // The tile is composed only when SearchRows.hasSeeAll allows it, so it always
                // occupies index size, right after the last card.
                if (hasSeeAll) {
                    item {
                        SeeAllTile(
                            if (hasMore) "m\u00e1s de $total" else total.toString(),
                            selectedIndex >= size,
                            focused && selectedIndex >= size,
                        )
                    }
                }
            }
            // Flecha que indica que hay resultados a la izquierda.
            if (selectedIndex > 0) {
                // Left chevron drawn 17dp outside the row at 60dp down, shown only when at least
                // one position lies to the left of the selection.
                Canvas(
                    Modifier
                        .offset(x = (-17).dp, y = 60.dp)
                        .size(width = 7.dp, height = 13.dp)
                ) {
                    val stroke = 1.5.dp.toPx()
                    drawLine(Color.White, Offset(this.size.width, 0f), Offset(0f, this.size.height / 2), stroke)
                    drawLine(Color.White, Offset(0f, this.size.height / 2), Offset(this.size.width, this.size.height), stroke)
                }
            }
            // Fade overlay at the top-right that extends 48dp past the row's right edge; its
            // gradient goes from transparent to the screen background at 80% of its width, so
            // cards fade out toward the edge.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 48.dp)
                    .width(120.dp)
                    .height(150.dp)
                    .background(Brush.horizontalGradient(0f to Color.Transparent, 0.8f to AppColors.background))
            )
        }
    }
}

/** Filas de resultados apiladas; se desplazan para dejar la fila seleccionada arriba. */
@Composable
fun ResultRows(
    rows: List<String>,
    selectedRow: String,
    resultsOf: (String) -> List<ResultadoBusqueda>,
    state: SearchUiState,
    indices: SelectedIndices,
    requesters: Map<String, FocusRequester>,
    onIndexChange: (String, Int) -> Unit,
    onRowFocused: (String) -> Unit,
    onBack: () -> Unit,
    onOpen: (String, ResultadoBusqueda) -> Unit,
    onMove: (String, Boolean) -> Unit,
    onSeeAll: (String) -> Unit,
) {
    // Index of the selected row among the visible rows; an unknown row falls back to 0, so the
    // stack stays at its starting position.
    var index = rows.indexOf(selectedRow)
    if (index < 0) {
        index = 0
    }
    // Shifts the stack up by whole rows so the selected row sits at the top: index 2 gives -402dp,
    // animated over 260ms.
    val offset by animateDpAsState(-(RowHeight * index), tween(260), label = "filas")
    Box(
        Modifier
            .padding(top = 185.dp)
            .fillMaxSize()
    ) {
        // unbounded wrapContentHeight lets the column be taller than the box without its rows
        // being squeezed, and the offset then slides it up.
        Column(
            Modifier
                .wrapContentHeight(align = Alignment.Top, unbounded = true)
                .offset(y = offset)
        ) {
            // Rows above the selected one fade to alpha 0 over 200ms; after the upward shift they
            // would otherwise draw over the content above the 185dp top padding, since nothing
            // clips them.
            rows.forEachIndexed { position, row ->
                val rowAlpha by animateFloatAsState(if (position < index) 0f else 1f, tween(200), label = "alfaFila")
                val items = resultsOf(row)
                // total and hasMore use the same key-to-field mapping as totalFor and hasMoreFor,
                // but read the already-collected state directly.
                val total = when (row) {
                    "vod" -> state.totalMovies
                    "series" -> state.totalSeries
                    else -> state.totalLive
                }
                val hasMore = when (row) {
                    "vod" -> state.moviesLlego500
                    "series" -> state.seriesLlego500
                    else -> state.liveLlego500
                }
                val size = items.size
                // Same slot count as in ResultRow, so the index clamp below matches the range
                // Left/Right can reach there.
                val slots = (if (SearchRows.hasSeeAll(size, total, hasMore)) 1 else 0) + size
                Box(
                    Modifier
                        .height(RowHeight)
                        .graphicsLayer { alpha = rowAlpha }
                ) {
                    val title = when (row) {
                        "vod" -> "Pel\u00edculas"
                        "series" -> "Series"
                        else -> "Canales"
                    }
                    // A stored index can come from an earlier, larger result set, so it is
                    // clamped: a stored 12 with 8 slots becomes 7, and an empty row gives 0.
                    val selected = indices.indexFor(row).coerceIn(0, (slots - 1).coerceAtLeast(0))
                    // requesters.getValue throws for a key missing from the map; SearchScreen
                    // builds its map with exactly the three keys that its rows list can contain.
                    ResultRow(
                        row,
                        title,
                        items,
                        total,
                        hasMore,
                        selected,
                        requesters.getValue(row),
                        onIndexChange = { onIndexChange(row, it) },
                        onFocused = { onRowFocused(row) },
                        onBack = onBack,
                        onOpen = { onOpen(row, it) },
                        onMove = { onMove(row, it) },
                        onSeeAll = { onSeeAll(row) },
                    )
                }
            }
        }
    }
}

@Composable
fun HistoryItem(text: String, onClick: () -> Unit, modifier: Modifier) {
    // The focus flag drives the accent fill and the 1.5dp border; when unfocused both are
    // transparent and the border width is 0.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(5.dp)
    // The caller's modifier is inserted with then before onFocusChanged and clickable, so a focus
    // requester or focus properties passed in by HistorySection bind to this item's focus target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(24.dp)
            .clip(shape)
            .background(if (focused) accentColor.copy(alpha = 0.1f) else Color.Transparent, shape)
            .border(if (focused) 1.5.dp else 0.dp, if (focused) accentColor else Color.Transparent, shape)
            .then(modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clock icon drawn on a 10dp canvas: a circle with one hand from the center up to 25% of
        // the height and one to 70% of the width.
        Canvas(Modifier.size(10.dp)) {
            val stroke = 1.dp.toPx()
            drawCircle(Color(0xFF7E8D85), style = Stroke(stroke))
            drawLine(Color(0xFF7E8D85), center, Offset(center.x, size.height * 0.25f), stroke)
            drawLine(Color(0xFF7E8D85), center, Offset(size.width * 0.7f, center.y), stroke)
        }
        Spacer(Modifier.width(7.dp))
        // History text is lowercased for display only; onClick still passes the original text to
        // onSelect.
        AppText(
            text.lowercase(),
            color = if (focused) Color.White else Color(0xFFC9D2CD),
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** Cabecera «HISTORIAL» y las últimas seis búsquedas. */
@Composable
fun HistorySection(
    history: List<String>,
    onSelect: (String) -> Unit,
    onClear: () -> Unit,
    clearRequester: FocusRequester,
    firstItemRequester: FocusRequester,
    upRequester: FocusRequester,
    clearUpRequester: FocusRequester,
) {
    // Only the first six entries are shown, in the order the caller passes them (SearchScreen
    // sorts by order, newest first).
    Column {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                "HISTORIAL",
                color = Color(0xFF7E8D85),
                fontSize = 7.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.5.sp,
            )
            // The clear button exists only while there is history, so its requester is unattached
            // when the list is empty.
            if (history.isNotEmpty()) {
                ClearHistoryButton(onClear, clearRequester, clearUpRequester)
            }
        }
        Spacer(Modifier.height(4.dp))
        // The first item carries firstItemRequester so Down from the chips can land on it, and
        // only that item sends Up to upRequester. Right from any item goes to the clear button.
        history.take(6).forEachIndexed { index, text ->
            val itemModifier = if (index == 0) Modifier.tvFocus(firstItemRequester) else Modifier
            HistoryItem(
                text,
                onClick = { onSelect(text) },
                modifier = itemModifier.focusProperties {
                    if (index == 0) up = upRequester
                    right = clearRequester
                },
            )
        }
    }
}

@Composable
fun ScopeChip(
    scope: SearchScope,
    selected: Boolean,
    onSelect: (SearchScope) -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier,
) {
    // Focus drives scale, border width and color, and text color; selected only tints the chip.
    var focused by remember { mutableStateOf(false) }
    // Focused chips grow 6% over 140ms. graphicsLayer scaling does not change layout, so
    // neighbouring chips do not move.
    val scale by animateFloatAsState(if (focused) 1.06f else 1f, tween(140), label = "chipScale")
    val shape = RoundedCornerShape(12.dp)
    // Border priority: focused uses the full accent, selected uses the half-alpha accent, and
    // otherwise a faint white; a focused chip also gets a 2dp border instead of 0.75dp.
    val borderColor = if (focused) {
        accentColor
    } else if (selected) {
        accentColor.copy(alpha = 0.5f)
    } else {
        Color.White.copy(alpha = 0.14f)
    }
    Box(
        modifier = modifier
            .heightIn(min = 24.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .clip(shape)
            .background(if (selected) accentColor.copy(alpha = 0.16f) else Color.Transparent, shape)
            .border(if (focused) 2.dp else 0.75.dp, borderColor, shape)
            .tvFocus(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            .clickable { onSelect(scope) }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Text color follows the same priority: white when focused, pale green when only selected,
        // and grey otherwise.
        ChipText(
            scope.label,
            color = if (focused) Color.White else if (selected) Color(0xFFE4FFF0) else Color(0xFFAEB8B2),
            fontSize = 10.5.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
        )
    }
}

@Composable
fun ScopeChips(
    selected: SearchScope,
    onSelect: (SearchScope) -> Unit,
    requesters: Map<SearchScope, FocusRequester>,
    onUp: () -> Unit,
    onDown: () -> Unit,
) {
    // One chip per SearchScope, in declaration order; each chip's requester comes from the map and
    // getValue throws if a scope is missing from it.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        // values() order sets which chips are first and last, and therefore which edges cancel
        // horizontal focus.
        val scopes = SearchScope.values()
        scopes.forEachIndexed { index, scope ->
            ScopeChip(
                scope,
                scope == selected,
                onSelect,
                requesters.getValue(scope),
                Modifier
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        when (event.key) {
                            // Up calls onUp, which disables the screen's BackHandler, but returns
                            // false so the default focus move upward still happens.
                            Key.DirectionUp -> {
                                onUp()
                                false
                            }
                            // Down is consumed after onDown, so the only focus change is the one
                            // onDown requests; if it requests nothing, focus stays on the chip.
                            Key.DirectionDown -> {
                                onDown()
                                true
                            }
                            else -> false
                        }
                    }
                    .focusProperties {
                        // Focus cannot leave the chip row sideways: Left is canceled on the first
                        // chip and Right on the last.
                        if (index == 0) left = FocusRequester.Cancel
                        if (index == scopes.lastIndex) right = FocusRequester.Cancel
                    },
            )
        }
    }
}

@Composable
fun SearchScreen(
    onNavigateToLive: (Int) -> Unit,
    onNavigateToDetail: (Int, String) -> Unit,
    model: SearchViewModel = viewModel(),
) {
    // Each flow becomes a State; reading .value during composition subscribes this screen to
    // updates.
    val uiState = model.uiState.collectAsState()
    val history = model.history.collectAsState()
    val historyEnabled = model.historyEnabled.collectAsState()
    val cabecera = model.cabecera.collectAsState()
    val noVod = uiState.value.movies.isEmpty()
    val noSeries = uiState.value.series.isEmpty()
    val noLive = uiState.value.liveChannels.isEmpty()
    // Rows exist only for non-empty categories, always in the order vod, series, live. This list
    // sets the stack order and which rows Up and Down can reach.
    val rows = buildList {
        if (!noVod) add("vod")
        if (!noSeries) add("series")
        if (!noLive) add("live")
    }
    // Results show only after a search has completed with at least one non-empty row.
    val showResults = uiState.value.searched && !uiState.value.loading && rows.isNotEmpty()
    val clearRequester = remember { FocusRequester() }
    val serviceNotice = rememberNoticeActive(TipoDeAviso.SERVICIO)
    val noticeAction = rememberNoticeAction()
    val reportIncident = rememberEnviarIncidencia()
    val confirmarBorrado = remember { mutableStateOf(false) }
    // The service notice fires only for a completed, empty search whose catalogue read did not
    // fail, and only when a SERVICIO notice may be sent.
    val showNotice = serviceNotice && uiState.value.searched && !uiState.value.loading &&
        rows.isEmpty() && !uiState.value.fallo
    // Keyed on query and scope, so changing either discards the per-row indices and starts every
    // row at 0; the saver keeps the map across state restoration.
    val indices = rememberSaveable(uiState.value.query, uiState.value.scope, stateSaver = SelectedIndicesSaver) {
        mutableStateOf(SelectedIndices())
    }
    // The saveable states keep the selected row, return query, focus slot, results flag and
    // see-all state when the screen is recreated, for example after returning from a detail page.
    val selectedRow = rememberSaveable { mutableStateOf<String?>(null) }
    val returnQuery = rememberSaveable { mutableStateOf<String?>(null) }
    val focusSlot = rememberSaveable { mutableIntStateOf(0) }
    // Not saveable on purpose of scope: it resets to false on recreation, so the BackHandler stays
    // off until focus enters the rows or Down is pressed on the chips.
    val backEnabled = remember { mutableStateOf(false) }
    val inResults = rememberSaveable { mutableStateOf(false) }
    val seeAllIndex = rememberSaveable { mutableIntStateOf(0) }
    val seeAllRow = rememberSaveable { mutableStateOf<String?>(null) }
    // A single requester attached to the chips box; restoreFocus indexes this list with focusSlot,
    // which SearchScreen only ever sets to 0.
    val focusTargets = remember { List(1) { FocusRequester() } }
    // One requester per possible row key, created once so the same instances stay attached across
    // recompositions.
    val rowRequesters = remember { listOf("vod", "series", "live").associateWith { FocusRequester() } }
    val scopeRequesters = remember { SearchScope.values().associateWith { FocusRequester() } }
    // Follows the current scope, so Up from the first row or from the first history item lands on
    // the selected chip.
    val scopeRequester = scopeRequesters.getValue(uiState.value.scope)
    val historyRequester = remember { FocusRequester() }
    val chipsRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    val query = uiState.value.query
    // Every query change closes an open see-all grid; a blank query also marks that the user is no
    // longer in results.
    LaunchedEffect(query) {
        seeAllRow.value = null
        if (uiState.value.query.isBlank()) inResults.value = false
    }
    // Fila y consulta activas al volver de una ficha, para devolver el foco allí.
    val initialRow = remember { selectedRow.value }
    val initialQuery = remember { returnQuery.value }
    val restored = remember { mutableStateOf(false) }
    // The restored flag limits this to the first time results appear. If the saved row still has
    // results and the query has not changed, that row gets focus; otherwise focus goes to the
    // chips.
    LaunchedEffect(showResults) {
        if (!showResults || restored.value) return@LaunchedEffect
        restored.value = true
        if (initialRow != null && initialRow in rows && initialQuery == uiState.value.query) {
            inResults.value = true
            rowRequesters.getValue(initialRow).requestFocus()
        } else {
            restoreFocus(focusTargets, focusSlot)
        }
    }
    // Back returns focus to the saved slot, or to slot 0 if that request fails; there, as after Up
    // from the chips, the next Back leaves the screen.
    BackHandler(enabled = backEnabled.value) {
        restoreFocus(focusTargets, focusSlot)
        backEnabled.value = false
    }
    // Uses the saved row if it still has results, otherwise the first row, and null when there are
    // none.
    val row = selectedRow.value?.takeIf { it in rows } ?: rows.firstOrNull()
    val rowResults = row?.let { resultsFor(uiState, it) } ?: emptyList()
    // True when the current row's stored index points past its cards and a see-all tile exists,
    // for example index 10 with 10 cards and a tile.
    val seeAllSelected = if (row != null) {
        val index = indices.value.indexFor(row)
        val size = rowResults.size
        SearchRows.hasSeeAll(size, totalFor(uiState, row), hasMoreFor(uiState, row)) && index >= size
    } else {
        false
    }
    // The selected result comes from the grid index while this row's grid is open, is null while
    // the tile is selected, and otherwise is the clamped row index. With no row, the empty key
    // reaches an empty list, so the result is null.
    val selected = if (seeAllRow.value != null && seeAllRow.value == row) {
        rowResults.getOrNull(seeAllIndex.intValue)
    } else if (seeAllSelected) {
        null
    } else {
        val index = indices.value.indexFor(row ?: "")
        rowResults.getOrNull(index.coerceIn(0, (rowResults.size - 1).coerceAtLeast(0)))
    }
    // Keyed on row and result id, so enfocar runs once for each newly selected result, not on
    // every recomposition.
    LaunchedEffect(row, selected?.id) {
        if (row != null && selected != null) model.enfocar(row, selected.id)
    }
    // The header detail is used only when its type and id match the current selection, so a detail
    // fetched for an earlier selection is never shown.
    val detail = cabecera.value
        ?.takeIf { it.tipo == row && selected != null && it.detalle.id == selected.id }
        ?.detalle
    // Tokens are recomputed only when the query text changes.
    val tokens = remember(uiState.value.query) { model.tokensDe(uiState.value.query) }
    // Motivo de coincidencia (reparto o dirección) del resultado seleccionado.
    val matchReason = remember(selected, tokens) {
        if (selected != null && row != "live") {
            SearchUtils.construirEtiqueta(
                selected.name,
                listOfNotNull(selected.reparto, selected.repartoTmdb),
                listOfNotNull(selected.direccion, selected.direccionTmdb),
                tokens,
                Tokenizer(tokens)::containsWord,
            )
        } else {
            null
        }
    }
    // Saveable, so the notice is sent at most once per saved screen state, even if showNotice
    // turns true again.
    val noticeDismissed = rememberSaveable { mutableStateOf(false) }
    // Everything below gets the plain default text style instead of any Material3 LocalTextStyle
    // set higher in the tree.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        val state = uiState.value
        // Runs whenever showNotice changes and sends the SERVICIO notice for the "Buscador" target
        // the first time it becomes true.
        LaunchedEffect(showNotice) {
            if (showNotice && !noticeDismissed.value) {
                noticeAction(ObjetivoDeAviso(TipoDeAviso.SERVICIO, "", "Buscador"))
                noticeDismissed.value = true
            }
        }
        Box(
            Modifier
                .fillMaxSize()
                .background(AppColors.background)
        ) {
            // While a row is open in see-all, the grid replaces the whole screen, keyboard and
            // chips included.
            val openRow = seeAllRow.value
            if (openRow != null) {
                val items = resultsFor(uiState, openRow)
                SeeAllGrid(
                    row = openRow,
                    query = state.query,
                    items = items,
                    total = totalFor(uiState, openRow).toString(),
                    hasMore = hasMoreFor(uiState, openRow),
                    selectedIndex = seeAllIndex.intValue,
                    detail = detail,
                    matchReasonFor = { if (it.id == selected?.id) matchReason else null },
                    onOpen = {
                        openResult(model, onNavigateToLive, onNavigateToDetail, selectedRow, uiState, returnQuery, openRow, it)
                    },
                    onKey = { event ->
                        if (event.type != KeyEventType.KeyDown) {
                            // Only KeyDown events are handled here; SeeAllGrid has already taken
                            // Enter for the selected item before calling this.
                            false
                        } else {
                            when (event.key) {
                                Key.DirectionLeft -> {
                                    // Left and Right move one item within 0..lastIndex and are
                                    // consumed even at the ends. Back closes the grid and returns
                                    // to the normal screen.
                                    if (seeAllIndex.intValue > 0) seeAllIndex.intValue -= 1
                                    true
                                }
                                Key.DirectionRight -> {
                                    if (seeAllIndex.intValue < items.lastIndex) seeAllIndex.intValue += 1
                                    true
                                }
                                Key.Back -> {
                                    seeAllRow.value = null
                                    true
                                }
                                else -> false
                            }
                        }
                    },
                )
            } else {
                // Both sides use the shared horizontal margin, so the header, keyboard, chips and
                // info align with the result rows below.
                Column(Modifier.padding(start = screenPadding, top = 26.dp, end = screenPadding)) {
                    AppText("BUSCAR", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 2.5.sp)
                    Spacer(Modifier.height(9.dp))
                    SearchBox(state.query)
                    Spacer(Modifier.height(10.dp))
                    // Teclado en pantalla: escribe en la consulta; OK busca ya con lo escrito.
                    Keyboard(
                        onTecla = { tecla ->
                            when (tecla) {
                                is KeyboardKey.Character -> model.appendChar(tecla.value)
                                // Space appends a literal space, Back deletes one character, and
                                // Clear empties the query, which also closes see-all through the
                                // query effect above.
                                KeyboardKey.Space -> model.appendChar(' ')
                                KeyboardKey.Back -> model.backspace()
                                KeyboardKey.Clear -> model.setQuery("")
                            }
                        },
                        onEnter = { model.forzarBusqueda() },
                    )
                    Spacer(Modifier.height(10.dp))
                    // This box carries both focusTargets[0] and chipsRequester, so restoreFocus
                    // and handleBack's top target both land on the chip group; focusGroup treats
                    // the chips as one unit when focus enters.
                    Box(
                        Modifier
                            .tvFocus(focusTargets[0])
                            .tvFocus(chipsRequester)
                            .focusGroup()
                    ) {
                        // onDown resets the slot, enables Back, and focuses the current result row
                        // or, if no results show, the first history item when history is enabled
                        // and not empty.
                        ScopeChips(
                            selected = state.scope,
                            onSelect = { model.setScope(it) },
                            requesters = scopeRequesters,
                            onUp = { backEnabled.value = false },
                            onDown = {
                                focusSlot.intValue = 0
                                backEnabled.value = true
                                if (showResults && row != null) {
                                    rowRequesters.getValue(row).requestFocus()
                                } else if (historyEnabled.value && history.value.isNotEmpty()) {
                                    historyRequester.requestFocus()
                                }
                            },
                        )
                    }
                    // The info area shows the see-all header while the tile is selected, and
                    // otherwise ResultInfo for the selected result.
                    if (showResults && row != null) {
                        Spacer(Modifier.height(18.dp))
                        if (seeAllSelected) {
                            SeeAllInfo(row, totalFor(uiState, row).toString(), state.query)
                        } else if (selected != null) {
                            ResultInfo(row, selected, matchReason, detail, Modifier)
                        }
                    } else {
                        // The checks run in order, so loading wins over everything else, then a
                        // query not yet searched, then a failed catalogue read, and finally an
                        // empty result.
                        Spacer(Modifier.height(18.dp))
                        // Buscando, aún sin buscar, catálogo ilegible y sin resultados, en ese orden.
                        when {
                            state.loading -> sectionTitle("Buscando…")
                            !state.searched -> ReportableSection("Escribe para buscar en ${state.scope.label.lowercase(Locale.ROOT)}.")
                            // The report action is offered only when a SERVICIO notice may be
                            // sent; otherwise null is passed and the section has no action.
                            state.fallo -> ReportableSection(
                                "No se ha podido leer el catálogo",
                                "La búsqueda puede estar incompleta. Se vuelve a intentar sola.",
                                if (!serviceNotice) null else {
                                    { reportError(reportIncident, PantallaDeError.BUSCADOR_CATALOGO_ILEGIBLE, "CATALOGO_ILEGIBLE") }
                                },
                            )
                            else -> ReportableSection("Sin resultados para '${state.consultaBuscada}'.")
                        }
                    }
                    // History appears only when results are not showing and history is enabled.
                    if (!(showResults && row != null) && historyEnabled.value) {
                        Spacer(Modifier.height(18.dp))
                        // Up from the first item goes to the selected chip, Up from the clear
                        // button goes to the chips box, and selecting an entry replaces the whole
                        // query with it.
                        HistorySection(
                            history.value.sortedByDescending { it.order }.map { it.query },
                            onSelect = { model.setQuery(it) },
                            onClear = { confirmarBorrado.value = true },
                            clearRequester = clearRequester,
                            firstItemRequester = historyRequester,
                            upRequester = scopeRequester,
                            clearUpRequester = chipsRequester,
                        )
                    }
                }
                // Rows are drawn in the outer Box, not the padded column, and position themselves
                // with their own 185dp top padding.
                if (showResults && row != null) {
                    ResultRows(
                        rows = rows,
                        selectedRow = row,
                        resultsOf = { resultsFor(uiState, it) },
                        state = state,
                        indices = indices.value,
                        requesters = rowRequesters,
                        onIndexChange = { current, index ->
                            indices.value = SelectedIndices(indices.value.byRow + (current to index))
                        },
                        onRowFocused = { current ->
                            selectedRow.value = current
                            inResults.value = true
                            backEnabled.value = true
                        },
                        onBack = {
                            handleBack(
                                row != rows.first(),
                                true,
                                chipsRequester,
                                rows,
                                rowRequesters,
                                indices,
                                selectedRow,
                                uiState,
                                returnQuery,
                            )
                        },
                        onOpen = { current, result ->
                            openResult(model, onNavigateToLive, onNavigateToDetail, selectedRow, uiState, returnQuery, current, result)
                        },
                        onMove = { current, up ->
                            val index = rows.indexOf(current)
                            val target = rows.getOrNull(if (up) index - 1 else index + 1)
                            if (target != null) {
                                // Selecting the target row first makes ResultRows animate the
                                // stack. The focus request is launched in a coroutine instead of
                                // being made inside the key handler.
                                selectedRow.value = target
                                scope.launch { rowRequesters.getValue(target).requestFocus() }
                            } else if (up) {
                                // Up from the first row leaves the results and focuses the chip of
                                // the current scope; Down from the last row does nothing.
                                inResults.value = false
                                scopeRequester.requestFocus()
                            }
                        },
                        onSeeAll = { current ->
                            seeAllIndex.intValue = 0
                            seeAllRow.value = current
                            runCatching { Telemetry.logAction("buscador:vertodos:$current".take(64)) }
                        },
                    )
                }
            }
            // Confirmación antes de borrar todo el historial, sobre el resto de la pantalla.
            if (confirmarBorrado.value) {
                // The count chooses the text: 0 or 1 saved searches use the single-search message,
                // and otherwise the number is written out.
                val guardadas = history.value.size
                confirmDialog(
                    "BUSCADOR · HISTORIAL",
                    "¿Borrar todo el historial?",
                    if (guardadas <= 1) {
                        "Se borrará la única búsqueda guardada. No se puede deshacer."
                    } else {
                        "Se borrarán las " + guardadas + " búsquedas guardadas. No se puede deshacer."
                    },
                    "Borrar todo",
                    {
                        // After clearing, the clear button and list disappear, so focus goes back
                        // to the chips through restoreFocus.
                        model.clearHistory()
                        confirmarBorrado.value = false
                        restoreFocus(focusTargets, focusSlot)
                    },
                    {
                        // Cancel returns focus to the clear button; runCatching absorbs the
                        // exception requestFocus throws if that requester is not attached.
                        confirmarBorrado.value = false
                        runCatching { clearRequester.requestFocus() }
                    },
                    "Cancelar",
                    false,
                )
            }
        }
    }
}

/** Guarda dónde estaba el usuario y abre el canal o la ficha del resultado. */
fun openResult(
    model: SearchViewModel,
    onNavigateToLive: (Int) -> Unit,
    onNavigateToDetail: (Int, String) -> Unit,
    selectedRow: MutableState<String?>,
    uiState: State<SearchUiState>,
    returnQuery: MutableState<String?>,
    row: String,
    result: ResultadoBusqueda,
) {
    // The row and query are stored before navigating so that, when the screen is recreated, the
    // restore effect can match them and focus this row again.
    model.rememberSelection()
    selectedRow.value = row
    returnQuery.value = uiState.value.query
    // Live results go to the channel player by id; every other row opens the detail page with the
    // row key passed as its type.
    if (row == "live") {
        onNavigateToLive(result.id)
        return
    }
    onNavigateToDetail(result.id, row)
}

/**
 * Atrás dentro de los resultados: si la selección ya está al principio sube al
 * foco superior; si no, vuelve a la primera fila y reinicia los índices.
 */
fun handleBack(
    selectionMoved: Boolean,
    returnToTop: Boolean,
    topRequester: FocusRequester,
    rows: List<String>,
    rowRequesters: Map<String, FocusRequester>,
    indices: MutableState<SelectedIndices>,
    selectedRow: MutableState<String?>,
    uiState: State<SearchUiState>,
    returnQuery: MutableState<String?>,
): Boolean {
    // There are three outcomes. With the selection on the first row and returnToTop set, focus
    // goes to topRequester and the result reports whether requestFocus did not throw. On the first
    // row without returnToTop it returns false and changes nothing. On any other row it resets to
    // the first row and returns true.
    if (!selectionMoved && returnToTop) {
        return runCatching { topRequester.requestFocus() }.isSuccess
    }
    if (!selectionMoved) {
        return false
    }
    // Clearing the indices sends every row back to its first item.
    indices.value = SelectedIndices()
    // rows.first() throws on an empty list; the only caller is ResultRows' Back handler, which
    // SearchScreen composes only when rows are not empty.
    val first = rows.first()
    selectedRow.value = first
    returnQuery.value = uiState.value.query
    // getValue throws for a key missing from the map; the row keys all come from rowRequesters'
    // own keys.
    rowRequesters.getValue(first).requestFocus()
    return true
}

/**
 * "vod" and "series" read their own flags; any other key, including "live", reads liveLlego500.
 */
fun hasMoreFor(uiState: State<SearchUiState>, row: String): Boolean {
    if (row == "vod") {
        return uiState.value.moviesLlego500
    }
    if (row == "series") {
        return uiState.value.seriesLlego500
    }
    return uiState.value.liveLlego500
}

/**
 * Same mapping as hasMoreFor: any key other than "vod" and "series" gets the live channel list.
 */
fun resultsFor(uiState: State<SearchUiState>, row: String): List<ResultadoBusqueda> {
    if (row == "vod") {
        return uiState.value.movies
    }
    if (row == "series") {
        return uiState.value.series
    }
    return uiState.value.liveChannels
}

/**
 * Same mapping again, for the totals shown in counters and see-all headers.
 */
fun totalFor(uiState: State<SearchUiState>, row: String): Int {
    if (row == "vod") {
        return uiState.value.totalMovies
    }
    if (row == "series") {
        return uiState.value.totalSeries
    }
    return uiState.value.totalLive
}

/** Devuelve el foco al destino guardado o, si no puede, al primero. */
fun restoreFocus(targets: List<FocusRequester>, slot: MutableIntState) {
    // runCatching covers both an out-of-range slot and a requester that is not attached. The
    // fallback to targets[0] is not wrapped, so a failure there propagates to the caller.
    if (runCatching { targets[slot.intValue].requestFocus() }.isFailure) {
        targets[0].requestFocus()
    }
}

/**
 * Tarjeta de un resultado. Los canales muestran su logo (o el nombre si no
 * tienen imagen); películas y series, su póster.
 */
@Composable
fun ResultCard(row: String, result: ResultadoBusqueda, highlight: Boolean, focused: Boolean) {
    // Focused cards grow 5.3% over 140ms; scaling the whole column in a graphicsLayer enlarges
    // card and caption together without shifting neighbours.
    val scale by animateFloatAsState(if (focused) 1.053f else 1f, tween(140), label = "escalaTarjeta")
    val shape = RoundedCornerShape(6.dp)
    Column(
        Modifier
            .width(75.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
    ) {
        // As in SeeAllTile, the ring is drawn before clip in the chain, so it sits over the image
        // and is not cut by the rounded clip.
        Box(
            modifier = Modifier
                .width(75.dp)
                .height(112.dp)
                .drawWithContent {
                    drawContent()
                    if (focused) {
                        drawRoundRect(
                            color = accentColor,
                            cornerRadius = CornerRadius(6.dp.toPx()),
                            style = Stroke(2.dp.toPx()),
                        )
                    }
                }
                .clip(shape)
                .background(Brush.linearGradient(listOf(Color(0xFF2A3632), Color(0xFF151C19))), shape)
                .border(0.5.dp, Color.White.copy(alpha = 0.08f), shape),
            contentAlignment = Alignment.Center,
        ) {
            // There are three cases. A live channel with a non-blank image shows its logo, fitted
            // with 8dp padding. Movies and series always go to PosterImage, even with a null
            // image. A live channel without an image shows its name in up to five lines.
            val imagen = result.imagen
            if (row == "live" && imagen != null && !imagen.isBlank()) {
                AsyncImage(
                    model = result.imagen,
                    contentDescription = result.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    contentScale = ContentScale.Fit,
                )
            } else if (row != "live") {
                PosterImage(result.imagen, result.name, row, result.id, Modifier.fillMaxSize())
            } else {
                AppText(
                    result.name,
                    Modifier.padding(8.dp),
                    color = Color(0xFFE6ECE8),
                    fontSize = 9.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 5,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // The caption brightens for the selected result even when the row is not focused, because
        // it follows highlight rather than focused.
        AppText(
            result.name,
            color = if (highlight) Color.White else Color(0xFFAEB8B2),
            fontSize = 9.sp,
            fontWeight = if (highlight) FontWeight.Medium else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** Pantalla «Ver todos»: cuadrícula con todos los resultados de una fila. */
@Composable
fun SeeAllGrid(
    row: String,
    query: String,
    items: List<ResultadoBusqueda>,
    total: String,
    hasMore: Boolean,
    selectedIndex: Int,
    detail: DetalleDeBusqueda?,
    matchReasonFor: (ResultadoBusqueda) -> String?,
    onOpen: (ResultadoBusqueda) -> Unit,
    onKey: (KeyEvent) -> Boolean,
) {
    // The grid owns its focus requester and asks for focus once on entering composition, so
    // opening see-all moves focus off the row that opened it.
    val gridRequester = remember { FocusRequester() }
    var gridFocused by remember { mutableStateOf(false) }
    // Null when the list is empty or the index is out of range; the info panel and Enter handling
    // are then skipped.
    val selected = items.getOrNull(selectedIndex)
    LaunchedEffect(Unit) {
        gridRequester.requestFocus()
    }
    val gridState = rememberLazyGridState()
    // Scrolls only when the index is valid, so an out-of-range index never reaches
    // animateScrollToItem.
    LaunchedEffect(selectedIndex) {
        if (selectedIndex < items.size) gridState.animateScrollToItem(selectedIndex)
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(AppColors.background, RectangleShape)
            .focusProperties {
                left = FocusRequester.Cancel
                right = FocusRequester.Cancel
            }
            .focusGroup()
    ) {
        if (row != "live") {
            // A backdrop is drawn only when a matching detail exists; it uses the detail's
            // backdrop URL, falling back to the selected result's. Without a detail nothing is
            // drawn, even if the result has its own backdrop.
            val backdropUrl = detail?.let { it.backdropUrl ?: selected?.backdropUrl }
            if (backdropUrl != null) SearchBackground(backdropUrl)
        }
        Row(
            Modifier
                .padding(start = screenPadding, top = 26.dp, end = screenPadding)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val title = when (row) {
                "vod" -> "Pel\u00edculas"
                "series" -> "Series"
                else -> "Canales"
            }
            // Unlike SeeAllInfo, the query is only trimmed here, not uppercased: row "vod" with
            // query " matrix" gives "PELÍCULAS · «matrix»".
            val header = title.uppercase(LocaleDefaults.spanishLocale) + " \u00b7 \u00ab" + query.trim() + "\u00bb"
            AppText(
                header,
                color = accentColor,
                fontSize = 8.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 2.2.sp,
                maxLines = 1,
            )
            Spacer(Modifier.width(9.dp))
            // The counter appears only when there are items and shows the 1-based index, so index
            // 0 reads "1".
            if (items.isNotEmpty()) {
                AppText(
                    (selectedIndex + 1).toString(),
                    color = accentColor,
                    fontSize = 8.sp,
                    fontFamily = FontFamily.Monospace,
                )
                val size = items.size
                // The grand total is added only with hasMore: 120 items with total "500" give " /
                // 120 · 500 EN TOTAL", while without hasMore the text is just " / 120".
                val rest = if (hasMore) {
                    " / $size \u00b7 " + total.uppercase(LocaleDefaults.spanishLocale) + " EN TOTAL"
                } else {
                    " / $size"
                }
                AppText(rest, color = Color(0xFF7E8D85), fontSize = 8.sp, fontFamily = FontFamily.Monospace)
            }
        }
        if (selected != null) {
            // Info panel placed 62dp from the top, under the header and above the grid at 250dp.
            ResultInfo(
                row,
                selected,
                matchReasonFor(selected),
                detail,
                Modifier.padding(start = screenPadding, top = 62.dp),
            )
        }
        Box(
            Modifier
                .padding(start = screenPadding, top = 250.dp)
                .fillMaxSize()
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown &&
                        (event.key == Key.DirectionCenter || event.key == Key.Enter) &&
                        selected != null
                    ) {
                        onOpen(selected)
                        true
                    } else {
                        onKey(event)
                    }
                }
                .focusProperties { up = FocusRequester.Cancel }
                .tvFocus(gridRequester)
                .onFocusChanged { gridFocused = it.isFocused }
                .focusable()
        ) {
            // Adaptive columns fit as many 75dp cards as the width allows. The 300dp bottom
            // padding leaves room to scroll the last rows into view, and the end padding keeps
            // cards clear of the right margin.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(75.dp),
                state = gridState,
                contentPadding = PaddingValues(start = 4.dp, top = 14.dp, end = screenPadding, bottom = 300.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Cards get their ring only while the grid holds focus; highlight alone styles the
                // caption of the selected card.
                gridItemsIndexed(items) { index, item ->
                    ResultCard(row, item, index == selectedIndex, gridFocused && index == selectedIndex)
                }
            }
        }
    }
}
