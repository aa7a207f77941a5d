/*
 * Shows each channel group as a lazy-list row, highlighting the one the navigation state selects
 * and opening a group on click.
 */
package app.livetv

import androidx.compose.foundation.lazy.LazyListScope

internal class LazyColumnContent(
    private val items: List<ChannelGroup>,
    private val state: LiveTvUiState,
    private val timeoutMs: Long,
    private val showFlag: Boolean,
    private val navigator: LiveTvState?
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Group ids act as both key and content type, so they must be unique.
        lazyColumn.items(items.size, { items[it].id }, { items[it].id }) { index ->
            val group = items[index]
            val isSelected = state.nav.tipo === GRUPO && index == state.nav.indiceGrupo
            // On click the index is found again by id; a missing group is ignored.
            GrupoCanalFila(
                group = group,
                isSelected = isSelected,
                onClick = {
                    val i = items.indexOfFirst { it.id == group.id }
                    if (i >= 0) navAbrirGrupo(navigator, i, group.label)
                },
                onLongClick = null
            )
        }
    }
}
