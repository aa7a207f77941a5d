package app.searchhistory

/** Historial de búsquedas que los ajustes pueden borrar. */
interface HistoryRepository {
    suspend fun clear()
}
