package app.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.livetv.CategoryTab
import app.livetv.GuideZone
import app.livetv.LiveCategory
import app.livetv.LiveTvState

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
