package wipers

import app.searchhistory.SearchHistoryRepository

/** Vacía el historial de búsquedas de la cuenta. */
class SearchHistoryWiper(private val store: SearchHistoryRepository) : AccountWiper {
    override val nombre = "historial_de_busquedas"

    override suspend fun wipe() = store.clearHistory()
}
