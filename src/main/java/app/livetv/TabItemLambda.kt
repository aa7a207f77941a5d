package app.livetv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Contenido de cada pestaña de categoría: marcada si es la categoría actual y activa si además las pestañas tienen el foco.
class TabItemLambda(
    private val categories: List<LiveCategory>,
    private val state: LiveTvState,
    private val isTabsFocused: Boolean,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val category = categories[index]
        // [index] must be within [categories]. `selected` ignores focus, while `active` also needs
        // the tabs focused.
        CategoryChip(
            name = category.name,
            selected = index == state.category,
            active = isTabsFocused && index == state.category,
        )
    }
}
