package app.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import app.catalog.drawSelectableTag as SeasonTab

/** Pestaña "Temporada N"; marcada cuando coincide con la temporada seleccionada. */
fun seasonTabItem(
    seasons: List<Int>,
    selectedSeason: MutableIntState,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val season = seasons[index]
    val text = "Temporada $season"
    val selected = season == selectedSeason.intValue
    val onClick = remember(season) { { selectedSeason.intValue = season } }
    SeasonTab(text, selected, onClick)
}
