/*
 * Draws a full-screen catalog screen for a CatalogViewModel: a backdrop, a header row of catalog
 * tab chips, a hint line, then a loading message, an empty-state message or the media grid, with
 * overlays stacked on top. Header data comes from the view model's collected cabecera flow and
 * everything else from catalogState, while user actions go back through view model calls.
 * FocusHandle objects move focus between the tab chips, the grid and the report button. The
 * selectedTab state holds a tab waiting for a PIN; while it is non-null the parental dialog shows,
 * and both dialog outcomes set it back to null.
 */
package app.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.status.CatalogSeriesTitle
import app.ui.AppButton
import app.ui.AvisoDialog
import app.ui.ButtonVariant
import app.ui.FocusHandle
import app.ui.LayoutDimens
import app.ui.LoadingMessage
import app.ui.ParentalControlDialog
import app.ui.Text
import app.ui.accentColor
import com.dorvivik.feature.catalog.CatalogViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stateless apart from the passed-in states; navController is only used as a CoroutineScope to
 * launch view model calls and deferred focus requests.
 */
@Composable
fun CatalogContent(viewModel: CatalogViewModel, catalogState: MutableState<CatalogUiState>, selectedTabStyle: FocusHandle, tabStyles: Map<CatalogTab, FocusHandle>, onMenuClick: (ContentItem) -> Unit, onOpenOption: (DetailAction) -> Unit, category: String, canReportIncident: Boolean, navController: CoroutineScope, buttonStyle: FocusHandle, selectedFilter: MutableState<CatalogFilterGroup>, selectedTab: MutableState<CatalogTab?>, preparing: State<Boolean>, onReport: (String) -> Unit, tabTitleState: State<CatalogSeriesTitle?>, refreshing: MutableState<Boolean>) {
    Box(modifier = Modifier.fillMaxSize().background(StreamCoreColors.Black)) {
        val header by viewModel.cabecera.collectAsState()
        // The backdrop is only shown when it belongs to the focused item.
        var fondo = header.fondo
        val enfocado = header.enfocado
        // For example, a backdrop with id 5 while the item with id 7 is focused becomes null, so
        // CatalogBackdrop gets null.
        if (fondo == null || enfocado == null || enfocado.id != fondo.id) fondo = null
        CatalogBackdrop(fondo)
        Row(
            modifier = Modifier.padding(start = LayoutDimens.CatalogSidePadding, top = 26.dp, end = LayoutDimens.CatalogSidePadding).fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the exact category "series" gives "SERIES"; any other value is shown as "CINE".
            Text(text = if (category == "series") "SERIES" else "CINE", modifier = Modifier.padding(end = 8.dp), color = accentColor(), fontSize = 8.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.2.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                catalogState.value.catalogos.forEachIndexed { index, tab ->
                    val selected = tab == catalogState.value.tabSeleccionada
                    // Map.getValue throws NoSuchElementException when a key is absent, so
                    // tabStyles needs an entry for every tab in catalogos.
                    val tabStyle = tabStyles.getValue(tab)
                    TabChip(
                        tab = tab,
                        selected = selected,
                        selectedTabStyle = tabStyle,
                        isFirst = index == 0,
                        isLast = index == catalogState.value.catalogos.lastIndex,
                        onDown = {
                            selectedFilter.value = CatalogFilterGroup.Todo
                            if (catalogState.value.items.isEmpty() && canReportIncident) buttonStyle.requestFocus() else selectedTabStyle.requestFocus()
                        },
                        onDpad = { false },
                        onSelect = {
                            navController.launch {
                                // When a PIN is needed the tab is not switched yet; it is parked
                                // in selectedTab, which opens the parental dialog further down,
                                // and the switch happens only after unlocking.
                                if (viewModel.requierePin(tab)) selectedTab.value = tab
                                else {
                                    // The filter is reset before selecting so the new catalog
                                    // opens unfiltered.
                                    selectedFilter.value = CatalogFilterGroup.Todo
                                    viewModel.seleccionarCatalogo(tab)
                                }
                            }
                        }
                    )
                }
            }
            Spacer(modifier = Modifier.weight(1f))
            HeaderTrailing(null)
        }

        PublicityButton(header, "OK FICHA   ·   MANTÉN OK MÁS OPCIONES", Modifier.padding(start = LayoutDimens.CatalogSidePadding, top = 75.dp))

        if (catalogState.value.cargando) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The "Preparando" text appears only when neither preparing nor actualizando
                    // is true; if either is true, for example preparing true and actualizando
                    // false, the text reads "Actualizando".
                    LoadingMessage(if (!preparing.value && !catalogState.value.actualizando) "Preparando el catálogo…" else "Actualizando el catálogo…")
                }
            }
        } else if (catalogState.value.items.isEmpty()) {
            Column(modifier = Modifier.padding(start = LayoutDimens.CatalogSidePadding, top = 250.dp)) {
                // The title and detail are joined, skipping blank parts: title "Vacío" with a
                // blank detail gives "Vacío", and two non-blank parts are joined with ". ". The
                // fallback text is used only when tabTitleState holds null.
                val mensaje = tabTitleState.value?.let { titulo -> listOf(titulo.titulo, titulo.detalle).filterNot { it.isBlank() }.joinToString(". ") }
                    ?: "No hay títulos en esta pestaña."
                Text(text = mensaje, color = StreamCoreColors.WhiteMuted, fontSize = 12.sp)
                if (canReportIncident) {
                    val titulo = tabTitleState.value
                    Spacer(modifier = Modifier.height(14.dp))
                    // The report callback receives the tab title or, with no title state, the
                    // category string.
                    AppButton(
                        "Notificar incidencia",
                        ButtonVariant.CRISTAL,
                        { onReport(titulo?.titulo ?: category) },
                        Modifier.onKeyEvent { event ->
                            val actual = catalogState.value.tabSeleccionada
                            // Only a key-down of the Up key is consumed, and only when a tab is
                            // selected; focus then returns to that tab's chip, and all other keys
                            // pass through.
                            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp && actual != null) {
                                tabStyles.getValue(actual).requestFocus()
                                true
                            } else false
                        },
                        buttonStyle
                    )
                }
            }
        } else {
            // Each focused item is reported together with the current tab; leaving the grid stores
            // the row through recordarFila before focus goes back to the selected tab chip.
            MediaGrid(
                state = catalogState.value,
                onItemFocused = { item -> viewModel.enfocar(item, catalogState.value.tabSeleccionada) },
                focus = selectedTabStyle,
                refreshing = refreshing.value,
                onRefreshingChange = { refreshing.value = it },
                onItemSelected = { viewModel.selectItem(it) },
                onLeaveGrid = { fila ->
                    viewModel.recordarFila(fila)
                    catalogState.value.tabSeleccionada?.let { tabStyles.getValue(it).requestFocus() }
                },
                onOpen = { viewModel.abrirEnfocado(onMenuClick, onOpenOption) },
                onLoadMore = { viewModel.loadMoreItems() }
            )
        }

        // Drawn regardless of which branch above ran, so a refresh shows at the bottom-right
        // corner even over the grid.
        if (catalogState.value.actualizando) {
            Text(
                text = "ACTUALIZANDO EL CATÁLOGO…",
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = LayoutDimens.CatalogSidePadding, bottom = 14.dp),
                color = StreamCoreColors.Subtle,
                fontSize = 7.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
        }

        // Box draws later children on top, so the menu, the notice and the parental dialog are
        // layered in that order above the content.
        catalogState.value.menu?.let { menu ->
            CatalogItemMenu(menu, { opcion -> viewModel.elegirOpcion(menu, opcion, onMenuClick) }, viewModel::cerrarMenu)
        }

        catalogState.value.aviso?.let { aviso ->
            AvisoDialog(aviso, viewModel::cerrarAviso)
        }

        selectedTab.value?.let { tab ->
            ParentalControlDialog(
                viewModel.controlParental,
                {
                    // Clearing selectedTab after unlocking removes the dialog on the next
                    // recomposition.
                    viewModel.desbloquearCatalogo(tab)
                    selectedTab.value = null
                },
                {
                    selectedTab.value = null
                    // On cancel the catalog stays unchanged and focus is requested in a launched
                    // coroutine for the tab that is still selected.
                    navController.launch { catalogState.value.tabSeleccionada?.let { tabStyles.getValue(it).requestFocus() } }
                }
            )
        }
    }
}
