package app.searchhistory

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/** Almacén del historial de búsquedas: una lista JSON de textos, la más antigua primero. */
val Context.historyStore: DataStore<Preferences> by preferencesDataStore(name = "search_history")

object HistoryKeys {
    val SEARCH_HISTORY = stringPreferencesKey("search_history")
}

/** Una búsqueda del historial; [order] es su posición, la más antigua primero. */
data class SearchEntry(val id: String, val query: String, val order: Int)
