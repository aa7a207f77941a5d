package app.livetv

import androidx.datastore.preferences.core.MutablePreferences

/** Guarda la lista de categorías en preferencias, separada por comas. */
class SaveCategoriesAction(
    private val categories: List<String>,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        // Entries are joined as-is, so a comma inside a name reads the same as the separator.
        prefs[LiveTvHistoryKeys.HISTORIAL_CATEGORIAS] =
            categories.joinToString(",")
    }
}
