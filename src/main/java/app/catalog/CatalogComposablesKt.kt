@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.catalog

import android.view.ViewConfiguration
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.hilt.navigation.compose.hiltViewModel as viewModel
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.core.network.panel.mantenimiento.SeccionDelServicio
import com.dorvivik.feature.catalog.CatalogViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui4.Text as LabelText
import app.ui4.MaintenanceGate as ParentalGate
import app.ui4.PendingResultGate
import app.ui4.Medidas.margenHorizontal as ScreenHorizontalPadding
import app.ui4.Text
import app.ui4.ColorUtils.accent as accentColor
import app.ui4.crearAccionAviso
import app.ui4.MostrarObjetivo
import app.ui4.infoMessage
import app.ui4.puedeEnviarAviso
import app.ui4.pendingResultGate as withFocusBorder
import app.ui4.ParentalPinGate as ParentalControlDialog
import catalogo.Pestana as ContentCategory
import app.catalog.CatalogRow as CatalogSection
import app.catalog.RowBuilder as RowLimits
import app.catalog.CatalogUiState as OnboardingUiState

// Alto de cada fila de tarjetas del catálogo
val CardWidth = 176.dp

/**
 * Draws a 9 dp filled circle in the given colour; SectionTab places it after the ADULTO label, in
 * the label's own colour.
 */
@Composable
fun AdultMark(color: Color) {
    Canvas(modifier = Modifier.size(9.dp)) {
        drawCircle(color = color)
    }
}

/**
 * Root of the catalog for one filter. The view model owns the row, position and menu state. This
 * composable reads that state, routes each key action back to the model, and keeps only UI-local
 * state: the selected tab, which side has focus, and the tab waiting for a PIN.
 */
@Composable
fun CatalogScreen(
    filter: String,
    onNavigateToPlayer: (String, String, String) -> Unit,
    onNavigateToDetail: (String, String) -> Unit,
    onBack: () -> Unit,
    onPlayItem: (String, CatalogItem, OnboardingUiState) -> Unit,
    model: CatalogViewModel = viewModel(),
    /** «Ver todos» of a row: (filter, tab, row key, row title). */
    onVerTodos: (String, String, String, String) -> Unit = { _, _, _, _ -> },
) {
    // Each collected State recomposes the screen when its flow emits, so every branch below always
    // reads the latest values.
    val uiState = model.uiState.collectAsState()
    val textoDelServicio = model.textoDelServicio.collectAsState()
    val catalogoCambiando = model.catalogoCambiando.collectAsState()
    val scope = rememberCoroutineScope()
    // Runs again only when the filter changes; recompositions with the same filter do not
    // re-initialize the model.
    LaunchedEffect(filter) {
        model.initialize(filter)
    }
    // Called on every resume, including when the user comes back from the player or the detail
    // screen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        model.alVolver()
    }
    // si la sección está en mantenimiento se muestra esa pantalla en lugar del catálogo
    if (ParentalGate(if (filter == "series") SeccionDelServicio.SERIES else SeccionDelServicio.PELICULAS, onBack)) {
        // When the gate call returns true, nothing below is composed. The filter "series" checks
        // SERIES, and any other value checks PELICULAS.
        return
    }
    // Remembered so the same gate instances survive recompositions; the tabs, the rows and the
    // focus effect all need to address the same objects.
    val tabsGate = remember { PendingResultGate() }
    val rowsGate = remember { PendingResultGate() }
    val avisoDeServicio = puedeEnviarAviso(TipoDeAviso.SERVICIO)
    val accionAviso = crearAccionAviso()
    // The service text replaces the rows only when all of these hold: the notice type is allowed,
    // there is a text, loading has finished, and there are no rows.
    val showServiceNotice = avisoDeServicio && textoDelServicio.value != null &&
            !uiState.value.loading && uiState.value.filas.isEmpty()
    // Built from every ContentCategory entry, so getValue for a tab below always finds a gate.
    val categoryGates = remember { ContentCategory.entries.associateWith { PendingResultGate() } }
    // Null until a tab is chosen; every focus hand-off then falls back to tabsGate.
    val selectedCategory = remember { mutableStateOf<ContentCategory?>(null) }
    val rowsFocused = remember { mutableStateOf(false) }
    // Once set, it is never cleared while this screen stays composed, so the focus effect below
    // acts only once.
    val focusRestored = remember { mutableStateOf(false) }
    // A tab that needs the parental PIN. While it is non-null the PIN dialog is shown, and the tab
    // is selected only after the PIN is accepted.
    val pinPestana = remember { mutableStateOf<ContentCategory?>(null) }
    // Keyed on the callback so that the same lambda instance is reused until the navigation
    // callback changes.
    val openDetail = remember(onNavigateToDetail) {
        { item: CatalogItem -> onNavigateToDetail(item.id.toString(), item.contentType) }
    }
    // Keyed on the State holder, not its value. uiState.value is read when the lambda runs, so the
    // player always gets the state at the moment of the press.
    val playItem = remember(onPlayItem, filter, uiState) {
        { item: CatalogItem -> onPlayItem(filter, item, uiState.value) }
    }
    // Re-evaluated when loading, row emptiness, the tab or the null-ness of the selection change,
    // but the guard below lets it act only once.
    LaunchedEffect(
        uiState.value.loading,
        uiState.value.filas.isEmpty(),
        uiState.value.pestana,
        selectedCategory.value == null
    ) {
        // Waits for the first run with loading false, then marks focus as restored so that later
        // tab or row changes do not pull focus back.
        if (uiState.value.loading || focusRestored.value) return@LaunchedEffect
        focusRestored.value = true
        // Targets the selected tab's gate, or tabsGate when no tab has been chosen yet.
        val gate = selectedCategory.value?.let { categoryGates[it] } ?: tabsGate
        gate.hasPendingResult()
    }
    // Resets LocalTextStyle so the texts below start from TextStyle.Default instead of any
    // inherited style.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        Box(modifier = Modifier.fillMaxSize()) {
            val categories = ContentCategory.entries
            val cabecera = model.cabecera.collectAsState().value
            // The backdrop is only the focused item's: one left over from an earlier focus is never drawn.
            drawCoverImage(cabecera.detalle?.takeIf { it.id == cabecera.ficha?.id })
            // Header for the focused title, with the key hint for OK and long OK.
            drawCatalogHeader(cabecera, "OK FICHA   ·   MANTÉN OK MÁS OPCIONES", Modifier.padding(start = ScreenHorizontalPadding, top = 75.dp))
            // Tab row. Its first and last tabs block sideways moves, so left and right stay inside
            // the row.
            Row(
                modifier = Modifier
                    .padding(start = ScreenHorizontalPadding, top = 24.dp)
                    .withFocusBorder(tabsGate),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // pulsarPestana decides whether the tab is locked: true opens the PIN dialog and
                // leaves the selection unchanged, false selects the tab at once.
                categories.forEachIndexed { index, category ->
                    SectionTab(
                        category = category,
                        selected = selectedCategory.value == category,
                        focusRequester = categoryGates.getValue(category),
                        isFirst = index == 0,
                        isLast = index == categories.lastIndex,
                        onMoveDown = { rowsGate.hasPendingResult() },
                        onFocusChange = { focused -> if (focused) rowsFocused.value = false },
                        onClick = {
                            scope.launch { if (model.pulsarPestana(category)) pinPestana.value = category else selectedCategory.value = category }
                        }
                    )
                }
            }
            when {
                // First branch of the when, so it wins even while catalogoCambiando is true.
                // Clicking it sends a SERVICIO target named "Series" for the series filter and
                // "Cine" otherwise.
                showServiceNotice -> Text(
                    text = textoDelServicio.value.toString(),
                    modifier = Modifier
                        .padding(start = ScreenHorizontalPadding, top = 232.dp)
                        .clickable { accionAviso(com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso(TipoDeAviso.SERVICIO, "", if (filter == "series") "Series" else "Cine")) },
                    color = MutedTextColor,
                    fontSize = 11.sp
                )
                // Mientras carga o cambia el catálogo, su aviso en lugar de las filas.
                uiState.value.loading || catalogoCambiando.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // "Preparando" appears only when neither catalogoCambiando nor
                    // actualizandoCatalogo is set; any change in progress shows "Actualizando".
                    infoMessage(if (!catalogoCambiando.value && !uiState.value.actualizandoCatalogo) "Preparando el catálogo…" else "Actualizando el catálogo…")
                }
                // Reached only after loading has finished, with no change in progress and no
                // notice to show.
                uiState.value.filas.isEmpty() -> Text(
                    text = "No hay títulos en esta pestaña.",
                    modifier = Modifier.padding(start = ScreenHorizontalPadding, top = 250.dp),
                    color = MutedTextColor,
                    fontSize = 12.sp
                )
                else -> CatalogRowsColumn(
                    state = uiState.value,
                    focusedIndexFor = { row -> model.posicion(row) },
                    focusRequester = rowsGate,
                    hasFocus = rowsFocused.value,
                    onFocusChange = { focused -> rowsFocused.value = focused },
                    onMoveHorizontal = { delta -> model.mover(delta > 0) },
                    onMoveVertical = { delta ->
                        if (delta < 0 && uiState.value.currentRow == 0) {
                            // Up on the first row gives focus back to the tabs instead of asking
                            // the model for a row above.
                            scope.launch {
                                (selectedCategory.value?.let { categoryGates[it] } ?: tabsGate).hasPendingResult()
                            }
                        } else {
                            // Any other vertical move goes to the model: true for Down, false for
                            // Up.
                            model.cambiarDeFila(delta > 0)
                        }
                    },
                    // OK opens the focused title, or the row's «Ver todos» grid from its last tile.
                    onSelect = {
                        val (fila, item) = model.enLaCasilla() ?: return@CatalogRowsColumn
                        if (item != null) openDetail(item)
                        else if (model.esVerTodos()) onVerTodos(filter, uiState.value.pestana.name, fila.key, fila.title)
                    },
                    onLongSelect = { model.enLaCasilla()?.second?.let(playItem) },
                    onMenu = { model.enLaCasilla()?.second?.let(model::abrirMenu) },
                )
            }
            // Se entró con la comparación en curso: las filas se recargan al terminar.
            if (uiState.value.actualizandoCatalogo) {
                // Bottom-right label, drawn on top of whichever branch above is showing, for as
                // long as actualizandoCatalogo is set.
                Text(
                    text = "ACTUALIZANDO EL CATÁLOGO…",
                    modifier = Modifier.align(Alignment.BottomEnd).padding(end = ScreenHorizontalPadding, bottom = 14.dp),
                    color = MutedTextColor,
                    fontSize = 7.5.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            }
            // The cover menu of the focused title; «Abrir ficha» closes it before opening the detail. As
            // the menu or the report sheet closes, the focus goes back to the rows, on the same title.
            uiState.value.menuDeFicha?.let { menu ->
                renderChoiceSheet(menu, { opcion ->
                    if (opcion == MenuOption.ABRIR_FICHA) { model.cerrarMenu(); openDetail(menu.item) } else model.elegirEnMenu(opcion)
                    // Runs after every option except «Abrir ficha», which leaves the screen
                    // through openDetail.
                    rowsGate.hasPendingResult()
                }, { model.cerrarMenu(); rowsGate.hasPendingResult() })
            }
            // Closing the notice target also hands focus back to rowsGate.
            uiState.value.objetivoDelAviso?.let { MostrarObjetivo(it) { model.cerrarAviso(); rowsGate.hasPendingResult() } }
            // A locked tab (ADULTO while the parental PIN is set) opens only once its PIN is typed.
            pinPestana.value?.let { pestana ->
                ParentalControlDialog(model.controlParental, { pinPestana.value = null; selectedCategory.value = pestana; model.cambiarAPestana(pestana) }, { pinPestana.value = null })
            }
        }
    }
}

/**
 * Draws one row: a title with its counter, then the cards. The row never scrolls by touch; it
 * scrolls only by following focusedIndex.
 */
@Composable
fun CatalogRowSection(
    row: CatalogSection,
    focusedIndex: Int, // posición del ítem enfocado dentro de la fila
    isActiveRow: Boolean, // la fila que está en uso
    hasFocus: Boolean // la fila activa tiene el foco
) {
    // Starts already scrolled to the focused index, so a row that becomes current does not animate
    // in from the first card.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = focusedIndex)
    // Also re-runs when items arrive, so the scroll still lands on the focused card after the row
    // has loaded.
    LaunchedEffect(focusedIndex, row.items.size) {
        listState.animateScrollToItem(focusedIndex)
    }
    // The "top" row gets large cards and wider spacing.
    val isTop = row.key == "top"
    Column {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = row.title,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.width(7.dp))
            val counter = if (isActiveRow) {
                val size = row.ids.size
                val visible = RowLimits.visibleCount(size, row.key)
                if (RowLimits.needsMoreButton(size, row.key) && focusedIndex >= visible) {
                    "TODOS \u00b7 " + RowLimits.formatCount(size)
                } else {
                    // coerceAtMost keeps the number from going past visible when the focused index
                    // is beyond the drawn cards.
                    var text = "${(focusedIndex + 1).coerceAtMost(visible)} / $visible"
                    if (size > visible) {
                        text = text + " \u00b7 " + RowLimits.formatCount(size) + " EN TOTAL"
                    }
                    text
                }
            } else {
                // Inactive rows show only the total, with " EN TOTAL" when there are more titles
                // than are drawn.
                val size = row.ids.size
                if (size > RowLimits.visibleCount(size, row.key)) {
                    RowLimits.formatCount(size) + " EN TOTAL"
                } else {
                    size.toString()
                }
            }
            val slash = counter.indexOf(" / ")
            if (isActiveRow && slash > 0) {
                Text(
                    text = counter.substring(0, slash),
                    color = accentColor(),
                    fontSize = 7.5.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp
                )
                Text(
                    text = counter.substring(slash),
                    color = MutedTextColor,
                    fontSize = 7.5.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp
                )
            } else {
                Text(
                    text = counter,
                    color = MutedTextColor,
                    fontSize = 7.5.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Box {
            // The -4 dp offset cancels the 4 dp start padding, so the first card lines up with the
            // title. The 1000 dp end padding lets even the last cards scroll to the leading edge.
            LazyRow(
                modifier = Modifier
                    .offset(x = (-4).dp)
                    .fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(start = 4.dp, top = 6.dp, end = 1000.dp),
                horizontalArrangement = Arrangement.spacedBy(if (isTop) 13.dp else 11.dp),
                verticalAlignment = Alignment.Bottom,
                userScrollEnabled = false
            ) {
                // At most visibleCount cards are drawn. row.items can be shorter while loading,
                // and the card index is compared directly with focusedIndex.
                itemsIndexed(row.items.take(RowLimits.visibleCount(row.ids.size, row.key))) { index, item ->
                    CatalogCard(
                        item = item,
                        large = isTop,
                        focused = hasFocus && index == focusedIndex,
                        active = isActiveRow
                    )
                }
                // The «Ver todos» tile after the visible titles of a long row.
                if (RowLimits.needsMoreButton(row.ids.size, row.key)) {
                    // The tile takes the focus look whenever focusedIndex is at or past the
                    // visible count.
                    item { drawSeeAllRow(row.ids.size, hasFocus && focusedIndex >= RowLimits.visibleCount(row.ids.size, row.key)) }
                }
            }
            // Overlays a loading text when the row has ids but no loaded items yet.
            if (row.items.isEmpty() && row.ids.size > 0) {
                Text(
                    text = "Cargando\u2026",
                    modifier = Modifier.padding(top = 40.dp),
                    color = MutedTextColor,
                    fontSize = 9.sp
                )
            }
        }
    }
}

/**
 * A single focusable box that handles all arrow, OK and Menu keys for the rows itself and reports
 * them as deltas or actions, so focus never moves between individual cards.
 */
@Composable
fun CatalogRowsColumn(
    state: OnboardingUiState,
    focusedIndexFor: (CatalogSection) -> Int,
    focusRequester: PendingResultGate,
    hasFocus: Boolean,
    onFocusChange: (Boolean) -> Unit,
    onMoveHorizontal: (Int) -> Unit,
    onMoveVertical: (Int) -> Unit,
    onSelect: () -> Unit,
    onLongSelect: () -> Unit,
    onMenu: () -> Unit = {},
) {
    // Press state shared between key down, key up and focus loss. pressStart being 0 means no
    // press was seen here.
    val scope = rememberCoroutineScope()
    val pressStart = remember { mutableStateOf(0L) }
    val longPressed = remember { mutableStateOf(false) }
    val pressJob = remember { mutableStateOf<Job?>(null) }
    Box(
        modifier = Modifier
            .padding(start = ScreenHorizontalPadding, top = 232.dp)
            .fillMaxWidth()
            .onPreviewKeyEvent { event ->
                val down = event.type == KeyEventType.KeyDown
                // The four arrows are consumed on both down and up, but they act only on down;
                // this keeps the focus system from moving focus out of the rows.
                when (event.key) {
                    Key.DirectionLeft -> {
                        if (down) onMoveHorizontal(-1)
                        true
                    }
                    Key.DirectionRight -> {
                        if (down) onMoveHorizontal(1)
                        true
                    }
                    Key.DirectionUp -> {
                        if (down) onMoveVertical(-1)
                        true
                    }
                    Key.DirectionDown -> {
                        if (down) onMoveVertical(1)
                        true
                    }
                    Key.DirectionCenter, Key.Enter -> {
                        if (down) {
                            // pulsación larga: abre el reproductor en lugar del detalle
                            if (pressJob.value == null) {
                                pressStart.value = System.currentTimeMillis()
                                longPressed.value = false
                                pressJob.value = scope.launch {
                                    // Example with a 500 ms timeout: releasing at 300 ms cancels
                                    // the job and calls onSelect. Holding past 500 ms calls
                                    // onLongSelect, and the release then only clears the state.
                                    delay(ViewConfiguration.getLongPressTimeout().toLong())
                                    longPressed.value = true
                                    onLongSelect()
                                }
                            }
                        } else if (event.type == KeyEventType.KeyUp) {
                            pressJob.value?.cancel()
                            pressJob.value = null
                            // A key up without a down recorded here, such as when focus arrived
                            // mid-press, selects nothing.
                            if (!longPressed.value && pressStart.value != 0L) onSelect()
                            pressStart.value = 0L
                        }
                        true
                    }
                    // Other keys return false, so they reach the rest of the hierarchy unhandled.
                    Key.Menu -> {
                        if (down) onMenu()
                        true
                    }
                    else -> false
                }
            }
            .focusProperties { left = FocusRequester.Cancel }
            .withFocusBorder(focusRequester)
            .onFocusChanged { focusState ->
                onFocusChange(focusState.isFocused)
                // Losing focus cancels a pending long press and clears the press state, so neither
                // action fires for a press that began before focus moved away.
                if (!focusState.isFocused) {
                    pressJob.value?.cancel()
                    pressJob.value = null
                    pressStart.value = 0L
                    longPressed.value = false
                }
            }
            .focusable()
    ) {
        Column {
            // Only the current row and the one after it are drawn; the loop stops early when the
            // next row does not exist.
            val first = state.currentRow
            // se dibujan la fila actual y la siguiente
            for (rowIndex in first..first + 1) {
                val row = state.filas.getOrNull(rowIndex) ?: break
                // Keying by row.key ties each row's remembered scroll state to the row itself, not
                // to its slot, so the state follows the row as it moves up.
                key(row.key) {
                    // Each row takes a fixed height of CardWidth; the next row is drawn at 40%
                    // opacity.
                    Box(
                        modifier = Modifier
                            .height(CardWidth)
                            .graphicsLayer { alpha = if (rowIndex == first) 1f else 0.4f }
                    ) {
                        // Only the first of the two drawn rows is active, and it shows focus only
                        // while the box has focus.
                        CatalogRowSection(
                            row,
                            focusedIndexFor(row),
                            rowIndex == first,
                            hasFocus && rowIndex == first
                        )
                    }
                }
            }
        }
    }
}

/**
 * One tab. Its look is chosen in priority order: focused, then selected, then idle. Down is
 * intercepted so the rows gate can take focus.
 */
@Composable
fun SectionTab(
    category: ContentCategory,
    selected: Boolean,
    focusRequester: PendingResultGate,
    isFirst: Boolean,
    isLast: Boolean,
    onMoveDown: () -> Unit,
    onFocusChange: (Boolean) -> Unit,
    onClick: () -> Unit
) {
    // Local copy of the focus state, updated in onFocusChanged and used to pick the colours.
    val isFocused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // Focused tabs are filled with the full accent colour, selected tabs with a 16% accent fill,
    // and other tabs stay transparent.
    val background = if (isFocused.value) {
        accentColor()
    } else if (selected) {
        accentColor().copy(alpha = 0.16f)
    } else {
        Color.Transparent
    }
    val borderColor = if (isFocused.value) {
        accentColor()
    } else if (selected) {
        accentColor().copy(alpha = 0.5f)
    } else {
        Color.White.copy(alpha = 0.14f)
    }
    val textColor = if (isFocused.value) {
        // Dark text on the full accent fill when focused, a light tint when selected, and
        // TabTextColor otherwise.
        Color(0xFF07120C)
    } else if (selected) {
        Color(0xFFE4FFF0)
    } else {
        TabTextColor
    }
    Row(
        modifier = Modifier
            .heightIn(min = 24.dp)
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                    // Consumes Down so the rows can take focus; every other key falls through to
                    // the default focus handling.
                    onMoveDown()
                    true
                } else {
                    false
                }
            }
            .focusProperties {
                // The edge tabs block sideways moves, so left and right never leave the tab row.
                if (isFirst) left = FocusRequester.Cancel
                if (isLast) right = FocusRequester.Cancel
            }
            .withFocusBorder(focusRequester)
            .onFocusChanged { focusState ->
                isFocused.value = focusState.isFocused
                // Also tells the screen, which marks the rows as unfocused whenever a tab gains
                // focus.
                onFocusChange(focusState.isFocused)
            }
            .clickable { onClick() }
            .background(background, shape)
            .border(0.75.dp, borderColor, shape)
            .padding(horizontal = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Medium weight only when the tab is neither selected nor focused; otherwise SemiBold.
        LabelText(
            text = category.titulo,
            color = textColor,
            fontSize = 10.sp,
            fontWeight = if (!selected && !isFocused.value) FontWeight.Medium else FontWeight.SemiBold
        )
        // The ADULTO tab gets a dot after its label, drawn in the same colour as the text.
        if (category == ContentCategory.ADULTO) {
            Spacer(modifier = Modifier.width(4.dp))
            AdultMark(textColor)
        }
    }
}
