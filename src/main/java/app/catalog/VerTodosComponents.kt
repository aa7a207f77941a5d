/*
 * Builds the "see all" screen. VerTodosScreen starts the model once, collects its ui and header
 * flows, and remembers one focus gate for the grid and one per CatalogFilter entry.
 * VerTodosContent draws the header text, one OrdenChip per filter, and a window of up to three
 * 9-column rows around the model's index. Grid key events go to CatalogKeyHandler, which reads the
 * latest state through rememberUpdatedState. Pressing down on a chip, or loading finishing, calls
 * gridGate.hasPendingResult().
 */
package app.catalog

import androidx.compose.foundation.background
import coil.compose.AsyncImage
import androidx.compose.ui.layout.ContentScale
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.focusable
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui4.PendingResultGate
import app.ui4.Text as SimpleText
import app.ui4.ThemeColors
import app.ui4.pendingResultGate as focusGate
import com.dorvivik.feature.catalog.VerTodosViewModel
import app.ui4.ColorUtils

// =============================================================================
//  VER TODO — lista completa ("Ver todo" / "Recientes") con pestañas de orden.
// =============================================================================

const val DEFAULT_INDEX = 0
/**
 * Drawn under each chip's fill, so a transparent, unselected chip still has an 82%-opaque dark
 * backing.
 */
val OVERLAY_COLOR: Color = Color(0xFF0A0F0D).copy(alpha = 0.82f)

// Chip de una pestaña de orden: se resalta cuando está seleccionado o tiene el foco.
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun OrdenChip(
    order: CatalogFilter,
    selected: Boolean,
    gate: PendingResultGate,
    blockFirst:
    Boolean,
    blockLast: Boolean,
    onKeyAction: () -> Unit,
    onClick: () -> Unit
) {
    // Set by onFocusChanged; it drives the fill, border, text colour and weight below.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(11)
    // Focus wins over selection: a focused chip gets the full primary fill, and a selected but
    // unfocused one gets a 16% tint.
    val fill = if (focused.value) ThemeColors.primaryColor
        else if (selected) ThemeColors.primaryColor.copy(alpha = 0.16f)
        else Color.Transparent
    // With neither focus nor selection the border is faint white; otherwise it is primary, opaque
    // when focused and half-transparent when only selected.
    val border = if (!focused.value && !selected) Color.White.copy(alpha = 0.14f)
        else ThemeColors.primaryColor.copy(alpha = if (focused.value) 1.0f else 0.5f)
    Box(
        modifier = Modifier
            .heightIn(min = 22.dp)
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                    // Down on key-down is consumed and handed to onKeyAction, so focus search
                    // never handles it.
                    onKeyAction()
                    true
                } else {
                    // Every other event is left unconsumed for the rest of the chain.
                    false
                }
            }
            .focusProperties {
                // The first chip cannot move left and the last cannot move right, so horizontal
                // focus stops at the row's ends.
                if (blockFirst) left = FocusRequester.Cancel
                if (blockLast) right = FocusRequester.Cancel
            }
            .focusGate(gate)
            .onFocusChanged { focused.value = it.isFocused }
            .clickable { onClick() }
            .background(OVERLAY_COLOR, shape)
            .background(fill, shape)
            .border(0.75.dp, border, shape)
            .padding(horizontal = 9.dp),
        contentAlignment = Alignment.Center
    ) {
        // Text is dark on the focused fill, muted when unselected, and light when selected. It is
        // SemiBold unless the chip is neither selected nor focused.
        SimpleText(
            text = order.label,
            color = if (focused.value) Color(0xFF07120C)
                else if (!selected) MutedTextColor
                else Color(0xFFE4FFF0),
            fontSize = 9.sp,
            fontWeight = if (!selected && !focused.value) FontWeight.Medium else FontWeight.SemiBold
        )
    }
}

@Composable
fun VerTodosScreen(filter:String, pestana:String, fila:String, titulo:String,
                   onNavigateToDetail: (String, String) -> Unit,
                   model:VerTodosViewModel= hiltViewModel()) {

    // Keyed on Unit, so iniciar runs once per entry into composition; later parameter changes do
    // not rerun it.
    LaunchedEffect(Unit) { model.iniciar(filter, pestana, fila, titulo) }
    val uiState by model.ui.collectAsState()
    val cabecera by model.cabecera.collectAsState()
    val gridGate = remember { PendingResultGate() }
    // associateWith over every entry guarantees the gates.getValue lookups in VerTodosContent find
    // a gate. remember keeps the same instances across recompositions.
    val gates = remember { CatalogFilter.entries.associateWith { PendingResultGate() } }
    val loading = remember { mutableStateOf(false) }
    // Al terminar la carga, el foco pasa al grid.
    LaunchedEffect(uiState.loading) {
        // Runs on each change of loading and acts only when it is false, including the first
        // composition if loading already starts false.
        if (!uiState.loading) gridGate.hasPendingResult()
    }
    // Resets the inherited text style to the default for the whole screen.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        VerTodosContent(uiState, model, gates, onNavigateToDetail, gridGate, cabecera, loading)
    }
}

/** Texto apagado de los chips sin seleccionar. */
val MutedTextColor: Color = Color(0xFF8B9993)

/**
 * «Ver todos»: cabecera con la ficha enfocada, chips de orden y la rejilla de 9 columnas. La
 * rejilla es un único elemento enfocable; las flechas mueven el índice del modelo.
 */
@Composable
fun VerTodosContent(
    uiState: VerTodosUiState,
    model: VerTodosViewModel,
    gates: Map<CatalogFilter, PendingResultGate>,
    onNavigateToDetail: (String, String) -> Unit,
    gridGate: PendingResultGate,
    cabecera: CatalogHeader,
    loading: MutableState<Boolean>,
) {
    // The key handler is remembered once per model and gates, so it reads the current uiState
    // through this holder rather than the value captured at creation.
    val estado = rememberUpdatedState(uiState)
    val teclas = remember(model, gates) {
        // The handler reports (id, tipo), but navigation receives (tipo, id as a string).
        CatalogKeyHandler(model, gates, estado) { id, tipo -> onNavigateToDetail(tipo, id.toString()) }
    }
    loading.value = uiState.loading
    Column(Modifier.fillMaxSize().background(Color(0xFF0A0F0D)).padding(horizontal = 48.dp, vertical = 24.dp)) {
        // Null section or title become empty strings; the " · " separator is always shown.
        SimpleText("${uiState.seccion ?: ""} · ${uiState.titulo ?: ""}", color = MutedTextColor, fontSize = 10.sp)
        val ficha = cabecera.ficha
        SimpleText(ficha?.name ?: " ", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        // With year 2020 and genres [A, B] this gives "2020 · A, B". An empty genre list is
        // dropped by takeIf, and no ficha gives an empty string.
        SimpleText(
            listOfNotNull(ficha?.year, ficha?.genres?.takeIf { it.isNotEmpty() }?.joinToString(", ")).joinToString(" · "),
            color = MutedTextColor, fontSize = 10.sp,
        )
        // The detail's synopsis is preferred, then the ficha's plot, then a blank line.
        SimpleText(cabecera.detalle?.synopsis ?: ficha?.plot ?: " ", color = Color(0xFFD6DED9), fontSize = 10.sp)
        Row(Modifier.padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The index flags mark the first and last chip for the edge focus blocks.
            CatalogFilter.entries.forEachIndexed { i, orden ->
                OrdenChip(
                    orden, uiState.orden == orden, gates.getValue(orden), i == 0, i == CatalogFilter.entries.lastIndex,
                    { gridGate.hasPendingResult() }, { model.ordenar(orden) },
                )
            }
        }
        // While loading, the grid and its gate are not composed; return@Column skips the rest of
        // the column.
        if (uiState.loading) {
            SimpleText("Cargando…", color = MutedTextColor, fontSize = 11.sp)
            return@Column
        }
        // Solo se pintan la fila del foco y las dos siguientes, como las que el modelo carga.
        val desde = uiState.index / 9 * 9
        // The whole grid is one focusable node. Arrow keys reach teclas in the preview pass,
        // before any child.
        Column(
            Modifier.focusGate(gridGate).onPreviewKeyEvent { teclas(it) }.focusable(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // desde rounds index down to a multiple of 9. For index 20, desde is 18, and ids 18 to
            // 44 are drawn as three rows, with the focused card always in the first row.
            uiState.ids.drop(desde).take(27).chunked(9).forEachIndexed { fila, ids ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ids.forEachIndexed { columna, id ->
                        val item = uiState.items[id]
                        // This rebuilds the absolute position. With desde 18, the card at row 0,
                        // column 2 is 20, so it matches index 20.
                        val enfocada = desde + fila * 9 + columna == uiState.index
                        Box(
                            Modifier.width(72.dp).height(108.dp)
                                .background(Color(0xFF1B2420), RoundedCornerShape(6.dp))
                                .border(if (enfocada) 2.dp else 0.5.dp, if (enfocada) ColorUtils.accent() else Color(0x22FFFFFF), RoundedCornerShape(6.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The name is drawn first; when a poster exists, the cropped image
                            // fills the box on top of it. A missing item gives empty text.
                            SimpleText(item?.name ?: "", color = Color(0xFFAEB8B2), fontSize = 8.sp)
                            if (item?.posterUrl != null) {
                                AsyncImage(item.posterUrl, item.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            }
                        }
                    }
                }
            }
        }
    }
}
