package app.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import app.livetv.CategoryTab
import app.catalog.drawSelectableTag as SeasonTab
import app.livetv.GuideZone
import app.livetv.LiveCategory
import app.livetv.LiveTvState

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

/** Pestaña de categoría; enfocada solo si la zona activa son las pestañas. */
fun categoryTabItem(
    categories: List<LiveCategory>,
    state: LiveTvState,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val category = categories[index]
    val selected = state.selectedIndex
    CategoryTab(
        category.name,
        index == selected,
        state.zone == GuideZone.PESTANAS && index == selected,
    )
}
